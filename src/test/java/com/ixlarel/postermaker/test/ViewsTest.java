/*
 * Builds custom views directly on a plain Activity and checks their typeface and measuring. The
 * header and text views, from both the app and the sticker module, must carry the exact Typeface
 * objects that GlResourceCleaner returns. VideoViewCustom is measured once with a full video size
 * and once with a zero height.
 */
package com.ixlarel.postermaker.test;

import android.app.Activity;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import l2.GlResourceCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fontViewsCarryTheProvidersTypefaces() {
        TextView[] headers = {new HeaderTextview(activity, null),
                new com.fennotro.serverstickermodule.views.HeaderTextview(activity, null)};
        TextView[] texts = {new SimpleFontButton(activity, null),
                new com.fennotro.serverstickermodule.views.SimpleFontButton(activity, null),
                new com.fennotro.serverstickermodule.views.SimpleFontTextview(activity, null)};
        // assertSame needs the identical object, so the provider must return the same instance on
        // each call.
        for (TextView view : headers) assertSame(GlResourceCleaner.getHeaderTypeface(activity), view.getTypeface());
        for (TextView view : texts) assertSame(GlResourceCleaner.getTextTypeface(activity), view.getTypeface());
        // The header face and the text face must differ.
        assertNotEquals(headers[0].getTypeface(), texts[0].getTypeface());
    }

    @Test
    public void videoViewMeasuresToItsVideoSizeOrFallsBack() {
        VideoViewCustom view = new VideoViewCustom(activity, null);
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        view.setVideoDimensions(640, 360);
        view.measure(width, height);
        // With both dimensions set, the view measures 640 x 360 even though the specs allow at
        // most 300 wide and exactly 200 high.
        assertEquals(640, view.getMeasuredWidth());
        assertEquals(360, view.getMeasuredHeight());
        view.setVideoDimensions(640, 0);
        view.measure(width, height);
        // A zero height makes it fall back to the specs, 300 from AT_MOST and 200 from EXACTLY;
        // comparing the AndState values also shows that no too-small state bit is set.
        assertEquals(300, view.getMeasuredWidthAndState());
        assertEquals(200, view.getMeasuredHeightAndState());
    }
}
