package com.fennotro.serverstickermodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

import l2.GlResourceCleaner;

/**
 * Button that applies the simple typeface from GlResourceCleaner on creation.
 */
public class SimpleFontButton extends Button {
    public SimpleFontButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GlResourceCleaner.getSimpleTypeface(context));
    }
}
