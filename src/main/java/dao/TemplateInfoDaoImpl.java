/*
 * Reads and writes the TEMPLATES table through the SqlDao base. ContentMapper turns a template
 * into columns for insert, and read turns each row that query returns into a TemplateInfo.
 * deleteByType clears a type's rows from COMPONENT_INFO and TEXT_INFO before it clears the
 * templates themselves.
 */
package dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import com.ixlarel.postermaker.create.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

import c2.ContentMapper;

public class TemplateInfoDaoImpl extends SqlDao implements TemplateInfoDao {
    public TemplateInfoDaoImpl(RoomDatabase database) {
        super(database);
    }

    @Override
    public long insert(TemplateInfo template) {
        // The row id the insert returns is handed back as the template's new id.
        return db().insert("TEMPLATES", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toTemplateValues(template));
    }

    @Override
    public TemplateInfo getById(int templateId) {
        List<TemplateInfo> found = read("SELECT * FROM TEMPLATES WHERE TEMPLATE_ID = ?", templateId);
        // Only the first matching row is used, and no match gives null.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<TemplateInfo> getByType(String type) {
        return read("SELECT * FROM TEMPLATES WHERE TYPE = ? ORDER BY TEMPLATE_ID", type);
    }

    @Override
    public void deleteByType(String type) {
        // No foreign key removes the children, so they go first.
        String ofType = "TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM TEMPLATES WHERE TYPE = ?)";
        // The subquery finds the type's templates only while their TEMPLATES rows still exist, so
        // TEMPLATES must be deleted last or the children could no longer be matched.
        db().delete("COMPONENT_INFO", ofType, new Object[]{type});
        db().delete("TEXT_INFO", ofType, new Object[]{type});
        db().delete("TEMPLATES", "TYPE = ?", new Object[]{type});
    }

    /**
     * Each row becomes one TemplateInfo, in query order, and no rows give an empty list.
     */
    private List<TemplateInfo> read(String sql, Object... args) {
        List<TemplateInfo> templates = new ArrayList<>();
        for (ContentValues row : query(sql, args)) {
            templates.add(new TemplateInfo(row));
        }
        return templates;
    }
}
