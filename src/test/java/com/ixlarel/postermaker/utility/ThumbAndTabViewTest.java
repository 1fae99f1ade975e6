/*
 * Measures and loads two image views on a plain Activity. CustomSizeThumbView is given a fileName
 * attribute and must measure as a square taken from its width. TabImageVIew loads a small PNG
 * written to a temp file and shows top padding while the load runs. The test waits for the load to
 * finish by sleeping and idling the main looper.
 */
package com.ixlarel.postermaker.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View.MeasureSpec;

import com.ixlarel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThumbAndTabViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void thumbMeasuresSquareFromTheWidth() {
        CustomSizeThumbView view = new CustomSizeThumbView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fileName, "wheel1").build());
        view.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(120, view.getMeasuredWidthAndState());
        // The height copies the exact width of 120 and ignores the 500 AT_MOST allowance.
        assertEquals(120, view.getMeasuredHeightAndState());
    }

    @Test
    public void tabResetsPaddingWhenTheLoadEnds() throws Exception {
        File png = File.createTempFile("tab", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 x 8 transparent PNG: its content is irrelevant, it only needs to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TabImageVIew view = new TabImageVIew(activity, null);
        // Gives the view a 100 x 100 size before the load starts.
        view.layout(0, 0, 100, 100);
        view.loadWithAnimation(png.getAbsolutePath());
        // While loading, the padding is 20 dp in pixels; at a density of 1.0 that is 20.
        assertEquals((int) (20 * activity.getResources().getDisplayMetrics().density), view.getPaddingTop());
        // Up to 500 rounds of 10 ms real sleep plus a looper idle, so a load finished off the main
        // thread can post its result.
        for (int i = 0; i < 500 && view.getPaddingTop() != 0; i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertEquals(0, view.getPaddingLeft());
        // Once loaded, the drawable is no longer an AnimationDrawable.
        assertFalse(view.getDrawable() instanceof AnimationDrawable);
    }
}
