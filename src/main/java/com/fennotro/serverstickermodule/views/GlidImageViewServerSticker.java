/*
 * Shows a sticker image that loads in the background whenever the view is attached to a window.
 * setSticker only stores the data, callback and layout flag, onAttachedToWindow starts a fresh
 * DownloadTask, and onDetachedFromWindow cancels it. The task plays a looping loading animation
 * and gets the bytes from a raw resource, a local file, the app's private files or a download. It
 * then hands them to Glide and reports through StickerCallback. loadState is shared between the UI
 * thread and the worker and decides whether a reattach starts another load, and errorMessage
 * carries a download error to the failure callback.
 */
package com.fennotro.serverstickermodule.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fennotro.serverstickermodule.JniUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import model.StickerData;
import network.StickerDownloader;
import resources.Drawables;
import resources.Strings;
import status.TaskState;
import tasks.SaveThumbThread;
import utils.CommonUtils;
import utils.ErrorLogger;

public class GlidImageViewServerSticker extends AppCompatImageView {

    public String stickerKey = null;
    /**
     * Replaced by setSticker, and used for resources, Glide and the Activity reference each task
     * takes when it is created.
     */
    Context context;
    /**
     * The instance made in the constructor is never executed, because onAttachedToWindow replaces
     * it before starting one.
     */
    DownloadTask loadTask;
    StickerData stickerData;
    boolean compact;
    StickerCallback listener;
    /**
     * Moves IDLE to STARTED (onPreExecute), to RUNNING (worker), to COMPLETED (showResult), or to
     * CANCELED on detach.
     */
    TaskState loadState = TaskState.IDLE;
    /**
     * Reset at the start of each fetch, set by the download error listener, and read by
     * showResult.
     */
    String errorMessage;

    public interface StickerCallback {
        /**
         * status is true with an empty error on success, and false with a message on failure.
         */
        void onComplete(boolean status, String error);
    }

