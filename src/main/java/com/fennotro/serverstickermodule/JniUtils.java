package com.fennotro.serverstickermodule;

import android.content.Context;

/**
 * The sticker module's native helpers for its encrypted stickers. No native library exists here
 * (DESIGN.md section 4): a call throws UnsatisfiedLinkError.
 */
public class JniUtils {
    public static native byte[] decryptResourceJNI(Context context, String name);

    public static native byte[] encodeBytesArrayJNI(byte[] bytes);
}
