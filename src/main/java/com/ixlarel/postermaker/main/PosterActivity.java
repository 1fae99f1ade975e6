package com.ixlarel.postermaker.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.FrameAdapter;
import com.ixlarel.postermaker.adapter.DBFramesRecyclerAdapter;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.test.DynamicTemplateView;
import com.ixlarel.postermaker.test.SaveImageCanvas;
import com.ixlarel.postermaker.utility.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import l2.BaseActivity;
import l2.GlResourceCleaner;
import r2.DisplayUtils;
import r2.ErrorLogger;

/**
 * The poster editor. Extras: "resourceName" (int), the template's TEMPLATES id; "loadUserFrame"
 * and "Temp_Type" (the category) come along, but the id alone finds a template, the user's own ones
 * too. It shows the template drawn by DynamicTemplateView, applies a background chosen in
 * FragmentBackgrounds, and saves the poster at full size into Pictures/Poster Maker, tells the media
 * scanner, then opens ShareImageActivity with the file. Without such a template it finishes.
 */
public class PosterActivity extends BaseActivity implements OnGetImageOnTouch {
    TemplateInfo template;
    DynamicTemplateView poster;
    FragmentBackgrounds backgrounds;
    int areaWidth, areaHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra asks for id 0; with no template found, the screen finishes before any
        // layout is set.
        template = DatabaseHandler.getDbHandler(this).getTemplate(getIntent().getIntExtra("resourceName", 0));
        if (template == null) {
            finish();
            // Return so nothing below touches the null template.
            return;
        }
        setContentView(R.layout.activity_poster);
        // The area that stored positions are for, as the category screen stores them.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        areaWidth = metrics.widthPixels;
        // 105 dp comes off the screen height: at density 2.75 that is 289 px, so a 1080x2340
        // screen gives a 1080x2051 area.
        areaHeight = metrics.heightPixels - Math.round(DisplayUtils.dpToPx(this, 105));
        // The list stops its thumbnail renders when a template is opened; the editor's own render goes on.
        DBFramesRecyclerAdapter.isTemplateLoaded = false;
        poster = findViewById(R.id.poster_view);
        poster.setTemplate(template, areaWidth, areaHeight);

        backgrounds = new FragmentBackgrounds();
        // The platform fragment manager, so FragmentBackgrounds has to be an android.app.Fragment.
        getFragmentManager().beginTransaction().add(R.id.poster_backgrounds, backgrounds).commit();
        findViewById(R.id.poster_save).setOnClickListener(v -> save());
    }

    /** The chosen background drawable fills the poster, as a texture one tile the poster's width. */
    @Override
    public void ongetPosition(int position, String type, String extra) {
        // Only the in-memory template changes; save renders from it, so the new background is
        // saved with no database write.
        template.values.put("PROFILE_TYPE", "Texture");
        template.values.put("FRAME_NAME", FrameAdapter.drawableName(type, position));
        // SEEK_VALUE gets the poster width: a 9:16 poster in a 1080x2051 area gives "1080".
        template.setSEEK_VALUE(String.valueOf(posterSize()[0]));
        poster.setTemplate(template, areaWidth, areaHeight);
    }

    /** The poster's size in the area: its RATIO fitted in, or the whole area without one. */
    private int[] posterSize() {
        String[] ratio = template.getRATIO().split(":");
        // A RATIO without ':' uses the whole area; parts that are not integers throw
        // NumberFormatException.
        return ratio.length < 2 ? new int[]{areaWidth, areaHeight}
                : ImageUtils.getSizeUsingRatio(Integer.parseInt(ratio[0]), Integer.parseInt(ratio[1]), areaWidth, areaHeight);
    }

    private void save() {
        HashMap<Integer, Object> views = new HashMap<>();
        DatabaseHandler db = DatabaseHandler.getDbHandler(this);
        // Stickers and texts share one map keyed by ORDER; with an equal ORDER only the text
        // stays.
        for (ComponentInfo sticker : db.getComponentInfoList(template.getTEMPLATE_ID(), "STICKER")) {
            views.put(sticker.getORDER(), sticker);
        }
        for (TextInfo text : db.getTextInfoList(template.getTEMPLATE_ID())) {
            views.put(text.getORDER(), text);
        }
        int[] size = posterSize();
        // Rendered at posterSize, the size computed from the screen area, e.g. 1080x1920.
        Bitmap bitmap = new SaveImageCanvas(this, size[0], size[1]).getTemplateBitmap(template, views, 100);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                GlResourceCleaner.POSTER_MAKER_DIR);
        // The result is not checked; a folder that can't be made shows up as the write's
        // IOException.
        folder.mkdirs();
        // Millisecond timestamps keep names apart; two saves in the same millisecond write the
        // same file.
        File file = new File(folder, "Poster_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorLogger.log(e, "PosterActivity.save");
            Toast.makeText(this, R.string.poster_save_err, Toast.LENGTH_LONG).show();
            // No media scan and no share screen after a failed write.
            return;
        }
        // Sent only after the stream is closed, so the scanner sees the whole file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // Passed as a String path; ShareImageActivity turns it into a file Uri.
        startActivity(new Intent(this, ShareImageActivity.class).putExtra("uri", file.getPath())
                .putExtra("fromEditor", true).putExtra("forImages", true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so FragmentBackgrounds sees every result, whatever the request code.
        backgrounds.onActivityResult(requestCode, resultCode, data);
    }
}
