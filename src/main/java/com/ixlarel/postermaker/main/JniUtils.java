package com.ixlarel.postermaker.main;

import android.content.Context;

/**
 * The app's native helpers for its encrypted packaged images. No native library exists here:
 * a call throws UnsatisfiedLinkError and the callers leave that image out.
 */
public class JniUtils {
    /**
     * Returns the bytes of the packaged image called name, decrypted.
     */
    public static native byte[] decryptResourceJNI(Context context, String name);
}
