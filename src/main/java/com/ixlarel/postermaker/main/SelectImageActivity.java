/*
 * Fills a three-column grid from a MediaStore query and turns a tap into a new template row. The
 * images list is shared between the query and the click handler, and the grid position indexes it.
 * For that reason, only loadImages rebuilds it, always together with a new adapter. The permission
 * request does not block: loadImages runs at once and again when the answer arrives.
 */
package com.ixlarel.postermaker.main;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixlarel.postermaker.adapter.ImageVideoAdapter;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;

import java.io.File;
import java.util.ArrayList;

import l2.BaseActivity;

/**
 * Lists the device's images, newest first; the chosen one becomes the background of a new poster
 * (a "Temp_Path" template of the user's, listed in My designs) that opens in PosterActivity.
 */
public class SelectImageActivity extends BaseActivity {
    private final ArrayList<Uri> images = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid = new GridView(this);
        grid.setNumColumns(3);
        // For a file Uri, getPath returns the DATA column value the Uri was built from.
        grid.setOnItemClickListener((parent, view, position, id) -> openPoster(images.get(position).getPath()));
        setContentView(grid);
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        }
        loadImages();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads whatever the answer was, granted or not.
        loadImages();
    }

    private void loadImages() {
        // Cleared first so that a second load does not append duplicates.
        images.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                images.add(Uri.fromFile(new File(cursor.getString(0))));
            }
        }
        grid.setAdapter(new ImageVideoAdapter(this, images, true));
    }

    private void openPoster(String path) {
        ContentValues row = new ContentValues();
        row.put("THUMB_URI", path);
        // Temp_Path marks the image file itself as the background, kept in TEMP_PATH. THUMB_URI
        // reuses the same path as the thumbnail.
        row.put("PROFILE_TYPE", "Temp_Path");
        row.put("TEMP_PATH", path);
        row.put("TYPE", "USER");
        DatabaseHandler db = DatabaseHandler.getDbHandler(this);
        TemplateInfo template = new TemplateInfo(row);
        // The new row's id becomes TEMPLATE_ID, which both the master row and the editor's
        // resourceName extra use.
        int templateId = (int) db.insertTemplateRow(template);
        template.values.put("TEMPLATE_ID", templateId);
        db.insertTemplateMasterRow(template);
        Intent intent = new Intent(this, PosterActivity.class);
        intent.putExtra("resourceName", templateId);
        intent.putExtra("loadUserFrame", false);
        intent.putExtra("Temp_Type", "USER");
        startActivity(intent);
    }
}
