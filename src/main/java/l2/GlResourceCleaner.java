package l2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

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

    /** The sticker picker's folder in the app's files (its fonts). */
    public static String STICKER_DIR = "stickers";

    /** The folder dir in the app's files; assets/dir files it lacks are copied in on first use. */
    public static File getStickerDirectory(Context context, String dir) {
        File folder = new File(context.getFilesDir(), dir);
        folder.mkdirs();
        try {
            for (String name : context.getAssets().list(dir)) {
                File file = new File(folder, name);
                if (file.exists()) continue;
                try (InputStream in = context.getAssets().open(dir + "/" + name); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "getStickerDirectory " + dir);
        }
        return folder;
    }
}
