/*
 * Robolectric tests that drive MainActivity's Compose page as a user would. They find semantics
 * nodes by text or content description in every window, press their click or long-click actions,
 * type into the search field, and then pump the main looper with until. They cover category
 * search, opening stored templates and designs, the Premium menu entry, the Saved list, and
 * starting a poster from a picked image. Each test points template.server at a port with no server
 * and builds the activity with start. After the activity is destroyed, the AppDatabase singleton
 * is closed and cleared through reflection; a test can also call closeDatabase itself to restart
 * the app over the same files.
 */
package com.ixlarel.postermaker.kotlincompose

import android.content.Intent
import android.net.Uri
import android.os.Environment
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
import com.ixlarel.postermaker.R
import com.ixlarel.postermaker.create.DatabaseHandler
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase
import com.ixlarel.postermaker.kotlincompose.viewmodels.MediaUiState
import com.ixlarel.postermaker.kotlincompose.viewmodels.SavedScreenViewModel
import com.ixlarel.postermaker.main.PosterActivity
import com.ixlarel.postermaker.main.PosterActivityTest
import com.ixlarel.postermaker.main.PremiumActivity
import com.ixlarel.postermaker.main.SelectImageActivity
import com.ixlarel.postermaker.main.ShareImageActivity
import com.ixlarel.postermaker.start.HostDevice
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalComposeUiApi::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun noServer() {
        // Port 1 on the local host, where no server runs for these tests.
        System.setProperty("template.server", "http://127.0.0.1:1/")
    }

    @After
    fun clearServer() {
        System.clearProperty("template.server")
    }

    /** Ends the activity and closes the database, as when the app's process ends. */
    @After
    fun closeDatabase() {
        // Ends the composition with no frame pending, which the next test's Compose would otherwise wait for.
        controller.pause().stop().destroy()
        settle()
        // The singleton may never have been opened, hence the null-safe close. Clearing the field
        // makes the next getDatabase open the files anew.
        val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
    }

    @Test
    fun searchFiltersTheCategoriesAndRestoresThem() {
        start()
        assertEquals(listOf("FREESTYLE", "FRIDAY", "SPORTS"), categories())
        // Each call replaces the whole query. "fr" keeps FREESTYLE and FRIDAY; "t" alone keeps
        // SPORTS and FREESTYLE, in that order. "zz" keeps none and shows a message, and the empty
        // query brings back all three in their first order.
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
        // Stored before the page opens, under local id 5, which the started intent then carries as
        // resourceName.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).templateDao()
            .replaceCategory("FRIDAY", listOf(TemplateMaster(0, "FRIDAY", 101, "", 0, 5, "", "1:1", false)))
        start()
        click("FRIDAY")
        // A template is labelled with its category and its server id.
        click("FRIDAY 101")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PosterActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(5, false, "FRIDAY"), listOf("resourceName", "loadUserFrame", "Temp_Type").map { intent.extras!!.get(it) })
    }

    @Test
    fun aDesignStartedFromYourImageIsListedInMyDesignsOnceAfterARestart() {
        HostDevice.setUp()
        picture("DCIM/Camera/c.jpg", 100)
        start()
        // The one picture is listed, and the design it starts is identified by its id in
        // resourceName.
        val id = pickFirstImage(1).getIntExtra("resourceName", 0)
        // The resume stands for coming back from the editor; My designs must then list the new
        // design.
        controller.pause().resume() // back from the editor
        click("My designs")
        click("USER $id")
        // The editor may be started only after background work, so the test waits until it is.
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PosterActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(id, "USER"), listOf("resourceName", "Temp_Type").map { intent.extras!!.get(it) })

        // Closing the database and starting again stands for a restart, after which the design
        // must be listed exactly once.
        closeDatabase()
        start()
        click("My designs")
        assertEquals(1, texts().count { it == "USER $id" })
    }

    @Test
    fun aDesignThatCannotBeAppliedDoesNotLeaveMyDesignsLoading() {
        // Listed, but with no page row: the editor finishes on it.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).templateDao()
            .replaceCategory("USER", listOf(TemplateMaster(0, "USER", 0, "", 0, 7, "", "1:1", false)))
        start()
        click("My designs")
        click("USER 7")
        until { shadowOf(activity).peekNextStartedActivity() != null }
        // The loading text must be gone once the editor has been started.
        assertEquals(false, activity.getString(R.string.main_loading) in texts())
        assertEquals(PosterActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun premiumInTheMenuAsksPremiumActivityForAResult() {
        start()
        click("More")
        click("Premium")
        // The activity is started for a result, so its request code can be checked as well.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PremiumActivity::class.java.name, started.intent.component!!.className)
        assertEquals(PremiumActivity.defaultCode, started.requestCode)
    }

    @Test
    fun savedListsAPosterSavedInTheEditorFirstSharesAndDeletesIt() {
        HostDevice.setUp()
        val older = picture("Pictures/Poster Maker/Poster_1.png", 100)
        val app = RuntimeEnvironment.getApplication()
        // PosterActivityTest.storeTemplate gives the editor a template to open. Saving then starts
        // an activity whose uri extra is the path of the new file.
        val editor = Robolectric.buildActivity(PosterActivity::class.java, Intent(app, PosterActivity::class.java)
            .putExtra("resourceName", PosterActivityTest.storeTemplate(app))).setup().get()
        editor.findViewById<View>(R.id.poster_save)!!.performClick()
        val saved = File(shadowOf(editor).nextStartedActivity.getStringExtra("uri")!!)
        start()
        click("Saved")
        // Both the older picture and the poster just saved are listed. The first item is the one
        // just saved, as its shared path shows.
        until { items().size == 2 }
        assertEquals(2, items().size)
        press(items()[0], SemanticsActions.OnClick)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, intent.component!!.className)
        // The _data column of the shared uri gives back the file's path.
        activity.contentResolver.query(intent.extras!!.get("uri") as Uri, arrayOf("_data"), null, null, null)!!.use {
            assertEquals(listOf(true, saved.path), listOf(it.moveToFirst(), it.getString(0)))
        }

        // A long press followed by Delete removes only the new poster's file; the older one stays.
        press(items()[0], SemanticsActions.OnLongClick)
        click("Delete")
        assertEquals(1, items().size)
        assertEquals(listOf(false, true), listOf(saved.exists(), older.exists()))
    }

    @Test
    fun deletingASavedItemListsTheRestAsANewList() {
        HostDevice.setUp()
        picture("Pictures/Poster Maker/Poster_1.png", 100)
        picture("Pictures/Poster Maker/Poster_2.png", 200)
        start()
        // A second view model, apart from the screen's own, is used to read the media list
        // directly.
        val viewModel = SavedScreenViewModel(activity)
        viewModel.refreshMedia(activity)
        // The listed media while the state is Success, otherwise an empty list.
        val media = { (viewModel.deleteUiStateFlow.value as? MediaUiState.Success)?.media?.value.orEmpty() }
        until { media().size == 2 }
        val listed = media()
        val rest = listed.drop(1)
        viewModel.selectMedia(listed[0])
        viewModel.onDeleteSuccessful()
        // listed still holds two items after the delete, so the remaining items arrived as a new
        // list rather than as a change to the one read before.
        assertEquals(listOf(2, rest), listOf(listed.size, media()))
    }

    @Test
    fun yourImageListsPicturesNewestFirstAndStartsAPosterOnTheChosenOne() {
        HostDevice.setUp()
        picture("DCIM/Camera/c.jpg", 100)
        // Modified at 200 s against 100 s, so it is listed first and is the one picked.
        val newer = picture("Pictures/Screenshots/s.png", 200)
        start()
        val intent = pickFirstImage(2)
        assertEquals(PosterActivity::class.java.name, intent.component!!.className)
        val template = DatabaseHandler.getDbHandler(activity).getTemplate(intent.getIntExtra("resourceName", 0))
        // The new template refers to the picked file by its path, in the USER category.
        assertEquals(listOf("Temp_Path", newer.path, "USER"), listOf(template.type, template.path, intent.getStringExtra("Temp_Type")))
    }

    /** A file in shared storage, last modified at [seconds]. */
    private fun picture(path: String, seconds: Long) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs()
        writeBytes(byteArrayOf(1))
        // setLastModified takes milliseconds.
        setLastModified(seconds * 1000)
    }

    /** Menu, "Your image": the picker lists [count] pictures; the first one chosen, what it starts. */
    private fun pickFirstImage(count: Int): Intent {
        click("More")
        click("Your image")
        // The picker is built from the intent MainActivity started, and its grid is the content
        // view's first child.
        val picker = Robolectric.buildActivity(SelectImageActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val grid = picker.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GridView
        assertEquals(count, grid.adapter.count)
        grid.performItemClick(null, 0, 0)
        return shadowOf(picker).nextStartedActivity
    }

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The home list is ready once FREESTYLE is shown.
        until { "FREESTYLE" in texts() }
    }

    /**
     * With a condition that is always true, until still runs its first 10 rounds, about 10 × 70
     * ms.
     */
    private fun settle() = until { true }

    /** Runs the main looper (and lets the IO threads work) 10 rounds, then on until [done], at most 5 s. */
    private fun until(done: () -> Boolean) {
        // Each round advances the main looper by 50 ms and sleeps 20 ms so the IO threads can
        // progress. The condition is checked only from round 10 on, and after 70 rounds the method
        // returns without failing.
        for (i in 0 until 70) {
            if (i >= 10 && done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The semantics of every Compose window (the activity's, dialogs, popups), laid out. */
    private fun nodes(): List<SemanticsNode> {
        // WindowManagerGlobal's private mViews holds the root view of every window the app has
        // added, dialogs and popups included.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        // Searches the view tree depth-first for the views that host Compose content.
        fun roots(view: View): List<RootForTest> = if (view is RootForTest) listOf(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } }.orEmpty()
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        // Each root is measured and laid out first, so state that just changed shows in its
        // semantics. The unmerged tree keeps each text in its own node.
        return views.flatMap { roots(it as View) }.onEach { it.measureAndLayoutForTest() }.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * A node's labels are its texts and its content descriptions, so icons such as the menu button
     * can be clicked by their description.
     */
    private fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts() = nodes().flatMap { labels(it) }

    private fun categories() = texts().filter { it in listOf("FREESTYLE", "FRIDAY", "SPORTS") }

    /** The saved items: what can be long-pressed. */
    private fun items() = nodes().filter { it.config.getOrNull(SemanticsActions.OnLongClick) != null }

    private fun type(text: String) {
        // The first node that accepts text is the search field, and the action replaces its whole
        // text.
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    private fun click(label: String) {
        var node: SemanticsNode? = nodes().first { label in labels(it) }
        // Climbs from the labelled node to the nearest node, itself included, that has a click
        // action, such as the button around a text.
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        press(node, SemanticsActions.OnClick)
    }

    private fun press(node: SemanticsNode, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
        // Runs the action, then lets the page settle.
        node.config[action].action!!()
        settle()
    }
}
