package com.ixlarel.postermaker.test;

import android.graphics.Bitmap;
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
    private static TemplateInfo template(String ratio, String color) throws Exception {
        return new TemplateInfo(new JSONObject().put("RATIO", ratio).put("PROFILE_TYPE", "Color").put("TEMP_COLOR", color));
    }

    @Test
    public void colorTemplateIsDrawnAtItsSizeInItsColour() throws Exception {
        AsyncTask<Void, Void, Void> job = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        };
        Bitmap bitmap = new TestViewTemplateCanvas(RuntimeEnvironment.getApplication(), 320, 470, job)
                .getTemplateBitmap(template("4:5:400:500", "FF8800"));
        assertEquals(400, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        assertEquals(0xFFFF8800, bitmap.getPixel(200, 250));
    }

    /** The height of the rows with white text drawn in a 400 x 100 box on black. */
    private static int textHeight(String text) throws Exception {
        HashMap<Integer, Object> views = new HashMap<>();
        views.put(1, new TextInfo(new JSONObject("{TEXT:'" + text + "', FONT_NAME:'default', TEXT_COLOR:-1, TEXT_ALPHA:100,"
                + " BG_DRAWABLE:'0', WIDHT:400, HEIGHT:100, FIELD_ONE:1, FIELD_FOUR:'C'}")));
        Bitmap bitmap = new SaveImageCanvas(RuntimeEnvironment.getApplication(), 400, 100)
                .getTemplateBitmap(template("", "000000"), views, 100);
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) & 0xFF) > 128) {
                    rows++;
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
        assertTrue(shortText + " > " + longText, shortText > longText);
    }
}
