package com.ixlarel.postermaker.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import k1.g_2;

import l1.b_2;

import resources.ThumbStyleable;

import utils.ErrorLogger;

public class CustomSizeThumbView extends ImageView {
    public CustomSizeThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any failure, out-of-memory included, is logged and the view is left without a
        // background.
        try {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, ThumbStyleable.ATTRS);
            loadBackgroundFromResource(context, a.getString(ThumbStyleable.ATTR_NAME));
            // The name has already been read, so the attribute array is released here before the
            // load finishes.
            a.recycle();
        } catch (Error | Exception exception) {
            exception.printStackTrace();
            new ErrorLogger().logError(exception, "OutOfMemoryError | IllegalArgumentException");
        }

    }

    private void loadBackgroundFromResource(Context context, String mFileName) {
        // The drawable is looked up by the name given in the layout attribute, within this app's
        // package.
        int resId = getResources().getIdentifier(mFileName, "drawable", context.getPackageName());
        com.bumptech.glide.b_2.u(context).s(resId).u0(new g_2() {
            public void setDrawable(Drawable drawable, b_2 transition) {
                setBackground(drawable);
            }

            @Override
            public void g(Object resource, b_2 transition) {
                setDrawable((Drawable) resource, transition);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap would crash, so skip it
        if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both measured dimensions take the width value, so the height always follows the width.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
