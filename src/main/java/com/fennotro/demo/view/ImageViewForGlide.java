package com.fennotro.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that will not draw a bitmap that has already been recycled.
 */
public class ImageViewForGlide extends AppCompatImageView{
    public ImageViewForGlide(Context context) {
        super(context);
    }

    public ImageViewForGlide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewForGlide(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            // Drawing a recycled bitmap throws at draw time, so the frame is skipped; other
            // drawables draw as usual.
            if (bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
