/*
 * Button that applies GlResourceCleaner's button typeface in its layout-inflation constructor, so
 * each instance uses that font.
 */
package com.ixlarel.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

import l2.GlResourceCleaner;

public class SimpleFontButton extends Button {
    public SimpleFontButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GlResourceCleaner.getButtonTypeface(context));
    }
}
