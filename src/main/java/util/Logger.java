package util;

import android.util.Log;

/** The debug log of the design screens. */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        // String.valueOf logs a null message as "null", because Log.d would reject null.
        Log.d("PosterMaker", String.valueOf(message));
    }
}
