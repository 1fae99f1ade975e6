/*
 * Reads the user's templates, stickers and texts from the previous database file. Each read opens
 * the file read-only, runs one raw query and closes it again, so no connection is held between
 * calls. ContentMapper.rows turns the cursor into ContentValues rows, which become TemplateInfo,
 * ComponentInfo or TextInfo objects.
 */
package r1;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;
import com.ixlarel.postermaker.create.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

import c2.ContentMapper;

/**
 * The previous version's database file (tables TEMPLATES, COMPONENT_INFO and TEXT_INFO), read once
 * when the live database is created, to copy the user's templates. It is opened read-only per read.
 */
public class PosterStore {
    /** The previous version's database name. */
    static final String DB_NAME = "POSTERMAKER_DB";

    private final Context context;

    private PosterStore(Context context) {
        this.context = context;
    }

    public static PosterStore getInstance(Context context) {
        // Each call builds a new store around the application context, so no activity is kept
        // alive by it.
        return new PosterStore(context.getApplicationContext());
    }

    public String getDbPath() {
        return context.getDatabasePath(DB_NAME).getPath();
    }

    /** The templates of one TYPE; the user's own are "USER". */
    public List<TemplateInfo> getUserTemplates(String type) {
        List<TemplateInfo> templates = new ArrayList<>();
        // The type is already a String, so it passes straight to rawQuery, which takes only string
        // arguments.
        for (ContentValues row : read("SELECT * FROM TEMPLATES WHERE TYPE = ? ORDER BY TEMPLATE_ID", type)) {
            templates.add(new TemplateInfo(row));
        }
        return templates;
    }

    public TemplateInfo getTemplate(int templateId) {
        // The int id is converted because rawQuery binds only strings, and no matching row gives
        // null.
        List<ContentValues> rows = read("SELECT * FROM TEMPLATES WHERE TEMPLATE_ID = ?", String.valueOf(templateId));
        return rows.isEmpty() ? null : new TemplateInfo(rows.get(0));
    }

    public List<ComponentInfo> getComponents(int templateId, String type) {
        List<ComponentInfo> stickers = new ArrayList<>();
        // Rows are filtered by both template and TYPE, so the same template's components of
        // another type are left out.
        for (ContentValues row : read("SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID = ? AND TYPE = ?",
                String.valueOf(templateId), type)) {
            stickers.add(new ComponentInfo(row));
        }
        return stickers;
    }

    public List<TextInfo> getTexts(int templateId) {
        List<TextInfo> texts = new ArrayList<>();
        for (ContentValues row : read("SELECT * FROM TEXT_INFO WHERE TEMPLATE_ID = ?", String.valueOf(templateId))) {
            texts.add(new TextInfo(row));
        }
        return texts;
    }

    private List<ContentValues> read(String sql, String... args) {
        // The database closes when this block ends, so rows must be fully read before it returns.
        // openDatabase throws SQLiteException if the file cannot be opened.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(getDbPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return ContentMapper.rows(db.rawQuery(sql, args));
        }
    }
}
