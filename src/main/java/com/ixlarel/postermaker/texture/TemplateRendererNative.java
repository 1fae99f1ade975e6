package com.ixlarel.postermaker.texture;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer that drives a TemplateSystemNative and feeds it seconds elapsed since the
 * clock was last reset.
 */
public class TemplateRendererNative implements GLSurfaceView.Renderer {
    private TemplateSystemNative templateSystemNative;
    private Context context;
    private int templateId;
    private long globalStartTime;
    private float screenWidth;

    private float screenHeight;

    public TemplateRendererNative(Context context, int templateId, float screenWidth,float screenHeight) {
        this.context = context;
        this.templateId = templateId;

        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The template system is built here, not in the constructor, because GL resources need a
        // live surface; every other method assumes this ran first.
        templateSystemNative = new TemplateSystemNative(context, templateId,
                screenWidth, screenHeight, 0, 0);
        Log.d("MyGLRenderer", "onSurfaceCreated");
        templateSystemNative.onSurfaceCreated();
        globalStartTime = System.nanoTime();
    }

    /**
     *
     * Recreates the template system and restarts the animation clock.
     * */
    public void reloadSystem(){
        // The old system's GL and native resources are released before it is replaced.
        if (templateSystemNative != null) templateSystemNative.destroyTemplateSystem();
        templateSystemNative = new TemplateSystemNative(context, templateId,
                screenWidth, screenHeight, 0, 0);
        Log.d("MyGLRenderer", "onSurfaceCreated");
        templateSystemNative.onSurfaceCreated();
        globalStartTime = System.nanoTime();

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nanoseconds to seconds as a float, e.g. 2,500,000,000 ns gives 2.5.
        final float currentTime = (System.nanoTime() - globalStartTime) / 1000000000.0f;

        templateSystemNative.drawTemplate(currentTime);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("MyGLRenderer", "onSurfaceChanged");
        templateSystemNative.onSurfaceChanged(width, height);
        // A size change restarts the animation from zero, the same as reloadSystem and
        // resetAnimation.
        globalStartTime = System.nanoTime();
    }

    public void onSurfaceDestroyed() {

        Log.d("MyGLRenderer", "on Surface Destroyed");
        // Must run before the surface goes away, while GL resources can still be released.
        templateSystemNative.destroyTemplateSystem();
    }

    public void resetAnimation() {
        globalStartTime = System.nanoTime();
    }


    public float getAnimationTime(){
        return templateSystemNative.getTotalTimeInSec();
    }
}
