/*
 * Renders templates to bitmaps with real native graphics and inspects their pixels. Templates are
 * built from JSON that holds RATIO, PROFILE_TYPE and either a colour or a path.
 * TestViewTemplateCanvas produces the preview bitmap. SaveImageCanvas produces the saved bitmap
 * and also draws a map of TextInfo objects keyed by id. textHeight counts the rows that hold
 * bright pixels, to compare how large text is fitted in a fixed box.
 */
package com.ixlarel.postermaker.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.fennotro.textmodule.TextInfo;
import com.ixlarel.postermaker.create.TemplateInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCanvasTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The test never runs this no-op task; it only fills the preview canvas's task argument.
     */
    private final AsyncTask<Void, Void, Void> job = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    };

    private static TemplateInfo template(String ratio, String color) throws Exception {
        // JSONObject.put returns the same object, so the keys chain into one template.
        return new TemplateInfo(new JSONObject().put("RATIO", ratio).put("PROFILE_TYPE", "Color").put("TEMP_COLOR", color));
    }

    @Test
    public void colorTemplateIsDrawnAtItsSizeInItsColour() throws Exception {
        Bitmap bitmap = new TestViewTemplateCanvas(app, 320, 470, job)
                .getTemplateBitmap(template("4:5:400:500", "FF8800"));
        // The bitmap takes its 400 x 500 size from RATIO, not from the 320 x 470 canvas arguments.
        assertEquals(400, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        // 0xFFFF8800 is FF8800 at full alpha, sampled at the centre point (200, 250).
        assertEquals(0xFFFF8800, bitmap.getPixel(200, 250));
    }

    @Test
    public void colourOfAnUnknownFormatFallsBackToWhite() throws Exception {
        // "FFF" is a three-digit value; the preview falls back to white.
        Bitmap preview = new TestViewTemplateCanvas(app, 320, 470, job).getTemplateBitmap(template("4:5:400:500", "FFF"));
        assertEquals(Color.WHITE, preview.getPixel(200, 250));
        // A 400 x 100 save canvas with an empty RATIO; (200, 50) is its centre.
        Bitmap saved = new SaveImageCanvas(app, 400, 100).getTemplateBitmap(template("", "FFF"), new HashMap<>(), 100);
        assertEquals(Color.WHITE, saved.getPixel(200, 50));
    }

    @Test
    public void imageTemplateWithoutItsFileIsDrawnOnABlankBackground() throws Exception {
        TemplateInfo info = new TemplateInfo(new JSONObject().put("RATIO", "4:5:400:500")
                .put("PROFILE_TYPE", "Temp_Path").put("TEMP_PATH", "/gone/image.png"));
        Bitmap preview = new TestViewTemplateCanvas(app, 320, 470, job).getTemplateBitmap(info);
        assertEquals(400, preview.getWidth());
        assertEquals(500, preview.getHeight());
        Bitmap saved = new SaveImageCanvas(app, 400, 500).getTemplateBitmap(info, new HashMap<>(), 100);
        assertEquals(400, saved.getWidth());
        assertEquals(500, saved.getHeight());
    }

    @Test
    public void textBackgroundFillsItsBoxWithTheStoredPadding() throws Exception {
        HashMap<Integer, Object> views = new HashMap<>();
        // Black text on a white background (-1 is 0xFFFFFFFF) at full alpha, over a black
        // template.
        views.put(1, new TextInfo(new JSONObject("{TEXT:'AB', FONT_NAME:'default', TEXT_COLOR:-16777216, TEXT_ALPHA:100,"
                + " BG_DRAWABLE:'0', BG_COLOR:-1, BG_ALPHA:255, WIDHT:400, HEIGHT:100, FIELD_ONE:10, FIELD_FOUR:'C'}")));
        Bitmap bitmap = new SaveImageCanvas(app, 400, 100).getTemplateBitmap(template("", "000000"), views, 100);
        // Points 3 px inside two opposite corners, (3, 3) and (396, 96), are white, so the
        // background fills the box nearly to its edges rather than only behind the letters.
        assertEquals(Color.WHITE, bitmap.getPixel(3, 3));
        assertEquals(Color.WHITE, bitmap.getPixel(396, 96));
    }

    /** The height of the rows with white text drawn in a 400 x 100 box on black. */
    private static int textHeight(String text) throws Exception {
        HashMap<Integer, Object> views = new HashMap<>();
        // White text (-1) on a 000000 template, so any bright pixel belongs to the text.
        views.put(1, new TextInfo(new JSONObject("{TEXT:'" + text + "', FONT_NAME:'default', TEXT_COLOR:-1, TEXT_ALPHA:100,"
                + " BG_DRAWABLE:'0', WIDHT:400, HEIGHT:100, FIELD_ONE:1, FIELD_FOUR:'C'}")));
        Bitmap bitmap = new SaveImageCanvas(RuntimeEnvironment.getApplication(), 400, 100)
                .getTemplateBitmap(template("", "000000"), views, 100);
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The low byte is the blue channel; above 128 counts as text against black.
                if ((bitmap.getPixel(x, y) & 0xFF) > 128) {
                    rows++;
                    // Stops at the first bright pixel, so each row is counted once and the result
                    // is at most the bitmap height of 100.
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void longerTextIsFittedSmallerInTheSameBox() throws Exception {
        int shortText = textHeight("AB"), longText = textHeight("ABCDEFGHIJKLMNOP");
        assertTrue(longText > 0);
        // The message shows both heights when the check fails.
        assertTrue(shortText + " > " + longText, shortText > longText);
    }
}
