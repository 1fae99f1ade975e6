/*
 * Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks.
 * It answers content://media/external/images/media and .../video/media from the image and video
 * files really on this device's shared storage (Environment.getExternalStorageDirectory() and the
 * folders below it, hidden ones left out as a device's scanner does): each query first brings the
 * table up to date with those files, then runs with its projection, selection, arguments and sort
 * order as given. Deleting a row (content://media/external/images/media/ID) deletes its file, and
 * openFile reads it. The start and the tests register it as the host's part; the app's manifest
 * does not, as a device has its own.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("images", "video");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, mime_type TEXT,"
                    + " date_added INTEGER, date_modified INTEGER, bucket_display_name TEXT, display_name TEXT)");
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !TABLES.contains(path.get(1))) return null;
        String table = path.get(1);
        scan(table);
        if (path.size() > 3) {
            selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            List<String> args = new ArrayList<>(Arrays.asList(path.get(3)));
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
            selectionArgs = args.toArray(new String[0]);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Deletes the files of the rows that the uri and selection give, and their rows. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try (Cursor rows = query(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (rows != null && rows.moveToNext()) {
                if (new File(rows.getString(1)).delete()) {
                    deleted += db.delete(uri.getPathSegments().get(1), "_id = ?", new String[]{rows.getString(0)});
                }
            }
        }
        return deleted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (row == null || !row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** New files get a row (added when last modified, so the order is the files' own), changed ones their date, gone ones lose theirs. */
    private void scan(String table) {
        List<File> files = new ArrayList<>();
        find(Environment.getExternalStorageDirectory(), table.equals("images") ? "image/" : "video/", files);
        db.beginTransaction();
        try {
            try (Cursor rows = db.query(table, new String[]{"_id", "_data"}, null, null, null, null, null)) {
                while (rows.moveToNext()) {
                    if (!new File(rows.getString(1)).isFile()) db.delete(table, "_id = ?", new String[]{rows.getString(0)});
                }
            }
            for (File file : files) {
                ContentValues row = new ContentValues();
                row.put("date_modified", file.lastModified() / 1000);
                if (db.update(table, row, "_data = ?", new String[]{file.getPath()}) == 0) {
                    row.put("_data", file.getPath());
                    row.put("mime_type", mimeType(file));
                    row.put("date_added", file.lastModified() / 1000);
                    row.put("bucket_display_name", file.getParentFile().getName());
                    row.put("display_name", file.getName());
                    db.insert(table, null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void find(File folder, String type, List<File> found) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) find(file, type, found);
            else if (mimeType(file).startsWith(type)) found.add(file);
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, unlike Android's provider, which inserts one and returns
        // its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing, unlike Android's provider, which updates the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null, unlike Android's provider, which returns a MIME type for the uri.
        return null;
    }
}
