/*
 * Shows a drawable resource, named by the fileName XML attribute, as the background of a view that
 * is always square. The constructor reads the attribute and passes the name to
 * loadBackgroundFromResource. That method resolves the name to a resource id and has Glide load it
 * asynchronously, then sets the result as the background, not as the image drawable. Any Error or
 * Exception during setup is printed and handed to ErrorLogger, so inflation does not fail.
 */
package com.ixlarel.postermaker.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixlarel.postermaker.R;

import r2.ErrorLogger;

public class CustomSizeThumbView extends ImageView {
    public CustomSizeThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSizeThumbView);
            String fileName = a.getString(R.styleable.CustomSizeThumbView_fileName);
            // The name has been read, so the attribute array is released before the load, which
            // may throw.
            a.recycle();
            loadBackgroundFromResource(context, fileName);
        } catch (Error | Exception exception) {
            exception.printStackTrace();
            new ErrorLogger().logError(exception, "OutOfMemoryError | IllegalArgumentException");
        }

    }

    private void loadBackgroundFromResource(Context context, String fileName) {
        // The id is looked up by name among this app's package drawables; getIdentifier returns 0
        // when no drawable has that name.
        int resId = getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        Glide.with(context).load(resId).into(new CustomTarget<Drawable>() {
            public void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
                // The loaded drawable becomes the background, so it is stretched to the view's
                // bounds rather than scaled as an image source would be.
                setBackground(drawable);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                setDrawable(resource, transition);
            }

            // Nothing is cleared here, so the last background stays on the view when Glide
            // releases the load.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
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
        // Both dimensions come from the width spec, so the view is square: a 300px-wide spec gives
        // 300x300 whatever the height spec says.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
    }
}
