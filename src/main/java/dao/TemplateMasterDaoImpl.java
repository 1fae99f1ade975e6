/*
 * Keeps TEMPLATE_MASTER, the template list of each category, in step with TemplateMaster objects.
 * ContentMapper turns a TemplateMaster or a user's TemplateInfo into columns for insert and
 * update, and read rebuilds a TemplateMaster from each queried row. replaceCategory swaps a whole
 * category's rows inside one transaction.
 */
package dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ixlarel.postermaker.create.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

import c2.ContentMapper;
import e2.TemplateMaster;

public class TemplateMasterDaoImpl extends SqlDao implements TemplateMasterDao {
    public TemplateMasterDaoImpl(RoomDatabase database) {
        super(database);
    }

    @Override
    public List<TemplateMaster> getAll() {
        // Sorting by category name, then SEQUENCE, keeps each category's rows together in display
        // order.
        return read("SELECT * FROM TEMPLATE_MASTER ORDER BY CATEGORY_NAME, SEQUENCE");
    }

    @Override
    public TemplateMaster getByTemplateId(int serverTemplateId) {
        List<TemplateMaster> found = read("SELECT * FROM TEMPLATE_MASTER WHERE SERVER_TEMPLATE_ID = ?", serverTemplateId);
        // The lookup is by the server's template id, not the row ID, and only the first match is
        // used.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void replaceCategory(String category, List<TemplateMaster> templates) {
        SupportSQLiteDatabase db = db();
        // The delete and the inserts form one unit. If any insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back, so replacing 5 rows with 3 keeps the original
        // 5 if the third insert fails.
        db.beginTransaction();
        try {
            db.delete("TEMPLATE_MASTER", "CATEGORY_NAME = ?", new Object[]{category});
            for (TemplateMaster template : templates) {
                db.insert("TEMPLATE_MASTER", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toTemplateMasterValues(template));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insert(TemplateInfo template) {
        db().insert("TEMPLATE_MASTER", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toTemplateMasterValues(template));
    }

    @Override
    public void update(TemplateMaster template) {
        // The row is matched by its own ID column, so a template whose ID matches no row changes
        // nothing.
        db().update("TEMPLATE_MASTER", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toTemplateMasterValues(template),
                "ID = ?", new Object[]{template.getId()});
    }

    private List<TemplateMaster> read(String sql, Object... args) {
        List<TemplateMaster> templates = new ArrayList<>();
        for (ContentValues v : query(sql, args)) {
            // The ID, SERVER_TEMPLATE_ID, SEQUENCE, LOCAL_TEMPLATE_ID and IS_PREMIUM columns must
            // be present and non-null, because the Integer values are unboxed into int parameters.
            // Any non-zero IS_PREMIUM counts as premium.
            templates.add(new TemplateMaster(v.getAsInteger("ID"), v.getAsString("CATEGORY_NAME"),
                    v.getAsInteger("SERVER_TEMPLATE_ID"), v.getAsString("SERVER_THUMB_URL"), v.getAsInteger("SEQUENCE"),
                    v.getAsInteger("LOCAL_TEMPLATE_ID"), v.getAsString("LOCAL_THUMB_URL"), v.getAsString("RATIO"),
                    v.getAsInteger("IS_PREMIUM") != 0));
        }
        return templates;
    }
}
