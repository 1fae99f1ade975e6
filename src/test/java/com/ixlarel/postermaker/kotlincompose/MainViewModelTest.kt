/*
 * Drives MainViewModel against a real repository and database under Robolectric. A template listed
 * under server id 101 is selected. It must end Downloaded when the "template.server" property
 * points at a local TemplateServer, and Failed when it points at a loopback port with no server.
 * The onboarding flag set through one view model must be read back by a fresh one. select and
 * waitUntil poll the main looper until the page or the download settles, and close undoes the
 * server, the property and the static database instance after each test.
 */
package com.ixlarel.postermaker.kotlincompose

import android.os.Looper
import c2.DataRepository
import com.ixlarel.postermaker.create.DatabaseHandler
import com.ixlarel.postermaker.kotlin.design.viewmodel.MainPageState
import com.ixlarel.postermaker.kotlin.design.viewmodel.MainViewModel
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase
import download.DownloadState
import e2.TemplateMaster
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import template.TemplateModel
import templateserver.TemplateServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: TemplateServer? = null

    @After
    fun close() {
        server?.stop()
        System.clearProperty("template.server")
        // INSTANCE is the static database held by AppDatabase; it is closed and set back to null
        // so that no test is handed the previous test's database.
        val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
    }

    @Test
    fun unstoredTemplateIsDownloadedFromTheServer() {
        // Port 0 is passed and the port actually listened on is read back from server.port to
        // build the URL.
        server = TemplateServer(0, File("stubs/templateserver/data"))
        System.setProperty("template.server", "http://127.0.0.1:${server!!.port}/")
        val model = select(101)
        assertEquals(DownloadState.Downloaded, model.state.value)
        assertEquals("Color", DatabaseHandler.getDbHandler(app).getTemplate(model.templateData.localId).profilE_TYPE)
    }

    @Test
    fun failingServerMarksTheTemplateFailed() {
        System.setProperty("template.server", "http://127.0.0.1:1/")
        // With no server to list templates from, the FRIDAY category is seeded by hand with one
        // entry of server id 101 so that select can find it.
        AppDatabase.getDatabase(app).templateDao()
            .replaceCategory("FRIDAY", listOf(TemplateMaster(0, "FRIDAY", 101, "", 0, -1, "", "1:1", false)))
        assertEquals(DownloadState.Failed, select(101).state.value)
    }

    @Test
    fun onboardingFlagRoundTrips() {
        val viewModel = MainViewModel(DataRepository(app))
        assertTrue(viewModel.loadOnboardingDone(app).value)
        viewModel.setOnboardingDone(false)
        // A fresh view model over a fresh repository reads false, so the flag outlives the
        // instance that set it.
        assertFalse(MainViewModel(DataRepository(app)).loadOnboardingDone(app).value)
    }

    /** Selects the listed template of that server id, as a tap on Home does, and waits for its download to end. */
    private fun select(templateId: Int): TemplateModel {
        val repository = DataRepository(app)
        val viewModel = MainViewModel(repository)
        waitUntil { viewModel.uiStateFlow.value.pageState == MainPageState.Loaded }
        val model = TemplateModel(repository.observeData().value.first { it.templateId == templateId })
        viewModel.onTemplateSelected(app, model)
        waitUntil { model.state.value != DownloadState.Downloading }
        return model
    }

    /**
     * Gives up silently after 100 rounds of 50 ms, about five seconds, so a timeout shows up as
     * the caller's next assertion failing.
     */
    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }
}
