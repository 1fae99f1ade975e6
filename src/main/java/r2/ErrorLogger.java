package r2;

import android.util.Log;

import g3.ErrorReporter;

/** The app's one error log: every caught error goes to the Android log with the place it happened. */
public class ErrorLogger implements ErrorReporter {
    private static final String TAG = "PosterMaker";

    public static void log(Throwable e, String message) {
        // All entry points end here, so every error is logged under the same tag.
        Log.e(TAG, message, e);
    }

    public void logException(Throwable e, String message) {
        log(e, message);
    }

    public void logError(Throwable e, String message) {
        log(e, message);
    }

    @Override
    public void report(Throwable e, String message) {
        log(e, message);
    }
}
