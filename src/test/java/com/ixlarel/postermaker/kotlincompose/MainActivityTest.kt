package com.ixlarel.postermaker.kotlincompose

import android.content.ContentProvider
import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlarel.postermaker.create.DatabaseHandler
import com.ixlarel.postermaker.create.TemplateInfo
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase
import com.ixlarel.postermaker.main.PosterActivity
import com.ixlarel.postermaker.main.PremiumActivity
import com.ixlarel.postermaker.main.SelectImageActivity
import com.ixlarel.postermaker.main.ShareImageActivity
import e2.TemplateMaster
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalComposeUiApi::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun noServer() {
        System.setProperty("template.server", "http://127.0.0.1:1/")
    }

    @After
    fun closeDatabase() {
        // Ends the composition with no frame pending, which the next test's Compose would otherwise wait for.
        controller.pause().stop().destroy()
        settle()
        System.clearProperty("template.server")
        val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
    }

    @Test
    fun searchFiltersTheCategoriesAndRestoresThem() {
        start()
        assertEquals(listOf("FREESTYLE", "FRIDAY", "SPORTS"), categories())
        type("fr")
        assertEquals(listOf("FREESTYLE", "FRIDAY"), categories())
        type("t")
        assertEquals(listOf("SPORTS", "FREESTYLE"), categories())
        type("zz")
        assertEquals(listOf("No category matches"), texts().filter { it.startsWith("No ") })
        type("")
        assertEquals(listOf("FREESTYLE", "FRIDAY", "SPORTS"), categories())
    }

    @Test
    fun storedTemplateOpensInPosterActivityWithoutDownload() {
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).templateDao()
            .replaceCategory("FRIDAY", listOf(TemplateMaster(0, "FRIDAY", 101, "", 0, 5, "", "1:1", false)))
        start()
        click("FRIDAY")
        click("FRIDAY 101")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PosterActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(5, false, "FRIDAY"), listOf("resourceName", "loadUserFrame", "Temp_Type").map { intent.extras!!.get(it) })
    }

    @Test
    fun myDesignOpensInPosterActivity() {
        val app = RuntimeEnvironment.getApplication()
        val id = DatabaseHandler.getDbHandler(app).insertTemplateRow(TemplateInfo(ContentValues().apply { put("TYPE", "USER") })).toInt()
        AppDatabase.getDatabase(app).templateDao().replaceCategory("USER", listOf(TemplateMaster(0, "USER", -1, "", 0, id, "", "1:1", false)))
        start()
        click("My designs")
        click("USER $id")
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PosterActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(id, "USER"), listOf("resourceName", "Temp_Type").map { intent.extras!!.get(it) })
    }

    @Test
    fun premiumInTheMenuAsksPremiumActivityForAResult() {
        start()
        click("More")
        click("Premium")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PremiumActivity::class.java.name, started.intent.component!!.className)
        assertEquals(PremiumActivity.defaultCode, started.requestCode)
    }

    @Test
    fun savedListsPostersNewestFirstSharesAndDeletesThem() {
        val media = Robolectric.setupContentProvider(Media::class.java, "media")
        media.db.execSQL("INSERT INTO m VALUES (1, 'image/png', 100, 'Poster Maker', '/s/Pictures/Poster Maker/a.png'), " +
            "(2, 'image/png', 200, 'Poster Maker', '/s/Pictures/Poster Maker/b.png'), (3, 'image/png', 300, 'Camera', '/s/DCIM/Camera/c.png')")
        start()
        click("Saved")
        until { items().size == 2 }
        assertEquals(2, items().size)
        press(items()[0], SemanticsActions.OnClick)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, intent.component!!.className)
        assertEquals(Uri.parse("content://media/external/images/media/2"), intent.extras!!.get("uri"))

        press(items()[0], SemanticsActions.OnLongClick)
        click("Delete")
        assertEquals(1, items().size)
        assertEquals(0L, DatabaseUtils.queryNumEntries(media.db, "m", "_id = 2"))
    }

    @Test
    fun yourImageStartsAPosterOnTheChosenImage() {
        Robolectric.setupContentProvider(Media::class.java, "media").db
            .execSQL("INSERT INTO m VALUES (1, 'image/jpeg', 100, 'Camera', '/s/DCIM/Camera/c.jpg')")
        start()
        click("More")
        click("Your image")
        val picker = Robolectric.buildActivity(SelectImageActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        picker.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).let { it as GridView }.performItemClick(null, 0, 0)
        val intent = shadowOf(picker).nextStartedActivity
        assertEquals(PosterActivity::class.java.name, intent.component!!.className)
        val template = DatabaseHandler.getDbHandler(picker).getTemplate(intent.getIntExtra("resourceName", 0))
        assertEquals(listOf("Temp_Path", "/s/DCIM/Camera/c.jpg", "USER"), listOf(template.type, template.path, intent.getStringExtra("Temp_Type")))
    }

    /** MediaStore's images as a table the queries run on. */
    class Media : ContentProvider() {
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE m (_id INTEGER PRIMARY KEY, mime_type TEXT, date_added INTEGER, bucket_display_name TEXT, _data TEXT)")
        }

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("m", p, s, a, null, null, o)
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete("m", "_id = ?", arrayOf(uri.lastPathSegment))
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        until { "FREESTYLE" in texts() }
    }

    private fun settle() = until { true }

    /** Runs the main looper (and lets the IO threads work) 10 rounds, then on until [done], at most 5 s. */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 70) {
            if (i >= 10 && done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The semantics of every Compose window (the activity's, dialogs, popups), laid out. */
    private fun nodes(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        fun roots(view: View): List<RootForTest> = if (view is RootForTest) listOf(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } }.orEmpty()
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return views.flatMap { roots(it as View) }.onEach { it.measureAndLayoutForTest() }.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts() = nodes().flatMap { labels(it) }

    private fun categories() = texts().filter { it in listOf("FREESTYLE", "FRIDAY", "SPORTS") }

    /** The saved items: what can be long-pressed. */
    private fun items() = nodes().filter { it.config.getOrNull(SemanticsActions.OnLongClick) != null }

    private fun type(text: String) {
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    private fun click(label: String) {
        var node: SemanticsNode? = nodes().first { label in labels(it) }
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        press(node, SemanticsActions.OnClick)
    }

    private fun press(node: SemanticsNode, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
        node.config[action].action!!()
        settle()
    }
}
