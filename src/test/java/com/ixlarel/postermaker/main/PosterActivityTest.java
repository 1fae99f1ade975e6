/*
 * Renders a stored template in PosterActivity with native graphics, then checks its pixels, the
 * save-and-share path and the choice of background. storeTemplate writes one template row and
 * three component rows that share its id. start launches the activity on that id, and shown polls
 * the main looper until the poster view holds a new bitmap. The first test checks a 1080 square
 * with the stored colour, the file sticker drawn and the packaged one absent. It then saves,
 * checks the broadcast and share intents, and feeds the result into ShareImageActivity. The second
 * test taps locked and free background cells.
 */
package com.ixlarel.postermaker.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.start.HostDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {
    /** A 1080 x 1080 dark Color template with a green sticker file, a packaged sticker and a text. */
    public static int storeTemplate(Context context) throws Exception {
        DatabaseHandler db = DatabaseHandler.getDbHandler(context);
        // The 1080 x 1080 size and the opaque background 0xFF202020 that the tests read back come
        // from this row. The long row id is narrowed to int for the component rows and the intent.
        int id = (int) db.insertTemplateRow(new TemplateInfo(new JSONObject("{TYPE:'FRIDAY', RATIO:'1:1:1080:1080',"
                + " PROFILE_TYPE:'Color', TEMP_COLOR:'202020'}")));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".Poster Maker Stickers/category1");
        folder.mkdirs();
        File sticker = new File(folder, "green.png");
        // A 20 x 20 opaque green PNG; its sticker row sizes it at 100 x 100, and the tests expect
        // 0xFF00FF00 at (230, 230) of the rendered poster.
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Every component row starts with this prefix, which ties it to the new template with no
        // rotation; org.json accepts the unquoted keys and single-quoted strings used here.
        String common = "TEMPLATE_ID:" + id + ", ROTATION:0, FIELD_TWO:'', ";
        db.insertComponentInfoRow(new ComponentInfo(new JSONObject("{" + common + "TYPE:'STICKER', STKR_PATH:'"
                + sticker.getPath() + "', POS_X:20, POS_Y:20, WIDHT:100, HEIGHT:100, ORDER_:1, STC_OPACITY:100, COLORTYPE:'colored', STC_HUE:1}")));
        db.insertComponentInfoRow(new ComponentInfo(new JSONObject("{" + common + "TYPE:'STICKER', RES_ID:'sticker_tag',"
                + " POS_X:200, POS_Y:20, WIDHT:100, HEIGHT:100, ORDER_:2, STC_OPACITY:100, COLORTYPE:'colored', STC_HUE:1}")));
        // TEXT_COLOR -1 is the ARGB int 0xFFFFFFFF, opaque white.
        db.insertTextRow(new TextInfo(new JSONObject("{" + common + "TEXT:'HELLO', FONT_NAME:'default', TEXT_COLOR:-1,"
                + " TEXT_ALPHA:100, BG_DRAWABLE:'0', POS_X:20, POS_Y:180, WIDHT:280, HEIGHT:100, ORDER_:3, FIELD_FOUR:'C'}")));
        return id;
    }

    private PosterActivity start() throws Exception {
        HostDevice.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class)
                .putExtra("resourceName", storeTemplate(RuntimeEnvironment.getApplication()))
                .putExtra("loadUserFrame", false).putExtra("Temp_Type", "FRIDAY");
        return Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
    }

    /** The poster's bitmap once the view shows one other than the given one. */
    private static Bitmap shown(PosterActivity activity, Bitmap before) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds. The bitmap is compared by identity, so
        // passing null accepts the first one shown.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.poster.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) activity.poster.getDrawable()).getBitmap();
                if (bitmap != before) return bitmap;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no poster shown");
    }

    @Test
    public void showsTheStoredTemplateAndSavesItForSharing() throws Exception {
        PosterActivity activity = start();
        Bitmap poster = shown(activity, null);
        assertEquals(1080, poster.getWidth());
        assertEquals(1080, poster.getHeight());
        assertEquals(0xFF202020, poster.getPixel(1000, 1000));
        assertEquals(0xFF00FF00, poster.getPixel(230, 230));
        assertEquals(0xFF202020, poster.getPixel(850, 230)); // the packaged sticker is left out

        activity.findViewById(R.id.poster_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("fromEditor", false));
        assertTrue(share.getBooleanExtra("forImages", false));
        // The "uri" extra carries a plain file path, which must sit in Pictures/Poster Maker.
        File saved = new File(share.getStringExtra("uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Poster Maker"),
                saved.getParentFile());
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1080, file.getWidth());
        assertEquals(1080, file.getHeight());
        assertEquals(0xFF00FF00, file.getPixel(230, 230));
        // The first broadcast sent is the media-scanner request for the saved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        Intent send = ShareImageActivityTest.share(Robolectric.buildActivity(ShareImageActivity.class, share).setup().get());
        assertEquals("image/*", send.getType());
        // The shared stream is a FileProvider content URI for the same file, with the space in the
        // folder name encoded as %20.
        assertEquals(Uri.parse("content://com.ixlarel.postermaker.fileprovider/external/Pictures/Poster%20Maker/" + saved.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void lockedBackgroundsAskFirstAndAFreeOneIsApplied() throws Exception {
        PosterActivity activity = start();
        Bitmap before = shown(activity, null);
        GridView grid = activity.findViewById(R.id.gridview);
        // Cells 9 and 15 are locked: each tap opens a dialog, and once the dialog is dismissed the
        // template keeps its Color profile.
        for (int locked : new int[]{9, 15}) {
            grid.performItemClick(null, locked, locked);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            assertEquals("Color", activity.template.getPROFILE_TYPE());
        }
        // Cell 0 is free, so it is applied and redrawn; shown waits for a bitmap other than
        // before, whose corner now reads 0xFFE53935.
        grid.performItemClick(null, 0, 0);
        Bitmap after = shown(activity, before);
        assertNotSame(before, after);
        assertEquals(0xFFE53935, after.getPixel(1000, 1000));
    }
}
