package e2

/** A row of CATEGORY_MASTER: one template category and the in-app product (SKU) that unlocks it. */
data class CategoryMaster(
    val categoryName: String,
    val sequence: Int,
    val templateCounts: Int,
    val sku: String,
    val lastModified: String,
    val isLastModifiedChanged: Boolean
) {
    /**
     * Another name for categoryName.
     */
    fun getName() = categoryName
}
