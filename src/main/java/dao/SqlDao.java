package dao;

import android.content.ContentValues;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Collections;
import java.util.List;

import c2.ContentMapper;

/**
 * What the hand-written DAOs share: the open database and a query returning rows. It works on the
 * open SQLite database itself, so screens may call it on the main thread as they did before Room.
 */
public abstract class SqlDao {
    private final RoomDatabase database;

    SqlDao(RoomDatabase database) {
        this.database = database;
    }

    /** The DAOs need no type converters. */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    SupportSQLiteDatabase db() {
        // Opens the database on first use, on the calling thread.
        return database.getOpenHelper().getWritableDatabase();
    }

    List<ContentValues> query(String sql, Object... args) {
        // The arguments are bound to the '?' placeholders in order; each row comes back as
        // ContentValues keyed by column name.
        return ContentMapper.rows(db().query(sql, args));
    }
}
