package com.fennotro.serverstickermodule.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

import utils.FontProvider;

/**
 * Button that applies the simple typeface from FontProvider on creation.
 */
public class SimpleFontButton extends Button {
    public SimpleFontButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = FontProvider.getSimpleTypeface(context);
        setTypeface(tf);
    }
}
