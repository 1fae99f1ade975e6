/*
 * Loads a native library when the class is first initialized and exposes two static wrappers that
 * pass their arguments directly to native methods returning byte arrays.
 */
package com.fennotro.imagetextmodule.utils;

import android.content.Context;

public abstract class JniUtils {
    static {
        // Runs once on class initialization, so both native methods are bound before any wrapper
        // can call them; a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("native-lib-imagetext");
    }

    public static byte[] decryptResByName(Context context, String name) {
        return decryptResByNameJNI(context, name);

    }

    public static byte[] encodeBytes(byte[] bytes) {
        return encodeBytesJNI(bytes);
    }

    private static native byte[] decryptResByNameJNI(Context context, String name);

    private static native byte[] encodeBytesJNI(byte[] bytes);

}
