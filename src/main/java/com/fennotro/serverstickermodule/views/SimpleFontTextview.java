package com.fennotro.serverstickermodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import l2.GlResourceCleaner;

/**
 * TextView that applies the simple typeface from GlResourceCleaner when it is created.
 */
public class SimpleFontTextview extends TextView {
    public SimpleFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GlResourceCleaner.getSimpleTypeface(context));
    }
}
