/*
 * Builds the layers of a poster animation and hands each one to a native renderer reached through
 * nativeHandle. The constructor reads a template's background, text items, sticker items and an
 * optional watermark from TemplateDatabase, draws each into a Bitmap, uploads it with
 * GlTextureLoader and registers it through createAndLoadObject. createAndLoadObject normalizes
 * every position by the height it is given before the native call. Text and stickers are added in
 * the sorted order of their keys, and the shared layerOffset grows by 1 per text and 0.5 per
 * sticker. An optional AnimatedView can stop the build between steps and receives a percentage
 * after each object. Construction failures are stored instead of thrown, and the surface, frame
 * and destroy methods afterwards forward to the same handle.
 */
package com.ixlarel.postermaker.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.ixlarel.postermaker.main.JniUtils;

import texts.TextItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rendering.GlResourceCleaner;

import org.json.JSONObject;

import resources.DrawableIds2;
import resources.StringIds;

import database.TemplateDatabase;
import database.TemplateEntry;

import utils.ErrorLogger;
import utils.BlurConfig;
import utils.DisplayUtils;
import utils.DebugLogger;

import blur.BlurOptions;

import stickers.StickerFilterFactory;
import stickers.StickerItem;

import textures.GlTextureLoader;

import views.AnimatedView;

import blur.BlurEngine;

public class TemplateSystemNative {
    static {
        // Runs once when the class is initialized; every native method below needs it. A load
        // failure surfaces when the class is first used, before any constructor's catch block can
        // see it.
        System.loadLibrary("native-lib2");
    }

    /**
     * Zero until CreateObjectNative returns; every native instance call takes it as its first
     * argument, so it must be set before initSystemData runs.
     */
    private long nativeHandle = 0;
    private Context context;
    private final float baseScale = 1.0f;
    private final float halfScale = 0.5f;
    /**
     * Reset to 0 in initSystemData, then raised by 1 after each text object and by 0.5 after each
     * sticker; its current value is passed as the layerHeight argument of that object.
     */
    private float layerOffset = 0.0f;
    /**
     * Forwarded to every object created through createAndLoadObject; setAnimationType changes it
     * for objects created later.
     */
    private int animationType = 1;
    /**
     * Stays true unless the constructor's catch block runs.
     */
    private boolean initialized = true;
    private boolean linkFailed = false;
    private boolean outOfMemory = false;
    private Throwable initError = null;
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Set in initSystemData to the number of objects expected; reportProgress divides by it.
     */
    int totalObjectCount = 0;
    /**
     * Counts the objects passed to reportProgress while a listener is present.
     */
    int processedCount = 0;
    /**
     * When null, no progress is reported and none of the early-return checks can stop the build.
     */
    private AnimatedView progressListener = null;

    /**
     * Creates the native object and builds every layer synchronously on the calling thread. On
     * failure the object still exists, but with initialized false and the cause kept for the
     * getters below.
     */
    public  TemplateSystemNative(Context context, int templateId, float templateWidth, float templateHeight, float outputWidth, float outputHeight, int animationType, boolean removeWatermark, AnimatedView progressListener){
        DebugLogger.getInstance().log(logTag + " TemplateSystemNative. templateId: " + templateId + " templateWidth: " + templateWidth + " templateHeight: " + templateHeight + " outputWidth: " + outputWidth + " outputHeight: " + outputHeight);
        this.progressListener = progressListener;
        this.context = context;

        try {
            // The handle has to exist first, because each createAndLoadObject call inside
            // initSystemData passes it to the native side.
            this.nativeHandle = CreateObjectNative(context);
            this.animationType = animationType;

            initSystemData(context, templateId, templateWidth, templateHeight, outputWidth, outputHeight, removeWatermark);
        } catch (Error | Exception e) {
            // Errors and exceptions are recorded rather than rethrown. Callers must check
            // isInitialized, isOutOfMemory, isLinkFailed or getInitError instead of expecting an
            // exception.
            initError = e;
            new ErrorLogger().report(e, "Error | Exception");
            this.initialized = false;
            DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
            // An UnsatisfiedLinkError here means a native method could not be bound; an
            // OutOfMemoryError sets the separate flag below.
            if (e instanceof UnsatisfiedLinkError)
                this.linkFailed = true;

            if (e instanceof OutOfMemoryError)
                this.outOfMemory = true;
        }
    }

    /**
     * Updates the value used for objects created from now on, and passes the same type to the
     * native object for the existing ones.
     */
    public void setAnimationType(int type){
        this.animationType = type;
        SetAnimationTypeNative(this.nativeHandle, type);
    }

    /**
     * Adds items in ascending key order. When called from initSystemData, the last two arguments
     * are the x and y ratios between output and template size, so item coordinates are scaled into
     * output pixels. The first two arguments are the output size and end up as the normalizing
     * size in createAndLoadObject.
     */
    public void addStickerAndTextObjects(HashMap objectsMap, float templateWidth, float templateHeight, float outputWidth, float outputHeight) {
       DebugLogger.getInstance().log(logTag + " addStickerAndTextIntoList");

       // An empty map adds nothing and reports no progress.
       if(objectsMap.size() != 0) {
           List list = new ArrayList(objectsMap.keySet());
           // The keys come from each item's getOrder and are sorted by natural order, so lower
           // orders are added first and receive smaller layer offsets.
           Collections.sort(list);

           int cnt = list.size();
           for (int i = 0; i < cnt; i++) {
               try {
                   Object object = objectsMap.get(list.get(i));
                   // Anything that is not a StickerItem is cast to TextItem; a ClassCastException
                   // from another type is not caught here and propagates to the caller.
                   if(object instanceof StickerItem){
                       StickerItem stickerItem = (StickerItem) object;
                       float origWidth = stickerItem.getWidth();
                       float origHeight = stickerItem.getHeight();
                       // The sticker is rescaled in place, for example posX 200 with a ratio of
                       // 0.5 becomes 100. Passing the same item again would scale it a second
                       // time.
                       stickerItem.setPosX(stickerItem.getPosX() * outputWidth);
                       stickerItem.setPosY(stickerItem.getPosY() * outputHeight);

                       // The scaled size is truncated to whole pixels before addStickerObject fits
                       // the bitmap into it.
                       stickerItem.setWidth((int) (origWidth * outputWidth));
                       stickerItem.setHeight((int) (origHeight * outputHeight));
                       addStickerObject(stickerItem, templateWidth, templateHeight, outputWidth);
                   }
                   else {
                       TextItem textItem = (TextItem) object;
                       addTextObject(textItem, templateWidth, templateHeight, outputWidth, outputHeight);
                   }
               } catch (Error e) {
                   // Errors are logged and rethrown; exceptions are not caught at all, so one
                   // failing item stops the remaining ones.
                   new ErrorLogger().report(e, "OutOfMemoryError");
                   e.printStackTrace();
                   DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
                   throw e;
               }
           }
       }
    }

