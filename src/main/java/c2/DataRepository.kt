package c2

import android.content.Context
import com.fennotro.demo.view.ComponentInfo
import com.fennotro.textmodule.TextInfo
import com.ixlarel.postermaker.create.TemplateInfo
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase
import e2.CategoryMaster
import e2.TemplateMaster
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import l2.GlResourceCleaner
import org.json.JSONArray
import org.json.JSONObject
import r2.DisplayUtils
import r2.ErrorLogger
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * What the Compose screens show: the categories and their template lists from the live database,
 * refreshed from the template server, and the user's own designs (category "USER"). Its calls
 * block, so the view models make them off the main thread.
 */
class DataRepository(private val context: Context) {
    private val db = AppDatabase.getDatabase(context)
    private val search = MutableStateFlow("")
    private val categories = MutableStateFlow(emptyList<CategoryMaster>())
    private val templates = MutableStateFlow(emptyList<TemplateMaster>())
    private val designs = MutableStateFlow(emptyList<TemplateMaster>())

    /** The search text; searchTextFlow is the same flow. */
    fun searchQuery() = search
    fun searchTextFlow() = search
    fun observeCategories() = categories

    /** The template lists of the categories. */
    fun observeData() = templates

    /** The user's designs. */
    fun observeDesigns(): Flow<List<TemplateMaster>> = designs

    /**
     * Reads the categories and their template lists. Each list is replaced by the server's
     * getTemplateImages.php answer when it answers (templates already downloaded keep their local
     * copy) and kept as stored when it does not. The handler is the caller's; nothing is sent to it.
     */
    fun loadAll(handler: Any? = null) {
        categories.value = db.categoryDao().all
        for (category in categories.value) {
            // A category the server does not answer for, or answers without a data array, keeps
            // its stored list.
            val list = ask("getTemplateImages.php", category.categoryName)?.optJSONArray("data") ?: continue
            // associateBy keeps the last stored row when a server id appears twice.
            val stored = db.templateDao().all.filter { it.name == category.categoryName }.associateBy { it.templateId }
            db.templateDao().replaceCategory(category.categoryName, objects(list).mapIndexed { i, t ->
                val old = stored[t.getInt("TEMPLATE_ID")]
                // Sequence i follows the order of the server's answer.
                TemplateMaster(0, category.categoryName, t.getInt("TEMPLATE_ID"), t.getString("THUMB_URI"), i,
                    old?.localId ?: -1, old?.localThumbUrl ?: "", t.optString("RATIO"), t.optInt("IS_PREMIUM") != 0)
            })
        }
        publish()
    }

    /**
     * Downloads the server's template [templateId] (from getTemplates.php of its category) into
     * TEMPLATES with its stickers and texts, scaled to this screen as NetworkDataFragment does, and
     * returns its list row with the new local id; null when it is not listed or the server fails.
     */
    fun fetchTemplate(templateId: Int): TemplateMaster? = try {
        val master = db.templateDao().getByTemplateId(templateId)
        val answer = master?.let { ask("getTemplates.php", it.name) }
        // Any response other than "success" counts as not listed.
        val json = if (answer?.optString("response") != "success") null
        else objects(answer.getJSONArray("Templates")).firstOrNull { it.optInt("TEMPLATE_ID") == templateId }
        if (master == null || json == null) null else store(master, json)
    } catch (e: Exception) {
        ErrorLogger.log(e, "fetchTemplate $templateId")
        null
    }

    /** Whether the design the action opens is in the database. */
    fun applyTemplate(action: MainPageUiAction): Boolean = db.templateInfoDao().getById(action.id) != null

    fun getStickerPage(id: Int): TemplateInfo? = db.templateInfoDao().getById(id)

    fun getStickerItems(id: Int, type: String): List<ComponentInfo> = db.componentInfoDao().getByTemplate(id, type)

    /** Makes the folder a design's pictures are copied into; false when it cannot be made. */
    fun loadPage(id: Int): Boolean = pictures(id).run { isDirectory || mkdirs() }

    /** Copies the design's background picture into its folder: 1 when copied, 0 when the file is missing. */
    fun saveSticker(id: Int, path: String): Int = copyPicture(id, path)

    /** Copies a sticker's picture into the design's folder: 1 when copied, 0 when the file is missing. */
    fun saveStickerItem(id: Int, path: String): Int = copyPicture(id, path)

