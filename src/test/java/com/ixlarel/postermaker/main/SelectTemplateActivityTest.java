/*
 * Exercises the template catalogue screen against a local TemplateServer that serves files from a
 * data folder. Before each test, startServer points the "template.server" system property at the
 * server's port. After each test, stop restores the original address and closes and clears the
 * AppDatabase singleton by reflection. Most tests open the SPORTS tab through sportsPage and then
 * poll the page's RecyclerView adapter with waitFor. waitFor mixes main-looper idling with real
 * sleeps, so work done off the main thread can finish. Purchases are simulated through the
 * application's billing data source.
 */
package com.ixlarel.postermaker.main;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.DBFramesRecyclerAdapter;
import com.ixlarel.postermaker.adapter.NetworkFramesRecyclerAdapter;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adapter.TemplatePagerAdapter;
import l2.GlResourceCleaner;
import templateserver.TemplateServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectTemplateActivityTest {
    /**
     * Read once when the class loads, so stop() can put back the address that each test
     * overwrites.
     */
    private static final String SERVER = GlResourceCleaner.templateServer();
    private final PosterMakerApplication app = (PosterMakerApplication) RuntimeEnvironment.getApplication();
    private TemplateServer server;
    private SelectTemplateActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports.
        server = new TemplateServer(0, new File("stubs/templateserver/data"));
        // Set before each test builds its activity, so the address matches this run's port.
        System.setProperty("template.server", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        System.setProperty("template.server", SERVER);
        // INSTANCE is a static singleton; closing it and setting it to null means the next test
        // opens a new database instead of getting this closed one.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((AppDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    /** Starts the catalogue and opens the SPORTS tab; returns that page's view. */
    private View sportsPage() {
        activity = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.select_template_tabs)).getChildAt(0);
        // Child 3 of the strip is SPORTS, following the tab order USER, FREESTYLE, FRIDAY, SPORTS
        // asserted in the first test.
        strip.getChildAt(3).performClick();
        // Runs the queued tasks so page 3's fragment has a view before it is read.
        idle();
        return ((TemplatePagerAdapter) pager().getAdapter()).getFragment(3).getView();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.select_template_pager);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Tries at most 500 times, idling 20 ms of looper time and sleeping 20 ms of real time on
        // each pass, so it gives up after roughly ten seconds of wall time; the assert below then
        // fails with the condition still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Advances the paused main looper's clock by 20 ms and runs every task due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static RecyclerView.Adapter<?> list(View page) {
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static void tapCell(View page, int position) {
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(position).findViewById(R.id.image).performClick();
        idle();
    }

    @Test
    public void tabsAndPagesAreUserThenTheDatabaseCategories() {
        activity = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.select_template_tabs)).getChildAt(0);
        TemplatePagerAdapter pages = (TemplatePagerAdapter) pager().getAdapter();
        List<String> tabs = new ArrayList<>(), titles = new ArrayList<>();
        // Assumes every child of the strip is a TextView holding the tab label.
        for (int i = 0; i < strip.getChildCount(); i++) tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
        assertEquals(asList("USER", "FREESTYLE", "FRIDAY", "SPORTS"), tabs);
        assertEquals(tabs, titles);
        // The USER page is backed by the database adapter, not the network one.
        assertTrue(list(pages.getFragment(0).getView()) instanceof DBFramesRecyclerAdapter);
    }

    @Test
    public void unboughtSportsListsTheServersThumbnailsAndATapShowsTheInAppDialog() {
        View page = sportsPage();
        // The server's data yields two thumbnails; an unbought category is listed through the
        // network adapter.
        waitFor(() -> list(page) instanceof NetworkFramesRecyclerAdapter && list(page).getItemCount() == 2);
        tapCell(page, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_InAppdialog).getVisibility());
        // The dialog text names the category inside double quotes.
        assertTrue(((TextView) page.findViewById(R.id.txt_inappdialog)).getText().toString().contains("\"SPORTS\""));
        // A null result means the tap opened no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedButUnboughtSportsShowsTheInAppDialogOnEveryTap() throws Exception {
        // A stored SPORTS row makes the page use the database adapter, but without a purchase the
        // taps below must still be blocked.
        DatabaseHandler.getDbHandler(app).insertTemplateRow(new TemplateInfo(new JSONObject("{TYPE:'SPORTS', RATIO:'1:1:1080:1080',"
                + " PROFILE_TYPE:'Color', TEMP_COLOR:'202020'}")));
        View page = sportsPage();
        View dialog = page.findViewById(R.id.lay_InAppdialog);
        waitFor(() -> list(page) instanceof DBFramesRecyclerAdapter && list(page).getItemCount() == 1);
        for (int tap = 0; tap < 2; tap++) {
            tapCell(page, 0);
            assertEquals(View.VISIBLE, dialog.getVisibility());
            // Back sent to the page hides the dialog, so the second pass proves that a later tap
            // shows it again.
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, dialog.getVisibility());
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boughtSportsIsDownloadedWithStickersAndTextsAndATapOpensThePoster() {
        app.billingDataSource.purchaseForTest("com.ixlarel.postermaker.sportsdesigns");
        View page = sportsPage();
        waitFor(() -> list(page) instanceof NetworkFramesRecyclerAdapter);
        // Even after a purchase the dialog appears first; pressing lay_inApp starts the download.
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_InAppdialog).getVisibility());
        page.findViewById(R.id.lay_inApp).performClick();
        waitFor(() -> list(page) instanceof DBFramesRecyclerAdapter);

        DatabaseHandler db = DatabaseHandler.getDbHandler(app);
        List<TemplateInfo> stored = db.getTemplateList("SPORTS");
        // Both server templates are stored, and each has one sticker component and a thumbnail
        // file on disk.
        assertEquals(2, stored.size());
        for (TemplateInfo template : stored) {
            assertEquals(1, db.getComponentInfoList(template.getTEMPLATE_ID(), "STICKER").size());
            assertTrue(new File(template.getTHUMB_URI()).isFile());
        }
        assertEquals("MATCH DAY", db.getTextInfoList(stored.get(1).getTEMPLATE_ID()).get(0).getTEXT());

        // Lets the RecyclerView lay out its new children before tapCell indexes them.
        idle();
        tapCell(page, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PosterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1124, started.requestCode);
        // The extra carries the id of the second stored row, the same row whose text was checked
        // above.
        assertEquals(stored.get(1).getTEMPLATE_ID(), started.intent.getIntExtra("resourceName", -1));
        assertEquals("SPORTS", started.intent.getStringExtra("Temp_Type"));
    }

    @Test
    public void downloadWithTheServerGoneShowsTheNetworkErrorDialog() {
        app.billingDataSource.purchaseForTest("com.ixlarel.postermaker.sportsdesigns");
        View page = sportsPage();
        waitFor(() -> page.findViewById(R.id.lay_InAppdialog).getVisibility() == View.VISIBLE);
        // Stopped after the thumbnails have loaded but before the download, so only the download
        // request fails.
        server.stop();
        page.findViewById(R.id.lay_inApp).performClick();
        // Waits until the newest dialog has inflated its content, not merely until some dialog
        // exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_free) != null);
        assertEquals(app.getString(R.string.net_err), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText().toString());
        // A failed download leaves no SPORTS rows behind.
        assertTrue(DatabaseHandler.getDbHandler(app).getTemplateList("SPORTS").isEmpty());
    }

    @Test
    public void withTheServerStoppedTheRetryViewShowsAndRetryLoadsTheThumbnails() throws Exception {
        // Stopped before the page opens, so the first thumbnail request fails.
        server.stop();
        View page = sportsPage();
        waitFor(() -> page.findViewById(R.id.lay_tryagain).getVisibility() == View.VISIBLE);
        // Builds a new server on a new port and repoints the property, so the retry must read the
        // new address; the @After step then stops this new server.
        startServer();
        page.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> list(page) instanceof NetworkFramesRecyclerAdapter && list(page).getItemCount() == 2);
    }
}
