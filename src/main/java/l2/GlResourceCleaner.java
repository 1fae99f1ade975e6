package l2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.core.content.ContextCompat;

import r2.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import r2.ErrorLogger;

/** The app's constants and shared helpers: folders, screen size, resources by name, bitmaps. */
public final class GlResourceCleaner {
    /** The folder under Pictures and Movies that saved posters and videos go to. */
    public static final String POSTER_MAKER_DIR = "Poster Maker";
    /**
     * Mutable: it starts as POSTER_MAKER_DIR.
     */
    public static String folderName = POSTER_MAKER_DIR;

    public static int screenWidth;
    public static float screenHeight;

    private GlResourceCleaner() {
    }

    /** The id of the resource of that type ("drawable", "raw", "string", ...) and name, or 0. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // width and height must be positive, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap, whatever its own aspect.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The template server's base URL: the system property template.server, else the local stand-in. */
    public static String templateServer() {
        return System.getProperty("template.server", "http://127.0.0.1:8765/");
    }

    /** A texture's tile size (SEEK_VALUE) scaled from the designer's screen to this one. */
    public static int getNewSeekValue(String seekValue, float scale) {
        // Example: "40" at scale 1.5 gives 60. A value that is not an integer throws
        // NumberFormatException.
        return Math.round(Integer.parseInt(seekValue) * scale);
    }

    /** An "x,y" margin (FIELD_TWO) scaled by the factors, plus padding; "" stays "". */
    public static String getMarginFloat(String margin, float scaleX, float scaleY, int padding) {
        if ("".equals(margin)) return margin;
        String[] xy = margin.split(",");
        // Padding is added after scaling. Example: "10,20" with scaleX 2, scaleY 1 and padding 5
        // gives "25,25". A margin without a comma throws ArrayIndexOutOfBoundsException.
        return Math.round(Float.parseFloat(xy[0]) * scaleX + padding) + "," + Math.round(Float.parseFloat(xy[1]) * scaleY + padding);
    }

    private static Typeface headerTypeface;
    private static Typeface textTypeface;

    /** The bold face of headers, read once from assets. */
    public static Typeface getHeaderTypeface(Context context) {
        // Kept in a static field for the process, so later calls ignore their context.
        if (headerTypeface == null) {
            headerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/header.ttf");
        }
        return headerTypeface;
    }

    /** The face of body text and buttons, read once from assets. */
    public static Typeface getTextTypeface(Context context) {
        if (textTypeface == null) {
            textTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/text.ttf");
        }
        return textTypeface;
    }

    /**
     * The same face as body text.
     */
    public static Typeface getSimpleTypeface(Context context) {
        return getTextTypeface(context);
    }

    /**
     * The same face as body text.
     */
    public static Typeface getButtonTypeface(Context context) {
        return getTextTypeface(context);
    }

    /** The ratio (RATIO's w:h) of the template drawn last, and the size it was drawn for. */
    public static int aspectRatioWidth = 1;
    public static int aspectRatioHeight = 1;
    public static int currentScreenWidth;
    public static int currentScreenHeight;

    /**
     * A position or size stored for the template's ratio fitted into width x height (the editor's
     * area), for the ratio fitted into the current size.
     */
    public static float getNewX(float x, int width, int height) {
        // Multiplies by the fitted width in the current size over the fitted width in the given
        // size. Example: ratio 1:1, current 1080x1920 fits 1080, given 540x960 fits 540, so x 100
        // becomes 200. Until currentScreenWidth and currentScreenHeight are set they are 0, and
        // every x maps to 0.
        return x * DisplayUtils.getFitSize(aspectRatioWidth, aspectRatioHeight, currentScreenWidth, currentScreenHeight)[0]
                / DisplayUtils.getFitSize(aspectRatioWidth, aspectRatioHeight, width, height)[0];
    }

    public static float getNewY(float y, int width, int height) {
        // The same as getNewX, using the fitted heights.
        return y * DisplayUtils.getFitSize(aspectRatioWidth, aspectRatioHeight, currentScreenWidth, currentScreenHeight)[1]
                / DisplayUtils.getFitSize(aspectRatioWidth, aspectRatioHeight, width, height)[1];
    }

    public static int getNewWidth(int w, int width, int height) {
        return Math.round(getNewX(w, width, height));
    }

    public static int getNewHeight(int h, int width, int height) {
        return Math.round(getNewY(h, width, height));
    }

    /** An "x,y" margin (FIELD_TWO) scaled as getNewX/getNewY do, plus padding; "" stays "". */
    public static String getMargin(String margin, int width, int height, int padding) {
        // Scaling 1 gives the per-unit factors, so the margin moves the same way as a position.
        return getMarginFloat(margin, getNewX(1, width, height), getNewY(1, width, height), padding);
    }

    /** A bitmap of the target's size filled with the named drawable repeated in tiles tileSize wide. */
    public static Bitmap getTiledBitmap(Context context, String drawableName, Bitmap target, int tileSize) {
        // drawableName must name an existing drawable.
        Drawable drawable = ContextCompat.getDrawable(context, getResourceId(context, "drawable", drawableName));
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // The tile keeps the drawable's aspect: tileSize 60 on a 100x50 drawable gives a 60x30
        // tile. A drawable with no intrinsic size gets a square tile.
        Bitmap tile = drawableToBitmap(drawable, tileSize, w > 0 && h > 0 ? tileSize * h / w : tileSize);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Only the target's size is used. Its pixels are not drawn.
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPaint(paint);
        return bitmap;
    }

    /** A panel sliding up into place from below its own height, and out again. */
    public static Animation getAnimUp(Context context) {
        // The values are fractions of the view's own height: 1 is fully below its place and 0 is
        // in place.
        return slide(1, 0);
    }

    public static Animation getAnimDown(Context context) {
        return slide(0, 1);
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // 300 ms in both directions.
        animation.setDuration(300);
        return animation;
    }

    /** The sticker picker's folder in the app's files (its fonts). */
    public static String STICKER_DIR = "stickers";

    /** The folder dir in the app's files; assets/dir files it lacks are copied in on first use. */
    public static File getStickerDirectory(Context context, String dir) {
        File folder = new File(context.getFilesDir(), dir);
        folder.mkdirs();
        try {
            for (String name : context.getAssets().list(dir)) {
                File file = new File(folder, name);
                // A file that is already present is never overwritten, even if the asset has
                // changed.
                if (file.exists()) continue;
                try (InputStream in = context.getAssets().open(dir + "/" + name); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // An I/O error stops the copy and is logged. The folder is still returned, with
            // whatever was copied before the error.
            ErrorLogger.log(e, "getStickerDirectory " + dir);
        }
        return folder;
    }
}