    /**
     * Renders one text box into a bitmap: background color or tiled drawable first, then the
     * fitted text inset by the padding. The bitmap is registered with the text layer values.
     */
    private void addTextObject(TextItem textItem, float templateWidth, float templateHeight, float outputWidth, float outputHeight) {
        DebugLogger.getInstance().log(logTag + " setTextObject Text Id: " + textItem.getTextId());
        int padding = textItem.getPadding();
        // A stored padding of 0 is replaced by 1.5 dp converted to pixels. The code below then
        // treats this value in the item's own units, like a stored padding, before multiplying by
        // the ratio.
        if (padding == 0) {
            padding = Math.round(DisplayUtils.dpToPx(context, 1.5f));
        }

        float x = (textItem.getPosX() * outputWidth);
        float y = (textItem.getPosY() * outputHeight);
        // The inner text area removes the padding on both sides before scaling; for example a
        // width of 300 with padding 5 and a ratio of 0.5 gives (300 - 10) * 0.5 = 145.
        float width = (int) ((textItem.getWidth() - 2 * padding) * outputWidth);
        float height = (int) ((textItem.getHeight() - 2 * padding) * outputHeight);

        // If either inner size truncates to zero or less, the item is skipped. No object is
        // created, progress is not reported and layerOffset stays the same.
        if (((int) width) > 0 && ((int) height) > 0) {

            Rect textBounds = new Rect(0, 0, (int) width, (int) height);
            DebugLogger.getInstance().log(logTag + " Text Id: " + textItem.getTextId() + " Width: " + width + " Height: " + height);

            try {
                Bitmap bitmapText = renderTextBitmap(textItem, textBounds, outputWidth);
                DebugLogger.getInstance().log(logTag + " Created bitmapText: " + (bitmapText != null));

                // The outer box keeps the padding, so the final bitmap is larger than the text
                // bitmap by twice the scaled padding.
                float w = textItem.getWidth() * outputWidth;
                float h = textItem.getHeight() * outputHeight;

                // Final bitmap for the rendered text object
                Bitmap finalBitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
                Canvas canvasMain = new Canvas(finalBitmap);

                Paint bgPaint = new Paint();
                // Background color of the text box
                if (textItem.getBgColor() != 0) {
                    bgPaint.setColor(textItem.getBgColor());
                } else {
                    bgPaint.setColor(Color.TRANSPARENT);
                }

                bgPaint.setAntiAlias(true);
                bgPaint.setFilterBitmap(true);

                canvasMain.translate(0, 0);
                // Set after the color, so the item's background alpha replaces whatever alpha the
                // stored color carried.
                bgPaint.setAlpha(textItem.getBgAlpha());

                // The string "0" means no background drawable. Otherwise the drawable is looked up
                // by name and tiled at the ratio scale over the whole box, then drawn with
                // bgPaint's alpha.
                if (!textItem.getBgDrawable().equals("0")) {

                    int bgImageResId = context.getResources().getIdentifier(textItem.getBgDrawable(), "drawable", context.getPackageName());
                    Bitmap textureBitmap = createTiledBitmap(context, bgImageResId, (int) w, (int) h, outputWidth);
                    canvasMain.drawBitmap(textureBitmap, 0, 0, bgPaint);
                    // The tile bitmap has already been drawn into finalBitmap, so it can be
                    // recycled at once.
                    textureBitmap.recycle();
                } else {
                    // With no drawable and a color of 0, the box stays fully transparent behind
                    // the text.
                    if(textItem.getBgColor() != 0) {
                        canvasMain.drawPaint(bgPaint);
                    }
                }

                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setFilterBitmap(true);
                // The text bitmap is offset by the padding scaled separately on each axis, which
                // centers it in the outer box.
                canvasMain.drawBitmap(bitmapText, padding * outputWidth, padding * outputHeight, textPaint);

                DebugLogger.getInstance().log(logTag + " createAndLoadObject text object. Created bitmapText: " + (bitmapText != null));
                // Text objects pass 1.0 as layerWidth, and each one takes the current offset
                // before it is raised by 1.
                createAndLoadObject(x, y, w, h, textItem.getRotation(), finalBitmap, templateWidth, templateHeight, 1.0f, layerOffset, animationType, false);
                layerOffset = layerOffset + 1.0f;
            } catch (Error e) {
                new ErrorLogger().report(e, "OutOfMemoryError");
                e.printStackTrace();
                DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
                throw e;
            }
        }
    }

    /**
     * Picks the typeface, finds the largest text size whose layout fits the rect without breaking
     * inside a word, then draws the layout vertically centered into a bitmap of the rect's size.
     */
    private Bitmap renderTextBitmap(TextItem textItem, Rect rect, float outputScaleWidth) {

        DebugLogger.getInstance().log(logTag + " getTextBitmap2");

        String textContent = textItem.getText();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getResources().getDisplayMetrics().density;

        try {
            Typeface typeface;
            // "default" or an empty name selects Typeface.DEFAULT. If loading an asset font
            // throws, it is only logged and the paint keeps its default typeface.
            if (!textItem.getFontName().equals("default") && !textItem.getFontName().equals("")) {
                typeface = Typeface.createFromAsset(context.getAssets(), textItem.getFontName());
            } else {
                typeface = Typeface.DEFAULT;
            }
            textPaint.setTypeface(typeface);
        } catch (Exception exception) {
            new ErrorLogger().report(exception, "Exception");
            exception.printStackTrace();
            DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(exception));
        }

