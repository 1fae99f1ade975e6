package data;

import com.ixlarel.postermaker.kotlincompose.data.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import e2.CategoryMaster;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateLoaderTest {
    @After
    public void closeDatabase() throws Exception {
        TemplateLoader.getInstance().setListener(null);
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((AppDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void loadHandsTheDatabaseCategoriesToTheListener() {
        List<String> names = new ArrayList<>();
        TemplateLoader.getInstance().setListener(templates -> {
            for (CategoryMaster category : templates) names.add(category.getName());
        });
        TemplateLoader.getInstance().loadTemplates(RuntimeEnvironment.getApplication());
        assertEquals(asList("FREESTYLE", "FRIDAY", "SPORTS"), names);
        assertTrue(TemplateLoader.getInstance().isReady() && TemplateLoader.getInstance().hasTemplates());
    }
}
