/*
 * Writes and reads the sticker rows of COMPONENT_INFO on SqlDao's open database. Inserts convert
 * through ContentMapper, and reads use the ComponentInfo row constructor.
 */
package dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import com.fennotro.demo.view.ComponentInfo;

import java.util.ArrayList;
import java.util.List;

import c2.ContentMapper;

public class ComponentInfoDaoImpl extends SqlDao implements ComponentInfoDao {
    public ComponentInfoDaoImpl(RoomDatabase database) {
        super(database);
    }

    @Override
    public long insert(ComponentInfo sticker) {
        // Returns the new row's id.
        return db().insert("COMPONENT_INFO", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toComponentValues(sticker));
    }

    @Override
    public List<ComponentInfo> getByTemplate(int templateId, String type) {
        List<ComponentInfo> stickers = new ArrayList<>();
        // Both the template id and the type must match; a template without stickers gives an empty
        // list.
        for (ContentValues row : query("SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID = ? AND TYPE = ?", templateId, type)) {
            stickers.add(new ComponentInfo(row));
        }
        return stickers;
    }
}
