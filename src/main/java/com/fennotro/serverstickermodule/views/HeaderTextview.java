package com.fennotro.serverstickermodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import l2.GlResourceCleaner;

/**
 * TextView that applies the header typeface from GlResourceCleaner on creation.
 */
public class HeaderTextview extends TextView {
    public HeaderTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GlResourceCleaner.getHeaderTypeface(context));
    }
}
