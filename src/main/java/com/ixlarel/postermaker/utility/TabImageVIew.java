/*
 * Loads an image from a URL into a view while a looping eight-frame wheel animation shows as
 * Glide's placeholder. loadWithAnimation builds and starts the animation, adds padding so the
 * wheel sits inset, then starts the Glide request. The request's listener stops the animation and
 * removes the padding whether the load succeeds or fails. Both listener callbacks return false, so
 * Glide still puts the result or error drawable on the view itself.
 */
package com.ixlarel.postermaker.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.ixlarel.postermaker.R;

import r2.DisplayUtils;
import r2.ErrorLogger;

public class TabImageVIew extends ImageView {
    Context context;
    /**
     * Pixel inset applied on all four sides only while the placeholder runs, computed once from
     * 20dp by DisplayUtils.dpToPx.
     */
    int padding;

    public TabImageVIew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        padding = (int) DisplayUtils.dpToPx(context, 20.0F);
    }


    public void loadWithAnimation(String url) {
        final AnimationDrawable animation = new AnimationDrawable();

        // Each frame shows for 60ms, so one turn of all eight frames takes 480ms. If a frame fails
        // to load, the error is logged and the animation keeps only the frames added before it.
        try {
            Resources res = context.getResources();
            animation.addFrame(res.getDrawable(R.drawable.wheel1), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel2), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel3), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel4), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel5), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel6), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel7), 60);
            animation.addFrame(res.getDrawable(R.drawable.wheel8), 60);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorLogger().logError(e, "Exception | Error");
        }

        animation.start();
        // Setting one-shot to false makes the wheel restart after the last frame instead of
        // stopping there.
        animation.setOneShot(false);

        // The padding is set before the request so the placeholder appears inset; the listener
        // clears it so the loaded image fills the view.
        setPadding(padding, padding, padding, padding);

        Glide.with(context).load(url).placeholder(animation).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                animation.stop();
                setPadding(0, 0, 0, 0);
                return false;
            }

            // Success path helper: stops the wheel and removes the padding, the same steps as the
            // failure callback.
            public boolean finishLoading(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                animation.stop();
                setPadding(0, 0, 0, 0);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return finishLoading(resource, model, target, dataSource, isFirstResource);
            }
        }).into(this);
    }

}
