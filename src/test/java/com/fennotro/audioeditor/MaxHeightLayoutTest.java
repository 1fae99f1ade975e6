/*
 * Robolectric tests that measure a MaxHeightLayout built with heightRatio 0.5, a given maxHeight
 * and one match-parent child. They check that its height is capped at half the screen's height or
 * at maxHeight, whichever is smaller, under EXACTLY, AT_MOST and UNSPECIFIED height specs.
 */
package com.fennotro.audioeditor;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private MaxHeightLayout layout(String maxHeight) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.ixlarel.postermaker.R.attr.heightRatio, "0.5")
                .addAttribute(com.ixlarel.postermaker.R.attr.maxHeight, maxHeight)
                .build();
        MaxHeightLayout layout = new MaxHeightLayout(activity, attrs);
        layout.addView(new View(activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    private int measuredHeight(MaxHeightLayout layout, int mode, int size) {
        // The width is always exactly 100 px; only the height spec varies.
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, mode));
        return layout.getMeasuredHeight();
    }

    @Test
    public void capsExactlyAndAtMostAtRatioOfScreenHeight() {
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();
        // A maxHeight this large never wins, so the ratio sets the cap. On an 800 px screen, specs
        // of 1600 give 400, while an exact 10 stays 10 because it is under the cap.
        MaxHeightLayout layout = layout("100000px");
        assertEquals(screen / 2, measuredHeight(layout, MeasureSpec.EXACTLY, screen * 2));
        assertEquals(screen / 2, measuredHeight(layout, MeasureSpec.AT_MOST, screen * 2));
        assertEquals(10, measuredHeight(layout, MeasureSpec.EXACTLY, 10));
    }

    @Test
    public void capsUnspecifiedAsFromAScrollingParent() {
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();
        MaxHeightLayout layout = layout("100000px");
        // The child asks for twice the screen's height, yet even under an unspecified spec the
        // layout is held to half the screen.
        layout.getChildAt(0).getLayoutParams().height = screen * 2;
        assertEquals(screen / 2, measuredHeight(layout, MeasureSpec.UNSPECIFIED, 0));
    }

    @Test
    public void capsAtMaxHeightWhenSmallerThanRatio() {
        // When 40 px is under half the screen's height, maxHeight sets the cap in both modes.
        MaxHeightLayout layout = layout("40px");
        assertEquals(40, measuredHeight(layout, MeasureSpec.EXACTLY, 500));
        assertEquals(40, measuredHeight(layout, MeasureSpec.AT_MOST, 500));
    }
}