    private fun store(master: TemplateMaster, json: JSONObject): TemplateMaster {
        // The timestamp in the name keeps each download's thumbnail in its own file.
        val thumb = File(context.filesDir, ".data/${master.name}/thumb_${System.currentTimeMillis()}.png")
        thumb.parentFile?.mkdirs()
        URL(json.getString("THUMB_URI_J")).openStream().use { input -> thumb.outputStream().use { input.copyTo(it) } }
        // Only the third and fourth parts of RATIO are used. Fewer than four parts, or a part that
        // is not a number, throws, and fetchTemplate returns null.
        val ratio = json.getString("RATIO").split(":").map { it.toInt() }
        val size = DisplayUtils.getFitSize(ratio[2], ratio[3], json.getString("SCREEN_WIDTH").toInt(), json.getString("SCREEN_HEIGHT").toInt())
        val metrics = context.resources.displayMetrics
        // This screen's space is its height minus 105 dp.
        val screenHeight = metrics.heightPixels - DisplayUtils.dpToPx(context, 105f).toInt()
        val current = DisplayUtils.getFitSize(ratio[2], ratio[3], metrics.widthPixels, screenHeight)
        // Scale from the design's screen to this one. For example, a fitted width of 540 there and
        // 1080 here gives sx = 2.
        val sx = current[0] / size[0].toFloat()
        val sy = current[1] / size[1].toFloat()

        val template = TemplateInfo(json)
        template.setTHUMB_URI(thumb.path)
        if ("Texture" == template.getPROFILE_TYPE()) {
            // The Texture seek value scales with the width factor alone.
            template.setSEEK_VALUE("" + GlResourceCleaner.getNewSeekValue(template.getSEEK_VALUE(), sx))
        }
        // Stickers and texts need the new local id, so the template row is inserted first.
        val localId = db.templateInfoDao().insert(template).toInt()
        for (sticker in objects(json.getJSONArray("Stickers")).map { ComponentInfo(it) }) {
            sticker.setTEMPLATE_ID(localId)
            sticker.setPOS_X(sticker.getPOS_X() * sx)
            sticker.setPOS_Y(sticker.getPOS_Y() * sy)
            // Sizes are rounded to whole pixels; positions stay fractional.
            sticker.setWIDTH(Math.round(sticker.getWIDTH() * sx))
            sticker.setHEIGHT(Math.round(sticker.getHEIGHT() * sy))
            sticker.setFIELD_TWO(GlResourceCleaner.getMarginFloat(sticker.getFIELD_TWO(), sx, sy, 0))
            db.componentInfoDao().insert(sticker)
        }
        for (text in objects(json.getJSONArray("TextInfos")).map { TextInfo(it) }) {
            text.setTEMPLATE_ID(localId)
            text.setPOS_X(text.getPOS_X() * sx)
            text.setPOS_Y(text.getPOS_Y() * sy)
            text.setWIDTH(Math.round(text.getWIDTH() * sx))
            text.setHEIGHT(Math.round(text.getHEIGHT() * sy))
            // These scale with sx alone and are truncated, not rounded.
            text.setSHADOW_PROG((text.getSHADOW_PROG() * sx).toInt())
            text.setFIELD_ONE((text.getFIELD_ONE() * sx).toInt())
            text.setFIELD_TWO(GlResourceCleaner.getMarginFloat(text.getFIELD_TWO(), sx, sy, 0))
            db.textInfoDao().insert(text)
        }
        val downloaded = master.copy(localId = localId, localThumbUrl = thumb.path)
        db.templateDao().update(downloaded)
        publish()
        return downloaded
    }

    /** Reads the template lists and the user's designs again from the database. */
    fun publish() {
        val all = db.templateDao().all
        // USER rows are the user's designs and never appear in the catalogue lists.
        templates.value = all.filter { it.name != USER }
        designs.value = all.filter { it.name == USER }
    }

    /** The server's JSON answer to a page of a category, or null when it does not answer. */
    private fun ask(page: String, category: String): JSONObject? = try {
        val url = GlResourceCleaner.templateServer() + "webservices/PosterMaker/" + page +
            "?TemplateCategory=" + category.replace(" ", "%20")
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        // A timeout, an error status or a body that is not JSON throws, and ask returns null.
        JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
    } catch (e: Exception) {
        ErrorLogger.log(e, "template server: $page $category")
        null
    }

    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    private fun pictures(id: Int) = File(context.filesDir, "designs/$id")

    private fun copyPicture(id: Int, path: String): Int {
        val file = File(path)
        // A missing path or a folder returns 0. A picture already in the folder under the same
        // name is replaced.
        if (!file.isFile) return 0
        file.copyTo(File(pictures(id), file.name), overwrite = true)
        return 1
    }

    private companion object {
        const val USER = "USER"
    }
}
