/*
 * Stores and reads the TEXT_INFO rows of templates through the SqlDao base. ContentMapper maps a
 * TextInfo to columns on insert, and each queried row is turned back into a TextInfo.
 */
package dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import com.fennotro.textmodule.TextInfo;

import java.util.ArrayList;
import java.util.List;

import c2.ContentMapper;

public class TextInfoDaoImpl extends SqlDao implements TextInfoDao {
    public TextInfoDaoImpl(RoomDatabase database) {
        super(database);
    }

    @Override
    public long insert(TextInfo text) {
        return db().insert("TEXT_INFO", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toTextValues(text));
    }

    @Override
    public List<TextInfo> getByTemplate(int templateId) {
        List<TextInfo> texts = new ArrayList<>();
        // There is no ORDER BY, so texts come in the order the query returns them, and an unknown
        // template gives an empty list.
        for (ContentValues row : query("SELECT * FROM TEXT_INFO WHERE TEMPLATE_ID = ?", templateId)) {
            texts.add(new TextInfo(row));
        }
        return texts;
    }
}
