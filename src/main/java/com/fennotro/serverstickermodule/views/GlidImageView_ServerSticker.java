/*
 * Shows a sticker image that is loaded off the main thread whenever the view is attached to a
 * window with a source set. An inner AsyncTask shows a looping progress animation and reads the
 * bytes from the first source that applies: a raw resource, a local file or a server. It then
 * passes them through h.b(context), or falls back to a drawable named server_sticker_error. The
 * view and its task share a LoadState: attaching starts a task unless one is running or done, and
 * detaching cancels it and marks it CANCELED.
 */
package com.fennotro.serverstickermodule.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import b.b.a.d_2;
import b.b.a.h;

import com.fennotro.serverstickermodule.Drawables;
import com.fennotro.serverstickermodule.JniUtils;
import com.fennotro.serverstickermodule.a.RemoteStreamLoader;
import com.fennotro.serverstickermodule.m.LoadState;
import com.fennotro.serverstickermodule.n.StickerSource;
import com.fennotro.serverstickermodule.o.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GlidImageView_ServerSticker extends AppCompatImageView {
    StickerSource source;
    /**
     * Replaced by a fresh instance on each attach that starts a load, since an AsyncTask instance
     * can execute only once.
     */
    ServerStickerTask task = new ServerStickerTask();
    /**
     * Goes IDLE to STARTED in onPreExecute, RUNNING on the worker, COMPLETED in onPostExecute, and
     * CANCELED on detach; the worker and detach write it under the view's lock.
     */
    LoadState state = LoadState.IDLE;
    Context context;

    /**
     * Progress padding in pixels; onPreExecute picks fixedPadding or defaultPadding by fixedSize.
     */
    int defaultPadding;
    int fixedPadding;
    boolean fixedSize;

    public GlidImageView_ServerSticker(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (source == null)
            return;
        // IDLE, STARTED and CANCELED all start a new load, so a view detached mid-load reloads
        // from scratch when attached again; RUNNING and COMPLETED leave the view as it is.
        if (state != LoadState.RUNNING && state != LoadState.COMPLETED) {
            task = new ServerStickerTask();
            task.execute(source);
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (source == null)
            return;
        // Under the view's lock, so a worker just starting cannot set RUNNING over CANCELED.
        synchronized (this) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its result is
            // never drawn.
            if (task != null)
                task.cancel(true);
            state = LoadState.CANCELED;
        }
    }


    public GlidImageView_ServerSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public class ServerStickerTask extends AsyncTask<StickerSource, Void, byte[]> {
        byte[] bytes = null;

        public WeakReference<Activity> activityRef;

        AnimationDrawable animation;


        public ServerStickerTask() {
            // Holds the view's context weakly; a non-null context that is not an Activity makes
            // this cast throw ClassCastException.
            activityRef = new WeakReference<>((Activity) context);
        }


        @Override
        protected void onPreExecute() {
            state = LoadState.STARTED;
            super.onPreExecute();
            setImageDrawable(context.getResources().getDrawable(Drawables.progress_anim));
            // The cast requires the progress drawable to be an animation-list, and
            // setOneShot(false) keeps it looping until onPostExecute stops it.
            animation = (AnimationDrawable) GlidImageView_ServerSticker.this.getDrawable();
            animation.setOneShot(false);
            if (fixedSize)
                setPadding(fixedPadding, fixedPadding, fixedPadding, fixedPadding);
            else
                setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            animation.start();
        }

        @Override
        protected byte[] doInBackground(StickerSource... sources) {
            // This runs on the background thread, so the state is written under the view's lock
            // and not once the task is cancelled, else it would overwrite CANCELED.
            synchronized (GlidImageView_ServerSticker.this) {
                if (!isCancelled())
                    state = LoadState.RUNNING;
            }
            bytes = loadBytes(context, sources[0]);
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);

            // Nothing is drawn while the activity is finishing, and state then stays as the worker
            // left it.
            if (!activityRef.get().isFinishing()) {
                if (bytes != null) {
                    d_2 request = h.b(context).a(bytes);
                    request.d();
                    request.a(GlidImageView_ServerSticker.this);
                    animation.stop();
                } else {
                    // The error drawable is looked up by name in the activity's package.
                    d_2 request = h.b(context).a(Integer.valueOf(getResourceId("server_sticker_error")));
                    request.d();
                    request.a(GlidImageView_ServerSticker.this);
                    animation.stop();
                }
                // Pixels; replaces the progress padding once the image or error is shown.
                setPadding(30, 30, 30, 30);
                state = LoadState.COMPLETED;

            }
        }


        /**
         * Takes the first source that applies: a raw resource with the source's name, decrypted
         * natively; an existing file at the path, read whole and passed through
         * encodeBytesArrayJNI; or a download when a server link is set, passed through the same
         * encoding. Returns null when none applies or a step fails.
         */
        byte[] loadBytes(Context context, StickerSource source) {
            byte[] blob = null;

            try {
                String resourceName = source.getResourceName();

                int resourceId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
                if (resourceId != 0) {//if we have it in raw resources
                    blob = JniUtils.decryptResourceJNI(context, source.getResourceName());
                } else if (!source.getFilePath().equals("") && new File(source.getFilePath()).exists()) {//if we have the file in the phone
                    File stickerFile = new File(source.getFilePath());
                    try (FileInputStream stream = new FileInputStream(stickerFile)) {
                        blob = IoUtils.readBytes(stream);
                        blob = JniUtils.encodeBytesArrayJNI(blob);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else if (!source.getServerLink().equals("")) {//if we have server link to get it from
                    // The branch is chosen by getServerLink, but the bytes come from
                    // getDownloadUrl.
                    blob = fetchFromServer(source.getDownloadUrl());
                    if (blob != null)
                        blob = JniUtils.encodeBytesArrayJNI(blob);
                }
            } catch (Error e) {
                e.printStackTrace();
            }

            return blob;

        }


        /**
         * Opens the stream up to twice, reads it whole and closes it, with empty message
         * callbacks. An IOException is printed and gives null, except that one thrown by close
         * after a full read still returns the bytes already read.
         */
        public byte[] fetchFromServer(String link) {
            byte[] result = null;
            try {
                InputStream inputStream = RemoteStreamLoader.openStream(context, link, new RemoteStreamLoader.MessageListener() {
                    @Override
                    public void onMessage(String message) {

                    }
                });
                if (inputStream != null) {
                    // The stream is closed even when readBytes throws; the exception is then only
                    // printed.
                    try {
                        result = IoUtils.readBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } else {
                    // retry once before giving up
                    inputStream = RemoteStreamLoader.openStream(context, link, new RemoteStreamLoader.MessageListener() {
                        @Override
                        public void onMessage(String message) {

                        }
                    });
                    if (inputStream != null) {
                        try {
                            result = IoUtils.readBytes(inputStream);
                        } finally {
                            inputStream.close();
                        }

                    } else {
                        Log.e("GliderImageView", "Stream Is null from server ");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * getIdentifier gives 0 when no drawable has this name.
         */
        public int getResourceId(String name) {
            return activityRef.get().getResources().getIdentifier(name, "drawable", activityRef.get().getPackageName());
        }
    }
}
