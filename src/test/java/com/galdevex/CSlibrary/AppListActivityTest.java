/*
 * Robolectric tests of the other-apps list against an AppServer that serves the files under
 * stubs/appserver/data on a free local port, passed to the library through the cslib.server
 * property. One test checks that preloading caches the list in the static
 * CS_Init.appslist_response. Another opens AppListActivity, taps an entry, installs its package
 * and resumes the activity to see the reward paid and the entry dropped. A third stops the server
 * to get the no-connection dialog. Work runs on other threads, so await pumps the main looper
 * until a condition holds.
 */
package com.galdevex.CSlibrary;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, which is read back from the server's address.
        server = AppServer.start(0, Paths.get("stubs/appserver/data"));
        System.setProperty("cslib.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("cslib.server");
        // The cached response is static, so it is cleared here to keep a later test's await from
        // passing on an old value.
        CS_Init.appslist_response = null;
    }

    /**
     * Runs up to 100 rounds of a 50 ms sleep plus whatever the main looper has queued, about 5 s
     * in all. It returns quietly on timeout and leaves the failure to the assertions that follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void preloadCachesTheOtherAppsByCoins() throws Exception {
        new CS_Init(app).loadCSAppsAds(app.getPackageName(), "APPID", "KEY");
        await(() -> CS_Init.appslist_response != null);
        String response = CS_Init.appslist_response;
        assertTrue(response.startsWith("[{\"objectId\": \"A3\""));
        // The cached list leaves out the calling app's own package.
        assertFalse(response.contains(app.getPackageName()));
    }

    @Test
    public void listsAppsAndTapOpensStoreThenPaysOnReturn() throws Exception {
        CS_Init.launchAppListActivicty(app, "APPID", "KEY", "GaldeVex");
        // launchAppListActivicty only asks for the activity to be started; the test builds it from
        // the intent the shadow recorded.
        ActivityController<AppListActivity> controller =
                Robolectric.buildActivity(AppListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listview);
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Video Cutter", "Font Writer", "Photo Collage", "Sticker Studio"), activity.names);
        // Coins come in descending order, each matching the name at the same position.
        assertEquals(Arrays.asList(40, 30, 25, 15), activity.coins);

        // Position 1 is the second entry, worth 30 coins; the tap starts a view of its store page.
        list.performItemClick(null, 1, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.fontwriter",
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.fontwriter";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Pausing and resuming makes the activity check for the installed package. The balance
        // goes from the starting 10 to 40 with the tapped entry's 30 coins, and that entry leaves
        // the list.
        controller.pause().resume();
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(40, CS_Init.getCoins(app));
        assertEquals(Arrays.asList("Video Cutter", "Photo Collage", "Sticker Studio"), activity.names);
    }

    @Test
    public void noServerShowsTheCheckInternetDialog() throws Exception {
        // The server is stopped before launch, so the list request fails and the dialog shows the
        // check_internet text.
        server.stop(0);
        CS_Init.launchAppListActivicty(app, "APPID", "KEY", "GaldeVex");
        Robolectric.buildActivity(AppListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt2);
        assertEquals(app.getString(R.string.check_internet), message.getText().toString());
    }
}
