package e2

/**
 * A row of TEMPLATE_MASTER: one template of a category's list. [name] is the category, [templateId]
 * the server's id of the template and [localId] its TEMPLATES row once downloaded (-1 before).
 */
data class TemplateMaster(
    val id: Int,
    val name: String,
    val templateId: Int,
    val serverThumbUrl: String,
    val sequence: Int,
    val localId: Int,
    val localThumbUrl: String,
    val ratio: String,
    val isPremium: Boolean
)
