package com.ixlarel.postermaker.kotlincompose

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalComposeUiApi::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun noServer() {
        System.setProperty("template.server", "http://127.0.0.1:1/")
    }

    @After
    fun closeDatabase() {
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
        assertEquals(listOf<String>(), categories())
        assert("No category matches" in texts())
        type("")
        assertEquals(listOf("FREESTYLE", "FRIDAY", "SPORTS"), categories())
    }

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    private fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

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

    private fun type(text: String) {
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    private fun click(label: String, long: Boolean = false) {
        var node: SemanticsNode? = nodes().first { label in labels(it) }
        val action = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        while (node!!.config.getOrNull(action) == null) node = node.parent
        node.config[action].action!!()
        settle()
    }
}
