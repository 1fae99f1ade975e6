package com.ixlarel.postermaker.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import r2.DisplayUtils;

/** Bitmap helpers of the template canvases; sizes and dp go through r2.DisplayUtils. */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    /** The largest ratioWidth:ratioHeight size that fits in width x height, as {width, height}. */
    public static int[] getSizeUsingRatio(int ratioWidth, int ratioHeight, int width, int height) {
        // E.g. 9:16 in 1080x2051 gives {1080, 1920}.
        return DisplayUtils.getFitSize(ratioWidth, ratioHeight, width, height);
    }

    public static Bitmap getColoredBitmap(int color, int width, int height) {
        // ARGB_8888 keeps alpha, so a translucent color stays translucent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The bitmap scaled, keeping its aspect, to the largest size that fits in maxWidth x maxHeight. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The bitmap's own size is the ratio, so 400x300 into 1000x1000 gives 1000x750; it scales
        // up as well as down.
        int[] size = getSizeUsingRatio(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
    }

    /** The resource decoded at the largest power-of-two reduction still at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = 1;
        // E.g. 4000x3000 for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500 wide,
        // so 4.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
