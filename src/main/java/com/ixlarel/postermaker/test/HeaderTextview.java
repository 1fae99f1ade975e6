/*
 * Text view that applies GlResourceCleaner's header typeface in its layout-inflation constructor,
 * so each instance uses that font.
 */
package com.ixlarel.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import l2.GlResourceCleaner;

public class HeaderTextview extends TextView {

    public HeaderTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GlResourceCleaner.getHeaderTypeface(context));
    }
}
