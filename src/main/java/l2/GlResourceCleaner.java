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
