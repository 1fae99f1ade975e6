// Stand-in for the app's OpenGL preview view (a TextureView whose EGL thread draws the native
// template scene). Nothing draws GL here: it is a plain View (a TextureView draws nothing without
// hardware acceleration) that fills its frame with one colour and reports its surface and renderer
// state as the real view does: the surface exists once the view is attached, the scene is "built"
// when initRenderer has been called on a surface, and then the animation starts.
package com.ixlarel.postermaker.texture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class GLTextureView extends View {

    public interface TextureAnimListener {
        void onAnimationFinished();

        void onAnimationRestart();

        void onSurfaceDestroyed();

        void onSurfaceReset();

        void onProgress(int progress);
    }

    /** Reports a text when the scene cannot be built; the stand-in always builds it. */
    public interface TemplateLoadListener {
        void onLoaded(String imagePath);
    }

    private TextureAnimListener animListener;
    private boolean surfaceReady, surfaceLost, rendererReady, initPending, paused;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextureAnimListener(TextureAnimListener listener) {
        animListener = listener;
    }

    public void setListener(TemplateLoadListener listener) {
    }

    public void initRenderer(int templateId, int animationType, float width, float height, boolean removeWatermark) {
        rendererReady = false;
        initPending = true;
        if (surfaceReady) post(this::buildScene);
    }

    public void setAnimationType(int animationType) {
    }

    public void setFps(int fps) {
    }

    public void setOpaque(boolean opaque) {
    }

    public boolean getSurfaceReady() {
        return surfaceReady;
    }

    public boolean isRendererReady() {
        return rendererReady;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void restartAnimation() {
        paused = false;
        if (rendererReady && animListener != null) animListener.onAnimationRestart();
    }

    private void buildScene() {
        if (!initPending || !surfaceReady) return;
        initPending = false;
        if (animListener != null) animListener.onProgress(100);
        rendererReady = true;
        restartAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceReady = true;
        if (surfaceLost && animListener != null) {
            surfaceLost = false;
            animListener.onSurfaceReset();
        }
        post(this::buildScene);
    }

    @Override
    protected void onDetachedFromWindow() {
        surfaceReady = false;
        surfaceLost = true;
        rendererReady = false;
        if (animListener != null) animListener.onSurfaceDestroyed();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF3F51B5);
    }
}