        // The RectF is built from left, top, width and height as its four edges; because left and
        // top are 0 here, it covers the same area as the rect.
        int binarySearchTextSize = this.fitTextSize(10, 2500, textContent, new RectF(rect.left, rect.top, rect.width(), rect.height()), textPaint);
        textPaint.setTextSize(binarySearchTextSize);
        textPaint.setColor(textItem.getTextColor());
        // The text alpha is stored as a percentage, for example 50 gives round(127.5) = 128.
        int textAlpha = Math.round((textItem.getTextAlpha() / 100f) * 255f);
        textPaint.setAlpha(textAlpha);
        // The shadow takes the same alpha as the text, so fading the text also fades its shadow.
        int shadowColor = ColorUtils.setAlphaComponent(textItem.getShadowColor(), textAlpha);
        // With zero offsets the shadow is a glow around the glyphs whose radius scales with the
        // output ratio.
        textPaint.setShadowLayer(textItem.getShadowRadius() * outputScaleWidth, 0.0f, 0.0f, shadowColor);
        StaticLayout textLayout;
        // A null gravity or any value other than "L" or "R" centers the lines; "L" uses
        // ALIGN_NORMAL and "R" uses ALIGN_OPPOSITE.
        if (textItem.getGravity() == null) {
            textLayout = new StaticLayout(textContent, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        } else if (textItem.getGravity().equals("L")) {
            textLayout = new StaticLayout(textContent, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        } else if (textItem.getGravity().equals("R")) {
            textLayout = new StaticLayout(textContent, textPaint, rect.width(), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
        } else {
            textLayout = new StaticLayout(textContent, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        }

        try {
            Bitmap bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.save();
            int lineHeight = textLayout.getHeight();
            float translateX = rect.left;
            // Integer division centers the layout, for example a rect height of 100 and a layout
            // height of 60 gives an offset of 20. A taller layout gives a negative offset and is
            // clipped evenly at the top and bottom.
            float translateY = (rect.height() - lineHeight) / 2;

            canvas.translate(translateX, translateY); // position the text
            textLayout.draw(canvas);

            DebugLogger.getInstance().log(logTag + " Created text bitmap: " + (bmp != null));

            canvas.restore();
            return bmp;
        } catch (Error e) {
            new ErrorLogger().report(e, "OutofMemoryError");
            e.printStackTrace();
            DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
            throw e;
        }
    }


    /**
     * A line may only end after a space or a hyphen; only the first character decides.
     */
    public boolean isWordBreak(char c, char c2) {
        return c == ' ' || c == '-';
    }

    /**
     * Lays the text out at the given size and width. Returns 1 when it is too large, either
     * because a line break falls inside a word or because the widest line or total height leaves
     * targetBounds, and -1 when it fits.
     */
    public int checkTextFit(int textSize, String text, RectF targetBounds, TextPaint textPaint) {
        textPaint.setTextSize(textSize);
        RectF staticLayoutBounds = new RectF();
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) targetBounds.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        staticLayoutBounds.bottom = staticLayout.getHeight();

        int staticLayoutLineCount = staticLayout.getLineCount();
        int staticLayoutWidth = -1;
        for (int i = 0; i < staticLayoutLineCount; i++) {
            int lineEnd = staticLayout.getLineEnd(i);
            // The last line is not checked. For example, "HELLO WORLD" split after "HELLO " ends
            // on a space and is allowed, while a split after "HEL" returns 1 at once.
            if (i < staticLayoutLineCount - 1 && lineEnd > 0 && !isWordBreak(text.charAt(lineEnd - 1), text.charAt(lineEnd))) {
                return 1;
            }

            // Keeps the width of the widest line, measured from its left to its right edge, so the
            // alignment does not matter.
            if (staticLayoutWidth < staticLayout.getLineRight(i) - staticLayout.getLineLeft(i)) {
                staticLayoutWidth = (int) staticLayout.getLineRight(i) - ((int) staticLayout.getLineLeft(i));
            }
        }

        staticLayoutBounds.right = staticLayoutWidth;
        staticLayoutBounds.offsetTo(0.0f, 0.0f);
        // RectF.contains also requires a non-empty rect, so text with zero width or height counts
        // as too large.
        return !targetBounds.contains(staticLayoutBounds) ? 1 : -1;
    }

    /**
     * Binary search over sizes from lower to upper - 1, assuming larger sizes fit less well. It
     * returns the largest size that checkTextFit accepts, or lower - 1 when even lower does not
     * fit.
     */
    private int binarySearchTextSize(int lower, int upper, String text, RectF targetBounds, TextPaint textPaint) {
        int upper1 = upper - 1;
        int lower1 = lower;
        int mid = lower;

        while (lower <= upper1) {
            mid = (lower + upper1) >>> 1;
            int checkFit = checkTextFit(mid, text, targetBounds, textPaint);
            // The size fits: the search continues above mid, and lower1 keeps the old lower bound,
            // which equals mid on the last step because lower and upper1 meet there.
            if (checkFit < 0) {
                lower1 = lower;
                lower = mid + 1;
            } else if (checkFit <= 0) {
                return mid;
            } else {
                // The size is too large: everything above mid - 1 is excluded, and that value
                // becomes the current answer.
                upper1 = mid - 1;
                lower1 = upper1;
            }
        }
        // For example, if sizes up to 40 fit in 10 to 2499, the final step either accepts 40 or
        // rejects 41 and leaves upper1 at 40, so 40 is returned.
        return lower1;
    }

    /**
     * Both callers search from 10 up to 2499, so the size is at most 2499, and 9 when nothing
     * fits.
     */
    private int fitTextSize(int lower, int upper, String text, RectF targetBounds, TextPaint textPaint) {
        return binarySearchTextSize(lower, upper, text, targetBounds, textPaint);
    }

    /**
     * Returns whatever array the native side reports for this context; it works without an
     * instance once the class, and so the library, has loaded.
     */
    public static int[] getVideoRecorderParams(Context context) {
        return getVideoRecorderParamsJNI(context);
    }

    /**
     * Reads the template from the database, counts the objects for progress, merges text and
     * stickers by order, and then builds the background, the items and the watermark in that
     * order.
     */
    private void initSystemData(Context context, int templateId, float templateWidth, float templateHeight, float outputWidth, float outputHeight, boolean removeWatermark) throws InterruptedException {
        this.context = context;
        this.layerOffset = 0.0f;

        DebugLogger.getInstance().log(logTag + " initSystemData. templateId: " + templateId + " templateWidth: " + templateWidth + " templateHeight: " + templateHeight + " outputWidth: " + outputWidth + " outputHeight: " + outputHeight);

        TemplateDatabase templateDatabase = TemplateDatabase.getInstance(context);
        TemplateEntry templateEntry = templateDatabase.getTemplateInfo(templateId);
        ArrayList textItems = templateDatabase.getTextItems(templateId);
        ArrayList stickerItems = templateDatabase.getComponents(templateId, "STICKER");
        // All rows are read before the database is closed; the items are only used as plain
        // objects afterwards.
        templateDatabase.close();

        DebugLogger.getInstance().log(logTag + " TemplateId: " + templateId + " TemplateType: " + templateEntry.getTemplateType() + " No of Stickers: " + stickerItems.size() + " No of Text: " + textItems.size());

        // Background, texts, stickers and the watermark when shown; for example 3 texts and 2
        // stickers with a watermark give 1 + 3 + 2 + 1 = 7.
        totalObjectCount = 1 + textItems.size() + stickerItems.size() + (removeWatermark ? 0 : 1);

        HashMap stickerAndTextList = new HashMap();

        Iterator iterator1 = textItems.iterator();
        while (iterator1.hasNext()) {
            TextItem textItem = (TextItem) iterator1.next();
            // Both kinds share one map keyed by order, so a sticker with the same order as a text
            // item replaces it, and two items of one kind with equal orders keep the last one.
            stickerAndTextList.put(textItem.getOrder(), textItem);
        }

        iterator1 = stickerItems.iterator();
        while (iterator1.hasNext()) {
            StickerItem stickerItem = (StickerItem) iterator1.next();
            stickerAndTextList.put(stickerItem.getOrder(), stickerItem);
        }

        // For example, a template 1080 wide rendered 540 wide gives an xRatio of 0.5, which scales
        // item positions, sizes, texture size and shadow radius.
        float xRatio = outputWidth / templateWidth;
        float yRatio = outputHeight / templateHeight;

        // A listener that has stopped ends the build before any object is created.
        if (this.progressListener != null) {
            if (!this.progressListener.isRunning())
                return;
        }

        prepareBackground(templateEntry, outputWidth, outputHeight, xRatio);
        // The output size is passed as the template size and the ratios as the output size, so
        // items given in template units become output pixels.
        addStickerAndTextObjects(stickerAndTextList, outputWidth, outputHeight, xRatio, yRatio);

        // Add the watermark unless removeWatermark is set
        if (!removeWatermark){
            // The watermark is placed flush with the bottom-right corner of the output, with both
            // layer values at 0, and goes through the native watermark call instead of the regular
            // one.
            Bitmap watermarkBitmap = createWatermarkBitmap((int)outputWidth);
            createAndLoadObject(outputWidth - watermarkBitmap.getWidth(), outputHeight - watermarkBitmap.getHeight(), watermarkBitmap.getWidth(), watermarkBitmap.getHeight(), 0.0f, watermarkBitmap, outputWidth, outputHeight, 0.0f, 0.0f, this.animationType, true);
        }
    }

    /**
     * Builds one full-size background bitmap from the template's profile type, scales it to the
     * output, optionally draws a blurred copy and an overlay over it, and registers it as the
     * first object. Between steps, a stopped listener returns without registering anything.
     */
    public void prepareBackground(TemplateEntry templateEntry, float outputWidth, float outputHeight, float scale) throws InterruptedException {
        Bitmap bitmap = null;

        try {
            DebugLogger.getInstance().log(logTag + " prepareBackground.  templateId: " + templateEntry.getTemplateId() + " templateType: " + templateEntry.getTemplateType() + " outputWidth: " + outputWidth + " outputHeight: " + outputHeight + " xRatio: " + scale);

            DebugLogger.getInstance().log(logTag + " Profile Type: " + templateEntry.getProfileType());

            JSONObject mainObj;
            String orientation;
            String type;
            int startColor;
            int endColor;
            GradientDrawable objGradientDrawable;
            int[] covSizes;

            switch (templateEntry.getProfileType()) {
                case "Background":
                    // The bytes returned by JniUtils.decryptResourceJNI for the profile name are
                    // decoded and center-cropped to the output aspect ratio before scaling.
                    byte[] decryptedData = JniUtils.decryptResourceJNI(context, templateEntry.getProfileName());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length, options);
                    bitmap = cropToAspect(bitmap, (int) outputWidth, (int) outputHeight); // Crop to preserve aspect ratio
                    break;
                case "Texture":
                    String bgTextureSize = templateEntry.getTextureSize();
                    int textureSize = 100;
                    try {
                        // The stored size is scaled by the ratio, for example "200" at 0.5 gives
                        // 100; if it does not parse, the unscaled default of 100 is used.
                        textureSize = (int) (Integer.parseInt(bgTextureSize) * scale);
                    } catch (Exception e) {
                        new ErrorLogger().report(e, "NumberFormatException");
                        DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
                    }

                    Bitmap bmp = Bitmap.createBitmap((int) outputWidth, (int) outputHeight, Bitmap.Config.ARGB_8888);
                    bitmap = GlResourceCleaner.createTextureBitmap(context, templateEntry.getProfileName(), bmp, textureSize);
                    break;
                case "Color":
                    String bgColor = templateEntry.getColorValue();
                    int color = Color.WHITE;
                    try {
                        // The stored value has no leading "#", so one is added, for example
                        // "ff0000" becomes "#ff0000"; a value that does not parse falls back to
                        // white.
                        color = Color.parseColor("#" + bgColor);
                    } catch (Exception e) {
                        new ErrorLogger().report(e, "NumberFormatException");
                        DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
                    }

                    bitmap = DisplayUtils.createColorBitmap(color, (int) outputWidth, (int) outputHeight);
                    break;
                case "Gradient":
                    try {
                        // The JSON needs Orient, Color1, Color2 and Type, and Prog_radius for
                        // radial gradients. Any missing key or bad value is caught below and
                        // leaves the background blank.
                        mainObj = new JSONObject(templateEntry.getColorValue());
                        orientation = mainObj.getString("Orient");
                        startColor = mainObj.getInt("Color1");
                        endColor = mainObj.getInt("Color2");

                        // Orient must be the exact name of a GradientDrawable.Orientation
                        // constant; valueOf throws for anything else.
                        objGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.valueOf(orientation), new int[]{startColor, endColor});
                        objGradientDrawable.mutate();

                        int outWidth = (int) outputWidth;
                        int outHeight = (int) outputHeight;
                        String aspectRatio = templateEntry.getRatio();
                        // Uses the template's "W:H" ratio, or the output size when the ratio is
                        // empty.
                        covSizes = this.getFittedSize(outWidth, outHeight, aspectRatio);
                        type = mainObj.getString("Type");

                        if (type.equals("LINEAR")) {
                            objGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            // A linear gradient is drawn into a square the width of the fitted
                            // size and then center-cropped to the output aspect.
                            bitmap = GlResourceCleaner.drawableToBitmap(objGradientDrawable, covSizes[0], covSizes[0]);
                            bitmap = cropToAspect(bitmap, outWidth, outHeight);
                        } else {
                            objGradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                            // The radius is a percentage of the shorter fitted side, for example
                            // 1080 by 1350 with Prog_radius 50 gives 540.
                            if (covSizes[0] > covSizes[1]) {
                                objGradientDrawable.setGradientRadius(covSizes[1] * mainObj.getInt("Prog_radius") / 100.0f);
                            } else {
                                objGradientDrawable.setGradientRadius(covSizes[0] * mainObj.getInt("Prog_radius") / 100.0f);
                            }
                            bitmap = GlResourceCleaner.drawableToBitmap(objGradientDrawable, covSizes[0], covSizes[1]);
                         }
                    } catch (Exception e) {
                        new ErrorLogger().report(e, "JSONException");
                        e.printStackTrace();
                        DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
                    }
                    break;
                case "Temp_Path": {
                    // The temp path is colon-separated: a file path, then four crop fractions
                    // (left, top, width, height), then a rotation in degrees at index 5.
                    String[] strArr = templateEntry.getTempPath().split(":");
                    String sticker = strArr[0];
                    DebugLogger.getInstance().log(logTag + " Temp_Path: " + sticker);

                    File file = new File(sticker);
                    if (file.exists() && file.canRead()) {
                        try {
                            // Transformed images are rotated first when a rotation is present,
                            // then cropped by DisplayUtils.cropBitmap using the same fields.
                            if (templateEntry.isTempTransformed()) {
                                bitmap = DisplayUtils.decodeBitmap(strArr[0], -1, -1);

                                if (strArr.length > 5) {
                                    int rotation = Integer.parseInt(strArr[5]);
                                    Matrix rotationMatrix = new Matrix();
                                    rotationMatrix.postRotate(rotation);
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
                                }

                                if (strArr.length > 1) {
                                    bitmap = DisplayUtils.cropBitmap(bitmap,strArr);
                                }
                            } else if (strArr.length > 1) {
                                // Untransformed images that carry crop data hand the whole string
                                // to DisplayUtils.loadCroppedBitmap.
                                bitmap = DisplayUtils.loadCroppedBitmap(templateEntry.getTempPath(), context);
                            } else {
                                // With no crop data, the file is decoded as a mutable bitmap.
                                options = new BitmapFactory.Options();
                                options.inMutable = true;
                                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().report(e, "Exception");
                            e.printStackTrace();
                            DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
                        } catch (Error e) {
                            new ErrorLogger().report(e, "OutOfMemoryError");
                            e.printStackTrace();
                            DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
                            throw e;
                        }
                    } else {
                        // A missing or unreadable file leaves the bitmap null, so the blank
                        // background below is used.
                        DebugLogger.getInstance().log(logTag + " Exist: " + file.exists() + " Read: " + file.canRead());
                    }
                    break;
                }
            }

            if (this.progressListener != null) {
                if (!this.progressListener.isRunning())
                    return;
            }

            // A background that could not be made (bad gradient JSON, a missing or unreadable file)
            // is left blank.
            if (bitmap == null) {
                // A null bitmap, from a failed decode, a caught exception or a profile type not
                // handled above, becomes a transparent bitmap of the output size.
                bitmap = Bitmap.createBitmap((int) outputWidth, (int) outputHeight, Bitmap.Config.ARGB_8888);
            }
            // The final background always has the exact output size, whatever the branch produced.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) outputWidth, (int) outputHeight, true);
            // A Canvas can only wrap a mutable bitmap, so an immutable result is copied first.
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            }
            DebugLogger.getInstance().log(logTag + " Created Background Bitmap: " + (bitmap != null));

            if (this.progressListener != null) {
                if (!this.progressListener.isRunning())
                    return;
            }

            Canvas canvas = new Canvas(bitmap);
            DebugLogger.getInstance().log(logTag + " templateInfo.getOVERLAY_BLUR(): " + templateEntry.getOverlayBlur());

            // The blurred copy is drawn over the original with the overlay-blur value as its
            // alpha, which blends between sharp and blurred.
            if (templateEntry.getOverlayBlur() > 0) {
                Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                blurPaint.setAlpha(templateEntry.getOverlayBlur());

                Bitmap blurBitmap = null;
                // The context must be an Activity here; otherwise the ClassCastException is caught
                // and rethrown by the Exception handler below.
                blurBitmap = blurBitmap((Activity) context, bitmap);
                DebugLogger.getInstance().log(logTag + " Created blurBit: " + (blurBitmap != null));
                canvas.drawBitmap(blurBitmap, 0, 0, blurPaint);
            }

            if (this.progressListener != null) {
                if (!this.progressListener.isRunning())
                    return;
            }

            DebugLogger.getInstance().log(logTag + " templateInfo.getOVERLAY_NAME(): " + templateEntry.getOverlayName() + " templateInfo.getOVERLAY_OPACITY(): " + templateEntry.getOverlayOpacity());
            // The overlay needs both a drawable name and a positive opacity; a name that resolves
            // to no bitmap is skipped.
            if (!templateEntry.getOverlayName().equals("") && templateEntry.getOverlayOpacity() > 0) {
                int overlayImageRes = 0;
                Bitmap overlayBitmap = null;
                overlayImageRes = context.getResources().getIdentifier(templateEntry.getOverlayName(), "drawable", context.getPackageName());
                overlayBitmap = DisplayUtils.decodeScaledResource(context.getResources(), overlayImageRes, (int) outputWidth, (int) outputHeight);

                DebugLogger.getInstance().log(logTag + " overlayBitmap: " + (overlayBitmap != null));
                if (overlayBitmap != null) {
                    Paint overlayPaint = new Paint();
                    overlayPaint.setAlpha(templateEntry.getOverlayOpacity());

                    int sourceLeft = 0;
                    int sourceTop = 0;
                    int sourceRight = overlayBitmap.getWidth();
                    int sourceBottom = overlayBitmap.getHeight();

                    // The overlay covers a square of the longer side, centered on the shorter one
                    int destLeft = sourceLeft;
                    int destTop = sourceTop;
                    int destRight = (int) outputWidth;
                    int destBottom = (int) outputHeight;
                    // The overlay is stretched over a square with the longer side's length,
                    // centered on the shorter axis. For 1080 by 1920, destLeft is -420 and
                    // destRight is 1500, so equal strips fall outside on each side.
                    if (outputHeight > outputWidth) {
                        destLeft = (int) (sourceLeft + (-(outputHeight - outputWidth) / 2f));
                        destRight = (int) (destLeft + outputHeight);
                    } else {
                        destTop = (int) (sourceTop + (-(outputWidth - outputHeight) / 2f));
                        destBottom = (int) (destTop + outputWidth);
                    }
                    canvas.drawBitmap(overlayBitmap, new Rect(sourceLeft, sourceTop, sourceRight, sourceBottom), new Rect(destLeft, destTop, destRight, destBottom), overlayPaint);
                    DebugLogger.getInstance().log(logTag + " overlayBitmap drawing complete: ");
                }
            }

            if (this.progressListener != null) {
                if (!this.progressListener.isRunning())
                    return;
            }

            DebugLogger.getInstance().log(logTag + " createAndLoadObject for background");
            // The background passes 0 for both layer values.
            createAndLoadObject(0, 0, outputWidth, outputHeight, 0.0f, bitmap, outputWidth, outputHeight, 0.0f, 0.0f, animationType, false);
        } catch (Error error) {
            // On an Error, such as running out of memory, the partly built background is recycled
            // before the error is rethrown.
            new ErrorLogger().report(error, "OutOfMemoryError");
            error.printStackTrace();
            if (bitmap != null) {
                bitmap.recycle();
            }
            DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(error));
            throw error;
        } catch (Exception e) {
            // Exceptions, including an InterruptedException from the blur thread, are logged and
            // rethrown to initSystemData and then to the constructor.
            new ErrorLogger().report(e, "InterruptedException");
            e.printStackTrace();
            DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Runs the blur on a separate thread but waits for it, so the caller blocks until it ends. A
     * failed blur surfaces as OutOfMemoryError, and a missing result gives back the input.
     */
    private Bitmap blurBitmap(Activity activity, Bitmap bitmap)
            throws InterruptedException {
        Bitmap blurred = null;
        try {
            BlurTask theTask = new BlurTask(activity, bitmap);
            Thread blurProcessingThread = new Thread(theTask, "blurProcessingThread");
            blurProcessingThread.start();
            // join also makes the task's fields written on the worker thread visible here, so
            // reading failed and the result afterwards is consistent.
            blurProcessingThread.join();
            if (theTask.failed) {
                throw new OutOfMemoryError();
            } else if (theTask.getBlurredBitmap() != null) {
                blurred = theTask.getBlurredBitmap();
            } else {
                // When the blur produced nothing, the original is returned, and drawing it over
                // itself changes nothing visible.
                blurred = bitmap;
            }
        } catch (Error | Exception e) {
            new ErrorLogger().report(e, "Error | Exception");
            e.printStackTrace();
            DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
            throw e;
        }
        return blurred;
    }

    /**
     * Holds the input and output of one blur run for blurBitmap; failed is set only when an Error
     * is caught in run.
     */
    private class BlurTask implements Runnable {
        private Activity activity;
        private Bitmap sourceBitmap;
        private Bitmap blurredBitmap;
        private boolean failed = false;

        public BlurTask(Activity activity, Bitmap originalBitmap) {
            this.activity = activity;
            this.sourceBitmap = originalBitmap;
            DebugLogger.getInstance().log(logTag + " BlurProcessingThread");
        }

        /**
         * Only Errors are caught and turned into the failed flag; an exception thrown by the blur
         * engine is not caught in this method.
         */
        public void run() {
            try {
                BlurEngine blurer = new BlurEngine(this.activity);
                BlurOptions blurOptions = new BlurOptions();
                blurer.setOptions(blurOptions);
                BlurConfig blurConfig = new BlurConfig(blurOptions);
                blurConfig.adjust(100);
                blurer.render();
                this.blurredBitmap = blurer.apply(this.sourceBitmap);
            } catch (Error e) {
                new ErrorLogger().report(e, "OutOfMemoryError");
                e.printStackTrace();
                DebugLogger.getInstance().log(logTag + " In catch: " + Log.getStackTraceString(e));
                this.failed = true;
            }
        }

        /**
         * @returns the <code>Bitmap</code> resulting from the blur operation,
         * or <code>null</code> if the operation failed to occur or has
         * not completed.
         */
        public Bitmap getBlurredBitmap() {
            return this.blurredBitmap;
        }
    }

    /**
     * Builds the watermark strip: an icon at the left and fitted text to its right. Its width is a
     * third of the view width and its height equals the icon size.
     */
    private Bitmap createWatermarkBitmap(int viewWidth){
        DebugLogger.getInstance().log(logTag + " getWatermarkBitmap viewWidth: " + viewWidth);
        // For a view width of 1080, the strip is 360 wide, the icon box is 72, and the text area
        // is 288 by 72.
        int textBoxwidth = viewWidth / 3;
        int iconOutterSize = (int) (textBoxwidth * 0.20f);
        Rect rect = new Rect(0, 0, textBoxwidth - iconOutterSize, iconOutterSize);
        String text = context.getResources().getString(StringIds.watermarkText);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = this.context.getResources().getDisplayMetrics().density;
        // Uses the same fitting search as item text, so the watermark text takes the largest size
        // that fits the text area without breaking inside a word.
        int binarySearchTextSize = fitTextSize(10, 2500, text, new RectF(rect.left, rect.top, rect.width(), rect.height()), textPaint);
        textPaint.setTextSize(binarySearchTextSize);
        // Semi-transparent white with a thin black shadow so it stays readable on both light and
        // dark backgrounds.
        textPaint.setColor(Color.parseColor("#99ffffff"));
        textPaint.setShadowLayer(1f, 0.0f, 0.0f, Color.BLACK);

        StaticLayout textLayout;
        textLayout = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        int padding = Math.round(DisplayUtils.dpToPx(context, 1.0f));
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds2.watermarkIcon);
            // The icon is shrunk by 1 dp in pixels on each axis, so it sits slightly inside its
            // square.
            Bitmap watermarkIcon = Bitmap.createScaledBitmap(bitmap, iconOutterSize - padding, iconOutterSize - padding, true);

        try {
            Bitmap bmp = Bitmap.createBitmap(textBoxwidth, rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.save();

            int lineHeight = textLayout.getHeight();
            // The text starts after the icon box and is vertically centered in the strip, using
            // integer division as in renderTextBitmap.
            float translateX = rect.left + iconOutterSize;
            float translateY = (rect.height() - lineHeight) / 2;

            canvas.translate(translateX, translateY); // position the text
            textLayout.draw(canvas);
            canvas.restore();
            // Drawn after restore, so the text translation does not apply and the icon lands at
            // the top-left corner.
            canvas.drawBitmap(watermarkIcon, 0, 0, null);

            DebugLogger.getInstance().log(logTag + " Created Watermark bitmap: " + (bmp != null));
            return bmp;
        } catch (Error e) {
            new ErrorLogger().report(e, "OutofMemoryError");
            e.printStackTrace();
            DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Loads one sticker bitmap, fits it into its box keeping the aspect ratio, applies opacity,
     * tint and flip, and registers it with the sticker layer values. A bitmap that cannot be
     * loaded adds nothing.
     */
    private void addStickerObject(StickerItem stickerItem, float templateWidth, float templateHeight, float outputWidth){
        DebugLogger.getInstance().log(logTag + " setStickerObject");
        Bitmap stkrBitmap = null;
        // These values are already in output pixels, because addStickerAndTextObjects scaled the
        // item in place before this call.
        float x = (stickerItem.getPosX() );
        float y = (stickerItem.getPosY());
        float w = (stickerItem.getWidth());
        float h = (stickerItem.getHeight());
        DebugLogger.getInstance().log(logTag + " Component Id: " + stickerItem.getComponentId() + " Width: " + w + " Height: " + h);

        try {
            byte[] decryptedData = new byte[0];
            String[] strArr = new String[0];
            String sticker = "";
            File file = null;

            String stkrPath = stickerItem.getStickerPath();
            String tmp_stkrPath = stickerItem.getTempPath();
            // An empty temp path means the packaged sticker: the bytes returned by
            // JniUtils.decryptResourceJNI for the sticker path are decoded.
            if (tmp_stkrPath.equals("")) {
                decryptedData = JniUtils.decryptResourceJNI(context, stkrPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                stkrBitmap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length, options);
            } else {
                // Same format as the background temp path: the file path first, then four crop
                // fractions, then a rotation at index 5.
                strArr = tmp_stkrPath.split(":");
                sticker = strArr[0];
                DebugLogger.getInstance().log(logTag + " Sticker Path: " + sticker);
                file = new File(sticker);
                if(file.exists() && file.canRead()) {
                    DebugLogger.getInstance().log(logTag + " IsEncrypted: " + stickerItem.isEncrypted());
                    try {
                        // For encrypted files, the bytes pass through JniUtils.encodeBytesArrayJNI
                        // before decoding, and any rotation is applied before the crop, so the
                        // fractions refer to the rotated image.
                        if (stickerItem.isEncrypted()) {
                            FileInputStream fis = new FileInputStream(file);
                            byte[] data = DisplayUtils.readBytes(fis);
                            fis.close();
                            byte[] encodedData = JniUtils.encodeBytesArrayJNI(data);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            stkrBitmap = BitmapFactory.decodeByteArray(encodedData, 0, encodedData.length, options);

                            if(strArr.length > 5){
                                int stkrRotation = Integer.parseInt(strArr[5]);
                                Matrix matrixStkr = new Matrix();
                                matrixStkr.postRotate(stkrRotation);
                                stkrBitmap = Bitmap.createBitmap(stkrBitmap, 0, 0, stkrBitmap.getWidth(), stkrBitmap.getHeight(), matrixStkr, true);
                            }

                            if(strArr.length > 1){
                                float left = Float.parseFloat(strArr[1]);
                                float top = Float.parseFloat(strArr[2]);
                                float width = Float.parseFloat(strArr[3]);
                                float height = Float.parseFloat(strArr[4]);

                                // Crop fractions scale with the bitmap, for example 1000 by 800
                                // with 0.1, 0.2, 0.5, 0.5 keeps a 500 by 400 region starting at
                                // (100, 160).
                                stkrBitmap = Bitmap.createBitmap(stkrBitmap, (int) (stkrBitmap.getWidth() * left), (int) (stkrBitmap.getHeight() * top), (int) (stkrBitmap.getWidth() * width), (int) (stkrBitmap.getHeight() * height));
                            }

                        } else {
                            // Unencrypted files with crop data go through
                            // DisplayUtils.loadCroppedBitmap; without crop data, they are decoded
                            // directly.
                            if(strArr.length > 1){
                                stkrBitmap = DisplayUtils.loadCroppedBitmap(tmp_stkrPath, context);
                            }else {
                                stkrBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().report(e, "Exception");
                        e.printStackTrace();
                        DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
                    } catch (Error e) {
                        new ErrorLogger().report(e, "OutOfMemoryError");
                        e.printStackTrace();
                        DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
                        throw e;
                    }
                } else {
                    // A missing or unreadable file leaves the bitmap null, so no object is added
                    // and no progress is reported.
                    DebugLogger.getInstance().log(logTag + " Sticker Exist: " + file.exists() + " canRead: " + file.canRead());
                }
            }

            DebugLogger.getInstance().log(logTag + " Created stkrBitmap: " + (stkrBitmap != null) + " Width: " + (stkrBitmap != null ? stkrBitmap.getWidth() : 0) + " Height: " + (stkrBitmap != null ? stkrBitmap.getHeight() : 0));
            // Exceptions while decoding are only logged above, so reaching here with null skips
            // the sticker without error.
            if (stkrBitmap != null) {
                if (!stkrBitmap.isMutable()) {
                    stkrBitmap = stkrBitmap.copy(stkrBitmap.getConfig(), true);
                }

                // For a 200 by 100 box and a 400 by 400 bitmap, filling the width would need a
                // height of 200. The height is therefore fitted to 100, the width becomes 100, and
                // x moves right by 50 to center it. Otherwise the sticker takes the full width and
                // is centered vertically.
                float imageRatio = (float) stkrBitmap.getWidth() / (float) stkrBitmap.getHeight();
                float drawableHeight = w / imageRatio;
                float drawableWidth = h * imageRatio;
                if (w > w || drawableHeight > h) {
                    if (drawableWidth <= w && h <= h) {
                        drawableHeight = h;
                        x += (w - drawableWidth) / 2;
                    } else {
                        drawableWidth = w;
                        drawableHeight = h;
                    }
                } else {
                    drawableWidth = w;
                    y += (h - drawableHeight) / 2;
                }

                // A fitted size that truncates to zero on either axis skips the sticker.
                if (((int) drawableWidth) > 0 && ((int) drawableHeight) > 0) {

                    DebugLogger.getInstance().log(logTag + " drawableWidth: " + drawableWidth + " drawableHeight: " + drawableHeight);
                    stkrBitmap = Bitmap.createScaledBitmap(stkrBitmap, (int) drawableWidth, (int) drawableHeight, true);

                    Paint stickerPaint = new Paint();

                    // Opacity is a percentage, for example 40 gives round(102.0) = 102.
                    int stickerAlpha = Math.round((stickerItem.getOpacity() / 100f) * 255f);
                    stickerPaint.setAlpha(stickerAlpha);

                    ColorFilter colorFilter;
                    // LightingColorFilter with a zero multiplier replaces every pixel's RGB with
                    // the added color while keeping its alpha. With colorType "white", a nonzero
                    // color tints the whole shape that color. Otherwise hue 0 paints it white and
                    // hue 100 black.
                    if (stickerItem.getColorType().equals("white")) {
                        if (stickerItem.getColor() == 0) {
                            colorFilter = null;
                        } else {
                            colorFilter = new LightingColorFilter(0x00000000, stickerItem.getColor());
                        }
                    } else if (stickerItem.getHue() == 0) {
                        colorFilter = new LightingColorFilter(0x00000000, Color.WHITE);
                    } else if (stickerItem.getHue() == 100) {
                        colorFilter = new LightingColorFilter(0x00000000, Color.BLACK);
                    } else if (stickerItem.getHue() < 1 || stickerItem.getHue() > 5) {
                        colorFilter = StickerFilterFactory.createFilter(stickerItem.getHue());
                    } else {
                        colorFilter = null;
                    }

                    if (colorFilter != null) {
                        stickerPaint.setColorFilter(colorFilter);
                    }

                    stickerPaint.setAntiAlias(true);
                    stickerPaint.setFilterBitmap(true);

                    int dhW = (int) drawableWidth / 2;
                    int dhH = (int) drawableHeight / 2;

                    Matrix stkrMatrix = new Matrix();

                    // A nonzero flip mirrors the sticker horizontally about its own center.
                    if(stickerItem.getFlipX() != 0){
                        stkrMatrix.preScale(-1, 1, dhW, dhH);
                    }

                    DebugLogger.getInstance().log(logTag + " drawableWidth: " + drawableWidth + " drawableHeight: " + drawableHeight);
                    // The scaled sticker has the same size as this bitmap, so the matrix only
                    // mirrors and never moves or resizes it.
                    Bitmap finalStkrBitmap = Bitmap.createBitmap((int) drawableWidth, (int) drawableHeight, Bitmap.Config.ARGB_8888);
                    Canvas stkrcanvas = new Canvas(finalStkrBitmap);
                    stkrcanvas.drawBitmap(stkrBitmap, stkrMatrix, stickerPaint);

                    DebugLogger.getInstance().log(logTag + " createAndLoadObject " + (stkrBitmap != null) + " Width: " + (stkrBitmap != null ? stkrBitmap.getWidth() : 0) + " Height: " + (stkrBitmap != null ? stkrBitmap.getHeight() : 0));
                    // Stickers pass 0.5 as layerWidth and take the current offset before it is
                    // raised by 0.5.
                    createAndLoadObject(x, y, drawableWidth, drawableHeight, stickerItem.getRotation(), finalStkrBitmap, templateWidth, templateHeight, 0.5f, this.layerOffset, this.animationType, false);
                    this.layerOffset = this.layerOffset + 0.5f;

                    // Only the intermediate scaled bitmap is recycled; the final bitmap has been
                    // handed to createAndLoadObject.
                    stkrBitmap.recycle();
                }
            }
        } catch (Error e) {
            new ErrorLogger().report(e, "OutOfMemoryError");
            e.printStackTrace();
            DebugLogger.getInstance().log(this.logTag + " In catch: " + Log.getStackTraceString(e));
            throw e;
        }
    }
    /**
     * Fills a width by height bitmap with a drawable resource repeated in both directions, with
     * the tile scaled first; a scale of zero or less counts as 1.
     */
    private Bitmap createTiledBitmap(Context ctx, int resId, int width, int height, float scale) {
        if (scale <= 0.0f) {
            scale = 1.0f;
        }

        Rect dst = new Rect(0, 0, width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
        // For example, a 64 by 64 tile at a scale of 0.5 becomes a 32 by 32 tile before repeating.
        Bitmap scaledSrc = Bitmap.createScaledBitmap(
                src,
                Math.round(src.getWidth() * scale),
                Math.round(src.getHeight() * scale),
                false
        );
        BitmapShader tileShader = new BitmapShader(scaledSrc, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(tileShader);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);
        tempCanvas.drawRect(dst, paint);
        return result;
    }

    /**
     * Converts a pixel rectangle into units of the given template height, uploads the bitmap as a
     * texture, registers it with the native object and reports progress. The layer values and
     * animation type pass through unchanged.
     */
    public void createAndLoadObject(float left, float top, float width, float height, float rotation, Bitmap bitmap, float templateWidth, float templateHeight, float layerWidth, float layerHeight, int animationType, boolean isWatermark) {
        DebugLogger.getInstance().log(logTag + " createAndLoadObject");

        // x is shifted by half the difference between height and width, as if centered in a square
        // whose side is the height. For a 1080 by 1920 template, left 0 gives (0 + 420) / 1920 =
        // 0.21875.
        float d_left = (left + (templateHeight - templateWidth) / 2) / templateHeight;
        float d_top = (top + (templateHeight - templateHeight) / 2) / templateHeight;
        // Width and height are divided by the height as well, so both axes share one unit.
        float d_width = width / templateHeight;
        float d_height = height / templateHeight;
        // Degrees are turned into radians in the opposite direction, for example a rotation of 90
        // gives 270 degrees, about 4.712 radians.
        float d_rotation = (360 - rotation) * (float) Math.PI / 180;

        // The texture id returned here is what the native object receives; the bitmap itself is
        // not passed to it.
        int textureId = GlTextureLoader.loadTexture(this.context, bitmap);

        if(isWatermark) {
            CreateWatermarkComponent(this.nativeHandle, d_left, d_top, d_width, d_height, d_rotation, textureId, layerWidth, layerHeight, animationType);
        }
        else {
            CreatePVComponent(this.nativeHandle, d_left, d_top, d_width, d_height, d_rotation, textureId, layerWidth, layerHeight, animationType);
        }
        // Called once for every object registered, including the background and watermark, so
        // processedCount reaches totalObjectCount when nothing is skipped.
        reportProgress();
    }

    /**
     * Two above the current offset, that is, beyond the next text (+1) or sticker (+0.5)
     * increment.
     */
    public float getNextLayerOffset(){
        return this.layerOffset + 2f;
    }
    /**
     * Shrinks one side of the area to match the source aspect ratio, keeping the other side. For
     * an area of 1080 by 1920 and a ratio of 4:5, the matching height is 1350 and the result is
     * {1080, 1350}.
     */
    public int[] computeFitSize(float areaWidth, float areaHeight, int srcWidth, int srcHeight){
        float resizeHeight = 0.0f;
        float resizeWidth = 0.0f;

        resizeHeight = heightForWidth(srcWidth, srcHeight, areaWidth);
        resizeWidth = widthForHeight(srcWidth, srcHeight, areaHeight);
        // The subtraction rounds a fractional size up, for example 1350.4 gives 1920 - 569 = 1351.
        if (resizeWidth < areaWidth)
            return new int[]{((int)areaWidth - (int)(areaWidth - resizeWidth)), (int)areaHeight};

        if (resizeHeight < areaHeight)
            return new int[]{(int)areaWidth, ((int)areaHeight - (int)(areaHeight - resizeHeight))};

        return new int[]{(int)areaWidth, (int)areaHeight};
    }

    /**
     * Takes a "W:H" string such as "4:5"; parts that are not integers throw NumberFormatException,
     * which the gradient branch catches.
     */
    public int[] getFittedSize(int toWidth, int toHeight, String aspectRatio) {
        int[] fittedSize;

        if (aspectRatio.equals("")) {
            fittedSize = new int[]{toWidth, toHeight};
        } else {
            // Else split aspect ratio string to extract the proportions.
            String[] aspectRatioArr = aspectRatio.split(":");
            // Compute fitted size using utility method
            fittedSize = computeFitSize(toWidth, toHeight, Integer.parseInt(aspectRatioArr[0]),
                    Integer.parseInt(aspectRatioArr[1]));
        }

        // Return fitted size.
        return fittedSize;
    }

    /**
     * Center-crops the bitmap to the aspect ratio of the target size without scaling it.
     */
    public Bitmap cropToAspect(Bitmap bitmap, int toAspectWidth, int toAspectHeight){
        Bitmap resultBitmap = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float imageWidth = bitmapWidth;
        float resizeWidth = 0.0f;
        float imageHeight = bitmapHeight;
        float resizeHeight = 0.0f;


        // Height matching the bitmap width at the destination aspect ratio
        resizeHeight = heightForWidth(toAspectWidth, toAspectHeight, imageWidth);

        // Width matching the bitmap height at the destination aspect ratio
        resizeWidth = widthForHeight(toAspectWidth, toAspectHeight, imageHeight);

        // Bitmap is too wide: crop it horizontally, keeping it centered
        if (resizeWidth < imageWidth) {
            // For a 2000 by 1000 bitmap and a 1080 by 1920 target, the matching width is 562.5, so
            // the crop starts at (int) 1437.5 / 2 = 718 and is 562 wide.
            int cropWidthDiff = (int)(imageWidth - resizeWidth) / 2;
            resultBitmap = Bitmap.createBitmap (bitmap, cropWidthDiff, 0, (int)resizeWidth, (int)imageHeight);

        }

        // Bitmap is too tall: crop it vertically, keeping it centered
        if (resizeHeight < imageHeight) {
            // When the bitmap is too tall instead, the same centering applies to rows.
            int cropHeightDiff = (int)(imageHeight - resizeHeight) / 2;
            resultBitmap = Bitmap.createBitmap (bitmap, 0, cropHeightDiff, (int)imageWidth, (int)resizeHeight);
        }

        // Aspect ratio already matches: keep the original bitmap
        if (resizeWidth == imageWidth && resizeHeight == imageHeight) {
            resultBitmap = bitmap;
        }

        return resultBitmap;
    }

    /**
     * Frees the native object; the handle is not cleared, so no other call should follow this one.
     */
    public void destroy() {
        DeleteObjectNative(nativeHandle);
    }

    /**
     * Forwards the opacity of this frame to the native object, which draws the registered objects.
     */
    public void drawFrame(float opacity) {
        DrawFrameNative(this.nativeHandle, opacity);
    }

    /**
     * Forwarded to the native object, which must be told about each new surface before drawing.
     */
    public void onSurfaceCreated() {
        SurfaceCreatedNative(this.nativeHandle);
    }

    /**
     * Passes the new surface size to the native object.
     */
    public void onSurfaceChanged(int width, int height) {
        SurfaceChangedNative(this.nativeHandle, width, height);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * The throwable caught by the constructor, or null when construction succeeded.
     */
    public Throwable getInitError() {
        return this.initError;
    }

    public boolean isOutOfMemory() {
        return this.outOfMemory;
    }

    public boolean isLinkFailed() {
        return this.linkFailed;
    }

    /**
     * Counts one object and, while the listener is running, reports the share done as a whole
     * percentage. The count still grows while it is stopped.
     */
    private void reportProgress(){

        if(this.progressListener != null){
            processedCount++;
            if(this.progressListener.isRunning()){
                if(processedCount == this.totalObjectCount){
                    this.progressListener.setProgress(100);
                }else {
                    // For example, 3 of 7 objects gives (int) 42.857 = 42; the last object sets
                    // exactly 100.
                    int percent = (int) ((processedCount / (float) this.totalObjectCount) * 100);
                    this.progressListener.setProgress(percent);
                }
            }
        }
    }

    /**
     * Returns the handle stored in nativeHandle.
     */
    private native long CreateObjectNative(Context context);

    private native void DeleteObjectNative(long self);

    private native void DrawFrameNative(long self, float opacity);

    private native void SurfaceCreatedNative(long self);

    private native void SurfaceChangedNative(long self, int width, int height);

    /**
     * Receives the normalized geometry from createAndLoadObject; the parameters named
     * templateWidth and templateHeight here get its layerWidth and layerHeight values.
     */
    private native void CreatePVComponent(long self, float d_left, float d_top, float d_width, float d_height, float rotation, int textureId, float templateWidth, float templateHeight, int animationType);

    /**
     * Same arguments as CreatePVComponent, used only for the watermark.
     */
    private native void CreateWatermarkComponent(long self, float d_left, float d_top, float d_width, float d_height, float rotation, int textureId, float templateWidth, float templateHeight, int animationType);

    private native void SetAnimationTypeNative(long self, int animationType);

    private native static int[] getVideoRecorderParamsJNI(Context context);

    /**
     * Width at the given height for a mainWidth by mainHeight ratio, for example 4:5 at a height
     * of 1920 gives 1536.
     */
    private float widthForHeight(int mainWidth, int mainHeight, float newHeight) {
        return (float) mainWidth * newHeight / (float) mainHeight;
    }

    /**
     * Height at the given width for the same ratio, for example 4:5 at a width of 1080 gives 1350.
     */
    private float heightForWidth(int mainWidth, int mainHeight, float newWidth) {
        return (float) mainHeight * newWidth / (float) mainWidth;
    }
}