    public GlidImageViewServerSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTask = new DownloadTask();
        errorMessage = "";
        this.context = context;
    }

    /**
     * Loading does not start here but on the next attach, so call this before the view is
     * attached.
     */
    public void setSticker(StickerData data, Context context, boolean compact, StickerCallback listener) {
        this.stickerData = data;
        this.context = context;
        this.compact = compact;
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (stickerData == null) {
            return;
        }

        // IDLE, STARTED and CANCELED fall through, so a view reattached after a cancel loads
        // again.
        if (loadState == TaskState.RUNNING || loadState == TaskState.COMPLETED) {
            return;
        }

        // A new instance each time, since an AsyncTask can be executed only once.
        loadTask = new DownloadTask();
        loadTask.execute(stickerData);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (stickerData == null) {
            return;
        }

        // Under the view's lock, so a worker just starting cannot set RUNNING over CANCELED.
        synchronized (this) {
            if (loadTask != null) {
                // A cancelled AsyncTask skips onPostExecute, so neither the callback nor COMPLETED
                // is reached for this load.
                loadTask.cancel(true);
            }

            loadState = TaskState.CANCELED;
        }
    }

    public class DownloadTask extends AsyncTask<StickerData, AnimationDrawable, byte[]> {

        byte[] imageBytes = null;

        AnimationDrawable loadingAnimation;

        /**
         * The cast needs the view's context at task construction to be an Activity, and showResult
         * reads it to skip finishing screens.
         */
        WeakReference activityRef = new WeakReference<>((Activity) context);

        @Override
        protected void onPreExecute() {
            loadState = TaskState.STARTED;
            super.onPreExecute();
            try {
                // The loading drawable is read back through getDrawable so the same
                // AnimationDrawable can be started here and stopped in showResult.
                setImageDrawable(context.getResources().getDrawable(Drawables.loadingAnimation));
                loadingAnimation = (AnimationDrawable) GlidImageViewServerSticker.this.getDrawable();
                loadingAnimation.setOneShot(false);

                // With a 1080 screen width, compact gives 270 - 90 = 180 padding per side, and the
                // other case gives 135 - 45 = 90.
                if (compact) {
                    float offset = CommonUtils.getScreenWidth() / 4 / 3;
                    int padding = (int) (CommonUtils.getScreenWidth() / 4 - offset);
                    GlidImageViewServerSticker.this.setPadding(padding, padding, padding, padding);
                } else {
                    float offset = CommonUtils.getScreenWidth() / 8 / 3;
                    int padding = (int) (CommonUtils.getScreenWidth() / 8 - offset);
                    GlidImageViewServerSticker.this.setPadding(padding, padding, padding, padding);
                }

                loadingAnimation.start();
            } catch (Error error) {
                error.printStackTrace();
                ErrorLogger.log(error, "Error");
            }

        }

        @Override
        protected byte[] doInBackground(StickerData... stickers) {
            return fetchSticker(stickers);
        }

        protected byte[] fetchSticker(StickerData... stickers) {
            // RUNNING is set on the background thread unless the task was cancelled first, so a
            // reattach from then on no longer starts a second task.
            synchronized (GlidImageViewServerSticker.this) {
                if (!isCancelled()) {
                    loadState = TaskState.RUNNING;
                }
            }
            // Clears any message left by an earlier run of this view before the new fetch.
            errorMessage = "";
            // Only the first sticker passed to execute is loaded.
            imageBytes = loadSticker(context, stickers[0]);
            return imageBytes;
        }


        // Bundled raw resource first, then a file on disk, then the local cache or the server.
        byte[] loadSticker(Context context, StickerData sticker) {
            byte[] image = null;
            try {
                // getIdentifier returns 0 when no raw resource has the sticker's name, which moves
                // the lookup on to the file path.
                int resID = context.getResources().getIdentifier(sticker.getName(), "raw", context.getPackageName());
                if (resID != 0) {
                    // Bundled stickers go through decryptResourceJNI, while file, cached and
                    // downloaded bytes go through encodeBytesArrayJNI.
                    image = JniUtils.decryptResourceJNI(context, sticker.getName());
                } else if (!sticker.getLocalPath().equals("") && new File(sticker.getLocalPath()).exists()) {
                    File stickerFile = new File(sticker.getLocalPath());
                    try (FileInputStream inputStream = new FileInputStream(stickerFile)) {
                        image = CommonUtils.readBytes(inputStream);
                        image = JniUtils.encodeBytesArrayJNI(image);

                        // An empty array is only logged and is still returned, and showResult
                        // treats any non-null result as success.
                        if (image.length == 0) {
                            Log.i("RK SaveThumb", "Downloaded Image is gone" + stickerFile);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "IOException");
                    }

                } else if (!sticker.getServerPath().equals("")) {
                    // A download happens only when this returns null or an empty array.
                    image = readCachedFile(sticker.getName());
                    if (image == null || image.length == 0) {
                        image = fetchRemote(sticker.getDownloadUrl());
                        if (image != null) {
                            // The save thread gets the downloaded array before it is passed to
                            // encodeBytesArrayJNI, and it runs alongside the rest of this load.
                            SaveThumbThread saveThumb = new SaveThumbThread(sticker.getName(), sticker.getName(), image, context);
                            saveThumb.start();
                        }
                    }

                    if (image != null) {
                        image = JniUtils.encodeBytesArrayJNI(image);
                    }
                }
            } catch (Error error) {
                error.printStackTrace();
                ErrorLogger.log(error, "Error");
            }

            return image;
        }

        /**
         * Returns null when no file with this name exists in getFilesDir or when reading fails.
         */
        private byte[] readCachedFile(String mKey) {
            byte[] imageByte = null;
            try {
                File file = new File(context.getFilesDir(), mKey);
                if (file.exists()) {
                    FileInputStream fis = context.openFileInput(mKey);
                    imageByte = CommonUtils.readBytes(fis);
                    Log.i("RK SaveThumb", "Got File from Local " + mKey + "size" + imageByte.length);
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ErrorLogger.log(e, "FileNotFoundException");
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e, "IOException");
            }
            return imageByte;
        }

        /**
         * Returns whatever StickerDownloader.download returns. A non-empty error message is kept
         * for this load's failure callback.
         */
        public byte[] fetchRemote(String link) {
            // An empty error message is ignored, so it cannot replace one already kept for this
            // load.
            return StickerDownloader.download(context, link, new StickerDownloader.ErrorListener() {
                @Override
                public void onError(String errorMSG) {
                    if (!errorMSG.equals("")) {
                        errorMessage = errorMSG;
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            showResult(bytes);
        }

        protected void showResult(byte[] imageBytes) {
            super.onPostExecute(imageBytes);

            // A finishing Activity returns early, with no callback and loadState left unchanged.
            if (((Activity) activityRef.get()).isFinishing()) {
                return;
            }

            if (imageBytes != null) {
                RequestBuilder<Drawable> glideRequest = Glide.with(context)
                        .load(imageBytes)
                        .c();

                // Glide is sized to the view's current width and height.
                glideRequest.override(GlidImageViewServerSticker.this.getWidth(), GlidImageViewServerSticker.this.getHeight()).into(GlidImageViewServerSticker.this);

                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }

                if (listener != null) {
                    listener.onComplete(true, "");
                }
            } else {
                setImageDrawable(null);
                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }

                // With no server message, the generic download-failed string is reported.
                if (errorMessage.equals("")) {
                    if (listener != null) {
                        listener.onComplete(false, context.getString(Strings.downloadFailed));
                    }
                } else {
                    if (listener != null) {
                        listener.onComplete(false, errorMessage);
                    }
                }

            }

            // Replaces the loading padding with a fixed 30 on every side, whatever the outcome.
            setPadding(30, 30, 30, 30);

            // COMPLETED stops later reattaches from loading the sticker again.
            loadState = TaskState.COMPLETED;
        }
    }
}
