/*
 * Decodes parts of an image: init prepares the decoder for a Uri and returns a Point, decodeRegion
 * returns one rectangle at a sample size, isReady reports readiness, and recycle releases the
 * decoder.
 */
package com.ixlarel.postermaker.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface ImageRegionDecoder {

    Point init(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();

}
