/*
 * A FrameLayout that caps its own measured height. The constructor first reads a height ratio and
 * an optional max height from XML attributes, then clamps maxHeight to the ratio times the screen
 * height. readAttributes has to run before clampMaxHeight, because the clamp reads both fields.
 * onMeasure then rewrites the incoming height spec so the superclass never measures taller than
 * that cap.
 */
package com.fennotro.audioeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixlarel.postermaker.R;

public class MaxHeightLayout extends FrameLayout {

    /**
     * Fraction of the screen height used as the upper bound; it stays 0.6 when the attribute is
     * absent.
     */
    private float heightRatio = 0.6f;
    /**
     * Cap in pixels; zero means no attribute was given, so the ratio alone decides the cap.
     */
    private float maxHeight = 0;

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        clampMaxHeight();
    }

    @SuppressWarnings("deprecation")
    private int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Example on a 2000 px screen with ratio 0.6: a maxHeight of 0 becomes 1200, 1500 is lowered
     * to 1200, and 800 stays 800.
     */
    private void clampMaxHeight() {
        if (maxHeight <= 0) {
            maxHeight = heightRatio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, heightRatio * getScreenHeight(getContext()));
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
            // Only attributes present in the set are visited through getIndexCount, so absent ones
            // keep the field defaults; recycle must come after the last read.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLayout);
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.MaxHeightLayout_heightRatio) {
                    heightRatio = a.getFloat(attr, 0.6f);
                } else if (attr == R.styleable.MaxHeightLayout_maxHeight) {
                    maxHeight = a.getDimension(attr, 0);
                }
            }
            a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == View.MeasureSpec.EXACTLY) {
            // EXACTLY and AT_MOST clamp the same way and keep their mode, so an EXACTLY parent
            // still gets an exact, but capped, height.
            heightSize = heightSize <= maxHeight ? heightSize : (int) maxHeight;
        }
        if (heightMode == View.MeasureSpec.AT_MOST) {
            heightSize = heightSize <= maxHeight ? heightSize : (int) maxHeight;
        }
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            // An UNSPECIFIED spec (as from a scrolling parent) ignores its size, so it becomes
            // AT_MOST the cap.
            heightSize = (int) maxHeight;
            heightMode = View.MeasureSpec.AT_MOST;
        }

        // Mode is kept for EXACTLY and AT_MOST; only UNSPECIFIED was changed to AT_MOST above.
        int maxHeightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthMeasureSpec, maxHeightSpec);
    }
}
