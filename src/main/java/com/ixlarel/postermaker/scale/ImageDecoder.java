/*
 * Decodes the image behind a Uri into one Bitmap, throwing on read or package lookup failures.
 */
package com.ixlarel.postermaker.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws IOException, PackageManager.NameNotFoundException;
}
