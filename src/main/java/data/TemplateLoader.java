package data;

import android.app.Activity;
import android.content.Context;

import com.ixlarel.postermaker.create.DatabaseHandler;

import e2.CategoryMaster;

/**
 * Loads the template categories (CATEGORY_MASTER) from the database for the screens that list
 * them, and keeps the colour mode the sticker picker last chose.
 */
public class TemplateLoader {
    public interface OnTemplatesLoadedListener {
        void onTemplatesLoaded(CategoryMaster[] templates);
    }

    private static TemplateLoader instance;
    private CategoryMaster[] templates;
    private OnTemplatesLoadedListener listener;

    /**
     * One shared instance, created on the first call.
     */
    public static synchronized TemplateLoader getInstance() {
        if (instance == null) {
            instance = new TemplateLoader();
        }
        return instance;
    }

    /** Whether a load has finished. */
    public boolean isReady() {
        return templates != null;
    }

    public boolean hasTemplates() {
        return templates != null && templates.length > 0;
    }

    /** The one listener told when a load finishes; null for none. */
    public void setListener(OnTemplatesLoadedListener listener) {
        this.listener = listener;
    }

    /** Reads the categories, in their order, and hands them to the listener. */
    public void loadTemplates(Context context) {
        // Each call replaces the held categories. An empty table gives an empty array, so isReady
        // turns true while hasTemplates stays false.
        templates = DatabaseHandler.getDbHandler(context).getTemplates().toArray(new CategoryMaster[0]);
        if (listener != null) {
            // Runs on the caller's thread before loadTemplates returns. Only the listener set at
            // that moment is told.
            listener.onTemplatesLoaded(templates);
        }
    }

    /** Keeps the sticker colour mode chosen (and whether the sticker pictures are encrypted) in the app's preferences. */
    public void applyStickerColor(Activity activity, String colorType, boolean isImageEncrypted) {
        activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("colorType", colorType).putBoolean("isImageEncrypted", isImageEncrypted).apply();
    }
}
