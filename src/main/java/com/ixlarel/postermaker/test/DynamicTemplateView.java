/*
 * Image view that renders a TemplateInfo into a bitmap on an AsyncTask and shows it, tracking
 * progress in loadState. setTemplate stores the template and editor size and starts rendering if
 * the view is attached; otherwise rendering starts on attach, with padding of one eighth of the
 * size while loading. Detaching cancels the task. A later attach renders again, because the state
 * is then neither running nor complete.
 */
package com.ixlarel.postermaker.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlarel.postermaker.create.TemplateInfo;

import com.ixlarel.postermaker.R;

import r2.ErrorLogger;

public class DynamicTemplateView extends AppCompatImageView {
    private TemplateInfo template = null;
    private ViewAsyncState loadState = ViewAsyncState.INITIALIZED;
    private TemplateLoadTask loadTask = new TemplateLoadTask();
    private Context context;
    private int templateSize;
    private int templateHeight;
    AnimationDrawable animation;

    public DynamicTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /** The template to draw, for an editor area of size x height; an attached view draws it (again) at once. */
    public void setTemplate(TemplateInfo template, int size, int height) {
        this.template = template;
        templateSize = size;
        templateHeight = height;
        // An AsyncTask can run only once, so each start creates a new task. The old one is
        // cancelled first so it cannot deliver a stale bitmap, since a cancelled AsyncTask skips
        // onPostExecute.
        loadTask.cancel(true);
        loadState = ViewAsyncState.INITIALIZED;
        if (isAttachedToWindow()) {
            loadTask = new TemplateLoadTask();
            loadTask.execute();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (template == null) {
            return;
        }

        if (loadState != ViewAsyncState.ISRUNNING && loadState != ViewAsyncState.COMPLETE) {
            loadTask = new TemplateLoadTask();
            loadTask.execute();
            // For example, a size of 400 gives 50 px of padding on each side until applyBitmap
            // clears it.
            int margin = templateSize / 8;
            setPadding(margin, margin, margin, margin);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (template == null) {
            return;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            // onCancelled is also called directly so the state changes at once; it is then
            // overwritten with CANCELLED.
            loadTask.onCancelled();
        }

        loadState = ViewAsyncState.CANCELLED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so such a frame is skipped.
        if (getDrawable() instanceof BitmapDrawable) {
            if (((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
                return;
            }
        }

        super.onDraw(canvas);
    }

    class TemplateLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            return renderTemplate(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyBitmap(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadState = ViewAsyncState.DETACHEDFROMWINDOW;
        }

        protected Bitmap renderTemplate(Void... voids) {
            // Runs on the background thread. Any exception or OutOfMemoryError is logged and the
            // placeholder drawable is returned instead, so the view always receives a bitmap.
            loadState = ViewAsyncState.ISRUNNING;
            try {
                TestViewTemplateCanvas builder = new TestViewTemplateCanvas(context, templateSize, templateHeight, this);
                return builder.getTemplateBitmap(template);
            } catch (Exception | OutOfMemoryError ex) {
                new ErrorLogger().log(ex, "Exception | OutOfMemoryError");
                ex.printStackTrace();
            }
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.template_placeholder);
        }

        protected void applyBitmap(Bitmap bitmap) {
            // Runs on the UI thread: shows the bitmap, drops the loading padding and marks the
            // load complete.
            super.onPostExecute(bitmap);
            setImageBitmap(bitmap);
            setPadding(0, 0, 0, 0);
            loadState = ViewAsyncState.COMPLETE;
            if (animation != null) animation.stop();
        }

    }
}
