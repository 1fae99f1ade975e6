/*
 * Shows a sticker loaded off the main thread once bind has supplied a source and the view is
 * attached, and reports the outcome to a ResultListener. An inner AsyncTask shows a looping
 * progress animation with padding derived from the screen width. It reads the bytes from a raw
 * resource, a local file or a server, then passes them through h.b(context), or clears the image
 * on failure. Messages from the stream loader are kept in lastErrorMessage and sent to the
 * listener as the failure reason. View and task share a LoadState: attaching starts a task unless
 * one is running or done, and detaching cancels it.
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
import com.fennotro.serverstickermodule.Strings;
import com.fennotro.serverstickermodule.a.RemoteStreamLoader;
import com.fennotro.serverstickermodule.m.LoadState;
import com.fennotro.serverstickermodule.n.StickerSource;
import com.fennotro.serverstickermodule.o.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GlidImageView_ServerSticker_new extends AppCompatImageView {
    StickerSource source;
    ServerStickerNewTask task = new ServerStickerNewTask();
    LoadState state = LoadState.IDLE;
    Context context;

    boolean fixedSize;
    ResultListener listener;
    public String message=null;
    /**
     * Emptied as each load starts, and set when the loader reports a non-empty message.
     * onPostExecute falls back to Strings.unknown_error while it is empty.
     */
    String lastErrorMessage="";
    public GlidImageView_ServerSticker_new(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Starts nothing itself: onAttachedToWindow loads only when source is set, so a view bound
     * after it is attached loads on its next attach.
     */
    public void bind(StickerSource source, Context context,boolean fixedSize,ResultListener listener){
        this.source=source;
        this.context=context;
        this.fixedSize=fixedSize;
        this.listener=listener;

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (source == null)
            return;
        // IDLE, STARTED and CANCELED all start a new load, so a view detached mid-load reloads
        // from scratch; RUNNING and COMPLETED are left alone.
        if (state != LoadState.RUNNING && state != LoadState.COMPLETED) {
            task = new ServerStickerNewTask();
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
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is
            // drawn and the listener is not called.
            if (task != null)
                task.cancel(true);
            state = LoadState.CANCELED;
        }
    }


    public GlidImageView_ServerSticker_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public class ServerStickerNewTask extends AsyncTask<StickerSource, Void, byte[]> {
        byte[] bytes = null;

        WeakReference<Activity> activityRef;

        AnimationDrawable animation;



        public ServerStickerNewTask() {
            // Holds the context weakly; a non-null context that is not an Activity makes this cast
            // throw ClassCastException.
            activityRef = new WeakReference<>((Activity) context);
        }


        @Override
        protected void onPreExecute() {
            state = LoadState.STARTED;
            super.onPreExecute();
            setImageDrawable(context.getResources().getDrawable(Drawables.progress_anim));
            // The cast requires the progress drawable to be an animation-list; setOneShot(false)
            // keeps it looping until onPostExecute stops it.
            animation = (AnimationDrawable) GlidImageView_ServerSticker_new.this.getDrawable();
            animation.setOneShot(false);
            // With a screen width of 1080, fixed size gives an offset of 1080/4/3 = 90 and padding
            // 270 - 90 = 180. Otherwise it gives 1080/8/3 = 45 and padding 135 - 45 = 90, two
            // thirds of an eighth of the width.
            if (fixedSize) {
                float offset = IoUtils.getScreenWidth() / 4 / 3;
                int padding = (int)((IoUtils.getScreenWidth()/4)-offset);
                setPadding(padding, padding, padding, padding);
            }else{
                float offset = IoUtils.getScreenWidth() / 8 / 3;
                int padding = (int)((IoUtils.getScreenWidth()/8)-offset);
                setPadding(padding, padding, padding, padding);
            }

            animation.start();
        }

        @Override
        protected byte[] doInBackground(StickerSource... sources) {
            // The state is written under the view's lock and skipped once cancelled, so it cannot
            // overwrite the CANCELED set on detach.
            synchronized (GlidImageView_ServerSticker_new.this) {
                if (!isCancelled())
                    state = LoadState.RUNNING;
            }
            // Cleared before each load so that a message from an earlier load is not reported for
            // this one.
            lastErrorMessage = "";
            bytes = loadBytes(context, sources[0]);
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);

            // With the activity finishing, nothing is drawn, the listener is not called, and state
            // stays as the worker left it.
            if (!activityRef.get().isFinishing()) {
                if (bytes != null) {
                    d_2 request = h.b(context).a(bytes);
                    request.d();
                    request.a(GlidImageView_ServerSticker_new.this);
                    animation.stop();
                    // Success is reported with an empty message.
                    if(listener!=null)
                        listener.onResult(true,"");
                } else {
                    // Removes the progress drawable, leaving the view empty before the failure is
                    // reported.
                    GlidImageView_ServerSticker_new.this.setImageDrawable(null);
                    animation.stop();
                    if(lastErrorMessage.equals("")){
                        if(listener!=null)
                            listener.onResult(false,context.getString(Strings.unknown_error));
                    }else{
                        if(listener!=null)
                            listener.onResult(false,lastErrorMessage);
                    }
                }
                // Pixels; replaces the screen-width padding of the progress animation.
                setPadding(30, 30, 30, 30);
                state = LoadState.COMPLETED;

            }
        }


        /**
         * Takes the first source that applies: a raw resource with the source's name, decrypted
         * natively; an existing file at the path, read whole and passed through
         * encodeBytesArrayJNI; or a download when a server link is set, passed through the same
         * encoding. Returns null when none applies or the read fails.
         */
        byte[] loadBytes(Context context, StickerSource source) {
            byte[] blob = null;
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


            return blob;

        }


        /**
         * Opens the stream up to twice, reads it whole and closes it. An IOException is printed
         * and gives null, except that one thrown by close after a full read still returns the
         * bytes already read.
         */
        public byte[] fetchFromServer(String link) {
            byte[] result = null;

            try {
                InputStream inputStream = RemoteStreamLoader.openStream(context, link, new RemoteStreamLoader.MessageListener() {
                    @Override
                    public void onMessage(String message) {
                        // Only non-empty messages are kept, and a later one overwrites an earlier
                        // one, including across the retry.
                        if(!message.equals(""))
                            lastErrorMessage=message;
                    }
                });
                if (inputStream != null) {
                    try {
                        result= IoUtils.readBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } else {
                    // retry once before giving up
                    inputStream = RemoteStreamLoader.openStream(context, link, new RemoteStreamLoader.MessageListener() {
                        @Override
                        public void onMessage(String message) {
                            if(!message.equals(""))
                                lastErrorMessage=message;
                        }
                    });
                    if (inputStream != null) {
                        try {
                            result= IoUtils.readBytes(inputStream);
                        } finally {
                            inputStream.close();
                        }

                    } else {
                        Log.e("GliderImageView", "Stream Is null from server ");
                    }
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    /**
     * Called on the main thread from onPostExecute once for each load that completes while the
     * activity is not finishing.
     */
    public interface ResultListener{
        void onResult(boolean isSuccess,String message);
    }
}
