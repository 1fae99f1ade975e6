/*
 * Robolectric tests of DataRepository over the two stores it works with, DatabaseHandler and the
 * Room AppDatabase. They cover the categories seeded on a first open, the copy of user templates
 * from an older SQLite file, and the fetch of a template from a TemplateServer running on the
 * local host. The system property template.server selects the server: each test starts with it
 * pointing at a port with no server, and startServer swaps in a live one. After each test the
 * server is stopped, the property restored, and the AppDatabase singleton closed and cleared
 * through reflection, so the next test opens the database anew.
 */
package c2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction;
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import e2.CategoryMaster;
import e2.TemplateMaster;
import kotlinx.coroutines.flow.StateFlow;
import l2.GlResourceCleaner;
import templateserver.TemplateServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    /**
     * Read once when the class loads; closeDatabase puts it back after each test.
     */
    private static final String SERVER = GlResourceCleaner.templateServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private TemplateServer server;

    @Before
    public void noServer() {
        // Port 1 on the local host, where these tests run no server.
        System.setProperty("template.server", "http://127.0.0.1:1/");
    }

    @After
    public void closeDatabase() throws Exception {
        if (server != null) server.stop();
        System.setProperty("template.server", SERVER);
        // AppDatabase keeps its instance in a static INSTANCE field. Setting that field to null
        // after closing makes the next getDatabase build a new instance.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((AppDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void firstOpenSeedsTheThreeCategoriesAndCopiesNothingWithoutAPreviousFile() {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        List<String> names = new ArrayList<>();
        for (CategoryMaster category : db.getTemplates()) names.add(category.getName());
        // The seeded categories come in this order, and the first one has an empty sku.
        assertEquals(asList("FREESTYLE", "FRIDAY", "SPORTS"), names);
        assertEquals("", db.getTemplates().get(0).getSku());
        assertTrue(db.getTemplateList("USER").isEmpty());
    }

    @Test
    public void userTemplatesOfThePreviousVersionAreCopiedWithNewIds() {
        // An older database file, written before any repository opens it. It holds three templates
        // (one FRIDAY, two USER), plus a sticker component and a text that belong to template 9.
        File file = context.getDatabasePath("POSTERMAKER_DB");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TEMPLATES (TEMPLATE_ID INTEGER PRIMARY KEY, THUMB_URI TEXT, RATIO TEXT, TYPE TEXT)");
        old.execSQL("CREATE TABLE COMPONENT_INFO (COMP_ID INTEGER PRIMARY KEY, TEMPLATE_ID INTEGER, TYPE TEXT, STKR_PATH TEXT)");
        old.execSQL("CREATE TABLE TEXT_INFO (TEXT_ID INTEGER PRIMARY KEY, TEMPLATE_ID INTEGER, TEXT TEXT)");
        old.execSQL("INSERT INTO TEMPLATES VALUES (7, 'a.png', '1:1', 'FRIDAY'), (8, 'b.png', '1:1', 'USER'), (9, 'c.png', '4:5', 'USER')");
        old.execSQL("INSERT INTO COMPONENT_INFO VALUES (1, 9, 'STICKER', '/x.png')");
        old.execSQL("INSERT INTO TEXT_INFO VALUES (1, 9, 'Hello')");
        old.close();

        DataRepository repository = new DataRepository(context);
        // loadAll performs the copy. Afterwards only the two USER rows show up in
        // DatabaseHandler's USER list; the FRIDAY row is not among them.
        repository.loadAll(null);
        DatabaseHandler db = DatabaseHandler.getDbHandler(context);
        List<TemplateInfo> copied = db.getTemplateList("USER");
        assertEquals(2, copied.size());
        // The second copied row is the one from template 9 (thumb c.png). Its component and text
        // are looked up by its id in the new store, so they must have moved along with it.
        int id = copied.get(1).getTEMPLATE_ID();
        assertEquals("c.png", copied.get(1).getTHUMB_URI());
        assertEquals("/x.png", db.getComponentInfoList(id, "STICKER").get(0).getSTKR_PATH());
        assertEquals("Hello", db.getTextInfoList(id).get(0).getTEXT());
        // observeDesigns is read as a StateFlow so its current value can be taken without
        // collecting. The designs come in the same order as the copied rows.
        List<TemplateMaster> designs = ((StateFlow<List<TemplateMaster>>) repository.observeDesigns()).getValue();
        assertEquals(asList(copied.get(0).getTEMPLATE_ID(), id), asList(designs.get(0).getLocalId(), designs.get(1).getLocalId()));
        // Opening a copied design by its id and the USER category succeeds.
        assertTrue(repository.applyTemplate(new MainPageUiAction.OpenPoster(id, "USER")));
    }

    @Test
    public void fetchedTemplateIsStoredAndSeenByDatabaseHandler() throws Exception {
        startServer();
        DataRepository repository = new DataRepository(context);
        repository.loadAll(null);
        // These are the server ids of the FRIDAY templates in the list published by loadAll, as
        // the stub data serves them.
        assertEquals(asList(101, 102), serverIds(repository.observeData().getValue(), "FRIDAY"));

        // fetchTemplate downloads server template 101 and returns its row. The row's local id is
        // the one DatabaseHandler stores the template under, along with its profile type, a
        // thumbnail on disk, one sticker and its text.
        TemplateMaster fetched = repository.fetchTemplate(101);
        DatabaseHandler db = DatabaseHandler.getDbHandler(context);
        TemplateInfo template = db.getTemplate(fetched.getLocalId());
        assertEquals("Color", template.getPROFILE_TYPE());
        assertTrue(new File(template.getTHUMB_URI()).isFile());
        assertEquals(fetched.getLocalId(), db.getTemplateList("FRIDAY").get(0).getTEMPLATE_ID());
        assertEquals(1, db.getComponentInfoList(fetched.getLocalId(), "STICKER").size());
        assertEquals("BLACK FRIDAY", db.getTextInfoList(fetched.getLocalId()).get(0).getTEXT());

        // With no answer the stored list stays, with the downloaded copy.
        server.stop();
        // Cleared so closeDatabase does not stop the server a second time.
        server = null;
        repository.loadAll(null);
        // With the server gone, loadAll keeps the stored list, so its first entry still compares
        // equal to the downloaded row.
        assertEquals(fetched, repository.observeData().getValue().get(0));
    }

    @Test
    public void fetchTemplateReturnsNullWhenTheServerAnswersAnError() throws Exception {
        startServer();
        // A HOLIDAY row for server template 301 is put straight into the Room table, as if a list
        // had been loaded.
        AppDatabase.Companion.getDatabase(context).templateDao().replaceCategory("HOLIDAY",
                Collections.singletonList(new TemplateMaster(0, "HOLIDAY", 301, "", 0, -1, "", "1:1", false)));
        // The stub server answers 301 with an error. fetchTemplate gives null, and nothing reaches
        // DatabaseHandler's HOLIDAY list.
        assertNull(new DataRepository(context).fetchTemplate(301));
        assertTrue(DatabaseHandler.getDbHandler(context).getTemplateList("HOLIDAY").isEmpty());
    }

    private void startServer() throws Exception {
        // Port 0 leaves the choice of a free port to the server. getPort reads the port it got,
        // and the property then sends the repository's requests there.
        server = new TemplateServer(0, new File("stubs/templateserver/data"));
        System.setProperty("template.server", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Collects, in list order, the server ids of the templates in one category.
     */
    private static List<Integer> serverIds(List<TemplateMaster> templates, String category) {
        List<Integer> ids = new ArrayList<>();
        for (TemplateMaster template : templates) if (template.getName().equals(category)) ids.add(template.getTemplateId());
        return ids;
    }
}
