package l2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** The app's constants and shared helpers: folders, screen size, resources by name, bitmaps. */
public final class GlResourceCleaner {
    /** The folder under Pictures and Movies that saved posters and videos go to. */
    public static final String POSTER_MAKER_DIR = "Poster Maker";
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
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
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
        return Math.round(Integer.parseInt(seekValue) * scale);
    }

    /** An "x,y" margin (FIELD_TWO) scaled by the factors, plus padding; "" stays "". */
    public static String getMarginFloat(String margin, float scaleX, float scaleY, int padding) {
        if ("".equals(margin)) return margin;
        String[] xy = margin.split(",");
        return Math.round(Float.parseFloat(xy[0]) * scaleX + padding) + "," + Math.round(Float.parseFloat(xy[1]) * scaleY + padding);
    }

    private static Typeface headerTypeface;
    private static Typeface textTypeface;

    /** The bold face of headers, read once from assets. */
    public static Typeface getHeaderTypeface(Context context) {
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

    public static Typeface getSimpleTypeface(Context context) {
        return getTextTypeface(context);
    }

    public static Typeface getButtonTypeface(Context context) {
        return getTextTypeface(context);
    }
}
