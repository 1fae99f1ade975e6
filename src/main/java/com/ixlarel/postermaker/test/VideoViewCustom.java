/*
 * Video view whose size can be fixed with setVideoDimensions. onMeasure uses those values only
 * when both are non-zero; otherwise it takes the sizes from the parent's measure specs, whatever
 * their mode. For example, after setVideoDimensions(640, 360) the view measures 640 by 360
 * whatever the layout offers, while setVideoDimensions(0, 360) falls back to the specs.
 */
package com.ixlarel.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {
    private int videoWidth=0;
    private int videoHeight=0;
    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoDimensions(int width, int height){
        videoHeight=height;
        videoWidth=width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth != 0 && videoHeight != 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        }

    }

    @Override
    public void setMediaController(MediaController controller) {
        super.setMediaController(controller);
    }
}
