/*
 * Renders one stored poster template into a single bitmap. getTemplateBitmap builds the background
 * from the template's profile type and crops it to the template's aspect ratio. It then blends an
 * optional blurred copy and an optional image overlay over it. addStickerAndTextToCanvas then
 * loads the template's stickers and texts from DatabaseHandler, sorts them by their order value,
 * and draws each one through setStickerDrawable or setTextDrawableOnCanvas; text size comes from a
 * binary search over layouts. The view size and the static GlResourceCleaner fields must be
 * written before components are scaled, and the AsyncTask job is checked between stages so a
 * cancelled build stops early.
 */
package com.ixlarel.postermaker.test;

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
import android.os.AsyncTask;
import android.os.Environment;
import androidx.core.graphics.ColorUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.DBFramesRecyclerAdapter;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.main.JniUtils;
import com.ixlarel.postermaker.utility.GPUImageFilterTools;
import com.ixlarel.postermaker.utility.ImageUtils;
import com.fennotro.demo.view.ColorFilterGenerator;
import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

import org.json.JSONException;
import org.json.JSONObject;

import l2.GlResourceCleaner;

/**
 * One instance holds per-build state in plain fields (view size, canvas size), which each
 * getTemplateBitmap call overwrites, so calls on the same instance must not overlap.
 */
public class TestViewTemplateCanvas {

    /**
     * Placeholder size, replaced by the final background size in getTemplateBitmap before any
     * drawing.
     */
    int canvasWidth = 200;
    int canvasHeight = 200;
    private Context context;
    private int curTileId = 0;
    /**
     * The constructor divides the screen width by this to get the initial square view size, so
     * with 2 and a 1080 px wide screen each view starts at 540 x 540.
     */
    int numberOfViewsPerRow = 2;
    /**
     * Used as inTargetDensity for every decode here and as the density of the canvases this class
     * creates.
     */
    int targetDensity = DisplayMetrics.DENSITY_DEFAULT;
    /**
     * Polled between stages; a cancelled job makes the builders return early, and isTemplateLoaded
     * cancels it from here.
     */
    AsyncTask job;
    /**
     * Reference size passed to every GlResourceCleaner scaling call; it stays fixed after the
     * constructor, unlike the view size.
     */
    int screenWidth,
            screenHeight;
    /**
     * screenToImageRatio is set to 1 here and not reassigned in this class, so the divisions by it
     * leave values as they are.
     */
    float viewWidth,
            viewHeight, ratioIs,
            screenToImageRatio = 1.0f;


    /**
     * Both sizes are truncated to int for screenWidth and screenHeight, while the view starts as a
     * square of width / numberOfViewsPerRow, independent of the height argument.
     */
    public TestViewTemplateCanvas(Context context, float width, float height, AsyncTask job) {
        this.context = context;
        this.job = job;
        this.screenWidth = (int) width;
        this.screenHeight = (int) height;
        viewWidth = viewHeight = width / numberOfViewsPerRow;
        ratioIs = viewWidth / viewHeight;
    }

    /**
     * Builds one template preview: the background by profile type, then the blur overlay, the
     * image overlay, and stickers and text in their stored order. Returns null when the job is
     * cancelled or DBFramesRecyclerAdapter.isTemplateLoaded is set. An OutOfMemoryError is
     * rethrown after the working bitmap is recycled.
     */
    public Bitmap getTemplateBitmap(TemplateInfo templateInfo) {

        //=================set view width and height=========
        // The ratio has the form "w:h" or "w:h:width:height"; the larger of the
        // given width/height becomes the square view size, otherwise the screen size is used.
        //aspectRatioWidth = aspectRatioOfCurrentTemplate width
        // aspectRatioHeight = aspectRatioOfCurrentTemplate height
        String ratio = templateInfo.getRATIO();

        // An empty ratio keeps the current view size and the aspect ratio already held in
        // GlResourceCleaner.
        if (!"".equals(ratio)) {

            // Parts 0 and 1 are always read as the aspect ratio; parts 2 and 3, when present, give
            // the pixel size.
            String dimensions[] = ratio.split(":");
            // For example "4:5:1080:1350" makes the view 1350 x 1350, the larger of the two. The
            // crop to 4:5 happens later, in cropInRatio.
            if (dimensions.length > 2) {
                int width = Integer.parseInt(dimensions[2]);
                int height = Integer.parseInt(dimensions[3]);
                if (width > height) viewWidth = viewHeight = width;
                else viewWidth = viewHeight = height;

            } else {
                // A plain "w:h" ratio uses the full screen size; the crop then trims it to the
                // ratio.
                viewWidth = screenWidth;
                viewHeight = screenHeight;
            }

            // These are static values, so every caller reading GlResourceCleaner sees the ratio of the
            // template built last.
            GlResourceCleaner.aspectRatioWidth = Integer.parseInt(dimensions[0]);
            GlResourceCleaner.aspectRatioHeight = Integer.parseInt(dimensions[1]);
        }

        // Set even when the ratio is empty, so GlResourceCleaner always reflects this build's view size.
        GlResourceCleaner.currentScreenWidth = (int) viewWidth;
        GlResourceCleaner.currentScreenHeight = (int) viewHeight;
        //===============================
        if (job.isCancelled()) {
            return null;
        }
        // A set flag is treated like cancellation; cancelling the job as well makes later
        // isCancelled checks true, so the remaining stages stop too.
        if (DBFramesRecyclerAdapter.isTemplateLoaded) {
            job.cancel(true);
            return null;
        }
        Bitmap bgBitmap = null, resized = null;
        // Any OutOfMemoryError while building the background recycles the partial bitmap before it
        // is rethrown, so the caller does not keep a half-built image alive.
        try {
            if (templateInfo.getPROFILE_TYPE().equals("Background")) {
                try {
                    // The frame name is passed to the native routine, which returns image bytes;
                    // they are decoded at their own size, without scaling to the view.
                    byte[] backgroundBytes = JniUtils.decryptResourceJNI(context, templateInfo.getFRAME_NAME());
                    resized = BitmapFactory.decodeByteArray(backgroundBytes, 0, backgroundBytes.length);
                } catch (UnsatisfiedLinkError e) { // no native library: the packaged background is left out
                    resized = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
                }
                // Cropping uses the raw ratio string, so an empty ratio leaves the decoded image
                // uncropped.
                resized = cropInRatio(resized, templateInfo.getRATIO());
            } else if (templateInfo.getPROFILE_TYPE().equals("Texture")) {//for texture
                curTileId = context.getResources().getIdentifier(templateInfo.getFRAME_NAME(), "drawable", context.getPackageName());
                int textureCurrentSize = 100; //default texture size
                String texture_size = templateInfo.getSEEK_VALUE();
                try {
                    // A non-numeric SEEK_VALUE (for example "") throws before scaling, so the size
                    // stays at the unscaled default of 100. A numeric value is scaled by
                    // GlResourceCleaner from the screen size.
                    textureCurrentSize = Integer.parseInt(texture_size);
                    // to adjust texture size according to ratio
                    textureCurrentSize = GlResourceCleaner.getNewWidth(textureCurrentSize, screenWidth, screenHeight);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A blank, ratio-cropped canvas gives the tiling its target size; getTiledBitmap
                // then fills it with the named drawable at that tile size.
                resized = cropInRatio(Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888), templateInfo.getRATIO());
                resized = GlResourceCleaner.getTiledBitmap(context, templateInfo.getFRAME_NAME(), resized, textureCurrentSize);
            } else if (templateInfo.getPROFILE_TYPE().equals("Color")) {

                String color = templateInfo.getTEMPCOLOR();
                int col = Color.WHITE;
                try {
                    // TEMPCOLOR holds hex digits without the '#', for example "ff0000" for red;
                    // text that Color.parseColor rejects leaves the colour white.
                    col = Color.parseColor("#" + color);
                } catch (IllegalArgumentException e) {
                    // keep the default color
                }
                resized = ImageUtils.getColoredBitmap(col, (int) viewWidth, (int) viewHeight);
                resized = cropInRatio(resized, templateInfo.getRATIO());

            } else if (templateInfo.getPROFILE_TYPE().equals("Gradient")) {//for gradient
                try {
                    // The JSON must carry Orient, Color1, Color2 and Type, plus Prog_radius for a
                    // non-linear type; a missing key or bad JSON leaves resized null.
                    JSONObject temp_color = new JSONObject(templateInfo.getTEMPCOLOR());
                    String orient = temp_color.getString("Orient");
                    int color1 = temp_color.getInt("Color1");
                    int color2 = temp_color.getInt("Color2");
                    // Orient must match a GradientDrawable.Orientation constant name exactly, for
                    // example "TOP_BOTTOM".
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.valueOf(orient), new int[]{color1, color2});
                    gd.mutate();
                    String grad_Type = temp_color.getString("Type");
                    if (grad_Type.equals("LINEAR"))
                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    else {
                        // The temporary bitmap exists only to give a width for the radius.
                        // Prog_radius is a percentage, so 50 with a 1080 px wide bitmap gives a
                        // radius of 540.
                        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) viewWidth, (int) viewHeight);
                        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        gd.setGradientRadius((temp_color.getInt("Prog_radius") * bitmap.getWidth()) / 100);
                    }

                    resized = GlResourceCleaner.drawableToBitmap(gd, (int) viewWidth, (int) viewHeight);
                    resized = cropInRatio(resized, templateInfo.getRATIO());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (templateInfo.getPROFILE_TYPE().equals("Temp_Path")) {

                // The DCIM sticker folder must exist or be creatable before the saved image is
                // read; if not, an error toast is shown and the background stays null.
                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File dir = new File(sdCard, ".Poster Maker Stickers/category1");
                if (dir.exists() || dir.mkdirs()) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File f = new File(file, ".Poster Maker Stickers/category1");
                    if (f.exists()) {
                        // TEMP_PATH is used as given; it does not have to lie inside the folder
                        // checked above.
                        File tmpFile = new File(templateInfo.getTEMP_PATH());
                        if (tmpFile.exists()) {
                            try {
                                resized = ImageUtils.resizeBitmap(BitmapFactory.decodeFile(tmpFile.getAbsolutePath()), (int) viewWidth, (int) viewHeight);
                                resized = cropInRatio(resized, templateInfo.getRATIO());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError err) {
                                err.printStackTrace();
                                throw err;
                            }
                        }
                    }
                } else {
                    Log.d("", "Can't create directory to save image.");
                    Toast.makeText(context, context.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            // resized may already hold a decoded bitmap here, so it is released before the error
            // goes up.
            if (resized != null) resized.recycle();
            throw error;
        }

        if (job.isCancelled()) {
            return null;
        }
        if (DBFramesRecyclerAdapter.isTemplateLoaded) {
            job.cancel(true);
            return null;
        }
        try {
            // A background that could not be made (a missing or unreadable file, bad gradient JSON,
            // an unknown profile type) is left blank, as a packaged one without the native library.
            if (resized == null) {
                // A missing background is replaced by a transparent canvas of the view size,
                // cropped to the ratio, so the later steps always have a bitmap to draw over.
                resized = cropInRatio(Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888), templateInfo.getRATIO());
            }
            // Every background passes through the same resize to the view size, whatever branch
            // made it.
            resized = ImageUtils.resizeBitmap(resized, (int) viewWidth, (int) viewHeight);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            if (resized != null) resized.recycle();
            throw error;
        }
        try {
            // The canvas takes the size of the prepared background, and overlay placement and
            // component clamping use these values.
            canvasWidth = resized.getWidth();
            canvasHeight = resized.getHeight();
            // Drawing goes onto a fresh bitmap, so resized stays unchanged and can still be
            // blurred for the overlay.
            bgBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas template_mainCanvas = new Canvas(bgBitmap);
            template_mainCanvas.drawBitmap(resized, 0, 0, null);

            if (job.isCancelled()) {
                return null;
            }
            if (DBFramesRecyclerAdapter.isTemplateLoaded) {
                job.cancel(true);
                return null;
            }
            // ============Add Overlay blur layer=============
            Paint overlaypaint;
            // OVERLAY_BLUR serves both as the switch and as the paint alpha (0 to 255) of the
            // blurred copy drawn over the background.
            if (templateInfo.getOVERLAY_BLUR() > 0) {
                overlaypaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                overlaypaint.setAlpha(templateInfo.getOVERLAY_BLUR());
                // The context is cast to Activity for GPUImage, so building with a non-Activity
                // context and a blur value throws ClassCastException.
                Bitmap blurred = gaussianBlur((Activity) context, resized);
                blurred.setDensity(targetDensity);
                template_mainCanvas.drawBitmap(blurred, 0, 0, overlaypaint);//draw overlay blur
                blurred.recycle();
            }

            if (job.isCancelled()) {
                return null;
            }
            if (DBFramesRecyclerAdapter.isTemplateLoaded) {
                job.cancel(true);
                return null;
            }

            // The overlay needs both a drawable name and a positive opacity; the name is looked up
            // as a drawable in this package.
            if (!templateInfo.getOVERLAY_NAME().equals("") && templateInfo.getOVERLAY_OPACITY() > 0) {
                int id = context.getResources().getIdentifier(templateInfo.getOVERLAY_NAME(), "drawable", context.getPackageName());
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(
                        context.getResources(), id, (int) viewWidth, (int) viewHeight);
                overlaypaint = new Paint();
                overlaypaint.setAlpha(templateInfo.getOVERLAY_OPACITY());
                Rect dest;
                Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // overlay is drawn as a square over the longer side, centred
                if (canvasHeight > canvasWidth) {
                    // The overlay becomes a square on the longer side, centred. For a 1080 x 1350
                    // canvas, left = -135 and dest = (-135, 0, 1215, 1350), so 135 px are cut off
                    // on each side.
                    int left = -(canvasHeight - canvasWidth) / 2;
                    dest = new Rect(left, 0, left + canvasHeight, canvasHeight);
                } else {
                    int top = -(canvasWidth - canvasHeight) / 2;
                    dest = new Rect(0, top, canvasWidth, top + canvasWidth);
                }
                template_mainCanvas.drawBitmap(bitmap, source, dest, overlaypaint);//draw layer of overlay
            }

            if (job.isCancelled()) {
                return null;
            }
            if (DBFramesRecyclerAdapter.isTemplateLoaded) {
                job.cancel(true);
                return null;
            }
            // Components are drawn last, on top of background and overlays. The returned flag is
            // not checked, so a build stopped mid-component still returns bgBitmap.
            addStickerAndTextToCanvas(template_mainCanvas, templateInfo);
            return bgBitmap;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            if (resized != null) resized.recycle();
            throw error;
        }
    }

    /**
     * It loads stickers And Text ;
     */
    private boolean addStickerAndTextToCanvas(Canvas canvas, TemplateInfo templateInfo) {

        // Stickers and texts are fetched fresh for this template id on each call, and the objects
        // are then changed in place with scaled values.
        DatabaseHandler db = DatabaseHandler.getDbHandler(context);

        // Get sticker information of this template
        ArrayList<ComponentInfo> stickerList = db.getComponentInfoList(templateInfo.getTEMPLATE_ID(), "STICKER");
        // Get sticker text information of this template
        ArrayList<TextInfo> textList = db.getTextInfoList(templateInfo.getTEMPLATE_ID());

        //creating sticker list according to its order and add sticker in canvas
        HashMap<Integer, Object> map = new HashMap<>();
        // Keys are ORDER values shared by stickers and texts; a repeated order keeps only the last
        // entry put, so a text replaces a sticker with the same order.
        for (ComponentInfo stickerInfo : stickerList)
            map.put(stickerInfo.getORDER(), stickerInfo);
        for (TextInfo textInfo : textList)
            map.put(textInfo.getORDER(), textInfo);

        if (map.size() != 0) {
            List<Integer> mapKeys = new ArrayList<>(map.keySet());
            // Sorting the keys ascending gives the paint order: lower ORDER values are drawn first
            // and end up underneath.
            Collections.sort(mapKeys);
            int listSize = mapKeys.size();
            try {
                Object component;
                ComponentInfo stickerInfo;
                TextInfo textInfo;
                // About 1.5 dp in pixels; each box is moved in by this amount and shrunk by twice
                // it before scaling, which undoes the padding around the stored box.
                int padding = Math.round(ImageUtils.dpToPx(context, 1.5f));   //this is padding to be added to sticker
                for (int i = 0; i < listSize; i++) {
                    component = map.get(mapKeys.get(i));
                    if (component instanceof ComponentInfo) {
                        stickerInfo = (ComponentInfo) component;
                        // Position, size and margin are converted from the stored layout to the
                        // current view through GlResourceCleaner, using screenWidth and
                        // screenHeight as reference.
                        stickerInfo.setPOS_X(GlResourceCleaner.getNewX(stickerInfo.getPOS_X() + padding, screenWidth, screenHeight));
                        stickerInfo.setPOS_Y(GlResourceCleaner.getNewY(stickerInfo.getPOS_Y() + padding, screenWidth, screenHeight));
                        stickerInfo.setWIDTH(GlResourceCleaner.getNewWidth(stickerInfo.getWIDTH() - 2 * padding, screenWidth, screenHeight));
                        stickerInfo.setHEIGHT(GlResourceCleaner.getNewHeight(stickerInfo.getHEIGHT() - 2 * padding, screenWidth, screenHeight));
                        stickerInfo.setFIELD_TWO(GlResourceCleaner.getMargin(stickerInfo.getFIELD_TWO(), screenWidth, screenHeight, padding));
                        // The sticker source is chosen by setStickerDrawable: RES_ID when
                        // STKR_PATH is empty, otherwise the file.
                        setStickerDrawable(canvas, stickerInfo.getRES_ID(), stickerInfo.getSTKR_PATH(), stickerInfo);
                    } else {
                        textInfo = (TextInfo) component;
                        textInfo.setPOS_X(GlResourceCleaner.getNewX(textInfo.getPOS_X() + padding, screenWidth, screenHeight));
                        textInfo.setPOS_Y(GlResourceCleaner.getNewY(textInfo.getPOS_Y() + padding, screenWidth, screenHeight));
                        textInfo.setWIDTH(GlResourceCleaner.getNewWidth(textInfo.getWIDTH() - 2 * padding, screenWidth, screenHeight));
                        textInfo.setHEIGHT(GlResourceCleaner.getNewHeight(textInfo.getHEIGHT() - 2 * padding, screenWidth, screenHeight));
                        textInfo.setFIELD_TWO(GlResourceCleaner.getMargin(textInfo.getFIELD_TWO(), screenWidth, screenHeight, padding));
                        setTextDrawableOnCanvas(canvas, textInfo);
                    }
                    //=================
                    if (job.isCancelled()) {
                        // true means the loop stopped on cancellation; components after this one
                        // are not drawn.
                        return true;
                    }
                    if (DBFramesRecyclerAdapter.isTemplateLoaded) {
                        job.cancel(true);
                        return true;
                    }
                    //===============
                }
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                throw err;
            }
        }
        // false is returned both after drawing every component and when the template has none.
        return false;
    }

    //draws a sticker bitmap onto the canvas
    private void setStickerDrawable(Canvas canvas, String resId, String stckr_path, ComponentInfo stickerInfo) {

        //get sticker height width,position from sticker object

        float sPosX = stickerInfo.getPOS_X();
        float sPosY = stickerInfo.getPOS_Y();
        float sWidth = stickerInfo.getWIDTH();
        float sHeight = stickerInfo.getHEIGHT();

        //------get sticker margin
        String margin = stickerInfo.getFIELD_TWO();
        int xMargin = 0;
        int yMargin = 0;
        // FIELD_TWO holds "x,y" margins; both parts must parse as ints, and an empty string means
        // no margin.
        if (!"".equals(margin)) {
            String[] marginArray = margin.split(",");
            xMargin = Integer.parseInt(marginArray[0]);
            yMargin = Integer.parseInt(marginArray[1]);
        }
        //--------------------------

        //-----get canvas height width
        int canvasMainWidth = canvas.getWidth();
        int canvasMainHeight = canvas.getHeight();
        // A negative margin widens the allowed area. With a 1080 px canvas and xMargin -40 the
        // limit is 1120, so a sticker may stick out past the edge.
        if (xMargin < 0) {
            canvasMainWidth -= xMargin;
        }
        if (yMargin < 0) {
            canvasMainHeight -= yMargin;
        }
        //-------------------------------

        //-------if component out of canvas then scale to canvas border
        if (sWidth > canvasMainWidth) sWidth = canvasMainWidth;
        // The box is clamped to the allowed area, but its position is not changed.
        if (sHeight > canvasMainHeight) sHeight = canvasMainHeight;
        //-------------------------------------------------------------------------

        //------apply sticker
        try {
            Bitmap bitmap = null;
            // An empty path means a packaged sticker, decrypted by native code from RES_ID;
            // without the native library the sticker is skipped.
            if (stckr_path.equals("")) {
                byte[] stickerBytes;
                try {
                    stickerBytes = JniUtils.decryptResourceJNI(context, resId);
                } catch (UnsatisfiedLinkError e) { // no native library: the packaged sticker is left out
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding at the class density matches the density set on this class's canvases.
                options.inTargetDensity = targetDensity;
                bitmap = BitmapFactory.decodeByteArray(stickerBytes, 0, stickerBytes.length, options);
                Log.d("", "Sticker Bitmap created.");
            } else {
                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File dir = new File(sdCard, ".Poster Maker Stickers/category1");
                // As with Temp_Path backgrounds, the DCIM folder is checked first, but the sticker
                // is read from stckr_path itself; a missing file leaves bitmap null.
                if (dir.exists() || dir.mkdirs()) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File f = new File(file, ".Poster Maker Stickers/category1");
                    if (f.exists()) {
                        File tmpFile = new File(stckr_path);
                        bitmap = null;
                        if (tmpFile.exists()) {
                            try {
                                bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError err) {
                                err.printStackTrace();
                                throw err;
                            }
                        }
                    }
                } else {
                    Log.d("", "Can't create directory to save image.");
                    Toast.makeText(context, context.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // A sticker that could not be decoded is skipped without error.
            if (bitmap != null) {

                //-----getting ratio
                float sRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();  // (W/H)
                //--------------------------------

                //-------get sticker new position and adjust it according to ratio
                float final_width, final_height;
                // The sticker keeps its own aspect ratio inside the box. For a 400 x 200 box and a
                // square image, the height fills: final size 200 x 200, and sPosX moves right by
                // 100 to centre it.
                if (sWidth > sHeight) {
                    final_width = sRatio * sHeight;
                    final_height = sHeight;
                    sPosX = sPosX + (sWidth - final_width) / 2;
                } else {
                    final_width = sWidth;
                    final_height = final_width / sRatio;
                    sPosY = sPosY + (sHeight - final_height) / 2;
                }
                //------------------------------------------------------------------
                //------scale bitmap
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) final_width, (int) final_height, false);
                //----end scale bitmap
                //--------------------------

                //-------set paint color to sticker
                Paint paint = new Paint();
                // STC_OPACITY is a percentage, so 50 gives round(127.5) = 128 as paint alpha.
                paint.setAlpha(Math.round((stickerInfo.getSTC_OPACITY() / (float) 100) * 255));
                ColorFilter filter = null;

                // LightingColorFilter with multiplier 0 replaces each pixel's RGB with the add
                // colour and keeps its alpha, so a "white" sticker becomes a flat silhouette in
                // STC_COLOR; a colour of 0 leaves it untouched.
                if (stickerInfo.getCOLORTYPE().equals("white")) {
                    if (stickerInfo.getSTC_COLOR() != 0)
                        filter = new LightingColorFilter(0x000000, stickerInfo.getSTC_COLOR());
                } else {
                    // For other stickers STC_HUE selects: 0 paints them white, 100 black, 1 to 5
                    // no filter, any other value a hue shift from ColorFilterGenerator.
                    if (stickerInfo.getSTC_HUE() == 0)
                        filter = new LightingColorFilter(0x000000, Color.WHITE);
                    else if (stickerInfo.getSTC_HUE() == 100)
                        filter = new LightingColorFilter(0x000000, Color.BLACK);
                    else if (stickerInfo.getSTC_HUE() >= 1 && stickerInfo.getSTC_HUE() <= 5) {
                    } else
                        filter = ColorFilterGenerator.adjustHue(stickerInfo.getSTC_HUE());
                }

                if (filter != null)
                    paint.setColorFilter(filter);

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);

                //------------------------------------
                int centerX = (int) final_width / 2;
                int centerY = (int) final_height / 2;

                //---------

                Matrix matrix = new Matrix();
                //------for rotation around the sticker's center
                matrix.preRotate(stickerInfo.getROTATION(), centerX, centerY);
                //--------

                if (stickerInfo.getY_ROTATION() != 0) {
                    // preScale is applied before the rotation, so the mirror happens around the
                    // sticker's centre first, then the rotation, then postTranslate moves the
                    // result to its position.
                    matrix.preScale(-1, 1, centerX, centerY);
                }

                //-------set translate position for drawing sticker
                matrix.postTranslate(sPosX, sPosY);
                //------------------------------
                canvas.drawBitmap(bitmap, matrix, paint);

                // Only the scaled copy is recycled here.
                bitmap.recycle();
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            throw err;
        }
    }

    /**
     * Text Stuff*/
    private void setTextDrawableOnCanvas(Canvas canvas, TextInfo textInfo) {
        // Position and size are the values already scaled by addStickerAndTextToCanvas.
        float tFPosX = textInfo.getPOS_X();
        float tFPosY = textInfo.getPOS_Y();
        float tFWidth = textInfo.getWIDTH();
        float tFHeight = textInfo.getHEIGHT();

        //------get text margin
        String margin = textInfo.getFIELD_TWO();
        int xMargin = 0;
        int yMargin = 0;
        // Same "x,y" margin format and parsing as for stickers.
        if (!"".equals(margin)) {
            String[] marginArray = margin.split(",");
            xMargin = Integer.parseInt(marginArray[0]);
            yMargin = Integer.parseInt(marginArray[1]);
        }
        //--------------------------

        //-----get canvas height width
        int canvasMainWidth = canvas.getWidth();
        int canvasMainHeight = canvas.getHeight();
        // A negative margin enlarges the limit the text box is clamped to, as for stickers.
        if (xMargin < 0) {
            canvasMainWidth -= xMargin;
        }
        if (yMargin < 0) {
            canvasMainHeight -= yMargin;
        }
        //-------------------------------

        //-------if component out of canvas then scale to canvas border
        if (tFWidth > canvasMainWidth) tFWidth = canvasMainWidth;
        // Only the size is clamped; the text bitmap below is made at this clamped size.
        if (tFHeight > canvasMainHeight) tFHeight = canvasMainHeight;
        //-------------------------------------------------------------------------

        Rect textRect = new Rect(0, 0, (int) tFWidth, (int) tFHeight);

        Bitmap textBitmap;
        Paint paint;
        try {
            // The text is drawn at its fitted size into a bitmap of exactly the box size.
            textBitmap = getTextBitmap(textInfo, textRect, tFPosX, tFPosY);

            // Calculate
            float padding = ImageUtils.dpToPx(context, 1.5f);  //------------this is padding needs to be set
            // The 1.5 dp padding is scaled as if it were an x coordinate, so it grows and shrinks
            // with the view like the box does.
            padding = GlResourceCleaner.getNewX(Math.round(padding), screenWidth, screenHeight);

            tFPosX = tFPosX - padding;
            tFPosY = tFPosY - padding;
            // The outer bitmap is larger by the padding on every side, and the position was moved
            // back by the same amount, so the text itself lands at the stored position.
            int width = (int) (tFWidth + 2 * padding);
            int height = (int) (tFHeight + 2 * padding);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //get final bitmap for parent
            Canvas mainCanvas = new Canvas(bitmap);
            mainCanvas.setDensity(targetDensity);

            // paint BG color of to  whole canvas
            paint = new Paint();

            // Color For background.
            if (textInfo.getBG_COLOR() != 0)
                paint.setColor(textInfo.getBG_COLOR());
            else paint.setColor(Color.TRANSPARENT);

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            mainCanvas.translate(0, 0);
            //=====background of the text: tiled drawable or plain color
            paint.setAlpha(textInfo.getBG_ALPHA());
            // BG_DRAWABLE "0" means no texture. The alpha set just before this line replaces the
            // alpha of BG_COLOR, so BG_ALPHA controls the background's opacity in both cases.
            if (!textInfo.getBG_DRAWABLE().equals("0")) {
                int bg = context.getResources().getIdentifier(textInfo.getBG_DRAWABLE(), "drawable", context.getPackageName());
                // The tile area uses the unclamped WIDTH and HEIGHT, not the padded size, and
                // tiles are drawn at half their size.
                Bitmap tiles = getTiledBitmap(context, bg, (int) (textInfo.getWIDTH() / screenToImageRatio), (int) (textInfo.getHEIGHT() / screenToImageRatio), 0.5f);
                mainCanvas.drawBitmap(tiles, 0, 0, paint);
            } else if (textInfo.getBG_COLOR() != 0) mainCanvas.drawPaint(paint);
            //=================

            mainCanvas.drawBitmap(textBitmap, padding, padding, null);//draw textBitmap on Canvas
            // The matrix rotates the padded bitmap around its own centre.
            Matrix matrix = new Matrix();

            int centerX = width / 2;
            int centerY = height / 2;

            //for rotation
            matrix.preTranslate(-centerX, -centerY);
            // Moving the centre to the origin, rotating by ROTATION degrees and then moving to
            // position + centre makes the bitmap turn about its middle instead of its top-left
            // corner.
            matrix.postRotate(textInfo.getROTATION());
            matrix.postTranslate(tFPosX + centerX, tFPosY + centerY);
            canvas.drawBitmap(bitmap, matrix, null);

            // Both the plain text bitmap and the padded one are released once drawn onto the
            // template canvas.
            textBitmap.recycle();
            bitmap.recycle();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            throw err;
        }
    }

    //================================================================================

    //**Get bitmap of it with Auto Fit
    private Bitmap getTextBitmap(TextInfo mText, Rect textRect, float sPosX, float sPosY) {

        // Builds the text paint, fits the size to the box, lays the text out with the stored
        // alignment and centres it vertically in a bitmap the size of textRect.
        String text = mText.getTEXT();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The paint takes the display density, used by the text layout.
        float scaledDensity = context.getResources().getDisplayMetrics().density;
        textPaint.density = scaledDensity;

        //===========================================================
        Typeface tf = null;
        try {
            // FONT_NAME is an asset path; "default" or an empty name uses Typeface.DEFAULT. If
            // loading throws, the paint keeps its previous typeface.
            if (!mText.getFONT_NAME().equals("default") && !mText.getFONT_NAME().equals("")) {
                tf = Typeface.createFromAsset(context.getAssets(), mText.getFONT_NAME());
            } else
                tf = Typeface.DEFAULT;
            textPaint.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //=============================================================
        int textSize = getOptimumTextSize(5, 1000, text, new RectF(textRect.left, textRect.top, textRect.width(), textRect.height()), textPaint);
        // Sizes from 5 up to 999 px are searched against the box, using a left-aligned layout of
        // the same width.
        textPaint.setTextSize(textSize);
        //for main text color
        textPaint.setColor(mText.getTEXT_COLOR());
        //====================

        int alpha = Math.round((mText.getTEXT_ALPHA() / (float) 100) * 255);

        // TEXT_ALPHA is a percentage, so 40 gives round(102.0) = 102. The shadow below takes the
        // same alpha.
        textPaint.setAlpha(alpha);

        //set shadow color with alpha
        int shadowColor = ColorUtils.setAlphaComponent(mText.getSHADOW_COLOR(), alpha);

        // for apply shadow to text.
        textPaint.setShadowLayer(mText.getSHADOW_PROG() / screenToImageRatio, 0, 0, shadowColor);

        // FIELD_FOUR "L" aligns left, "R" aligns right, and null or any other value centres the
        // lines.
        StaticLayout myStaticLayout;
        //for set text align  left,center,center,right
        if (mText.getFIELD_FOUR() == null)
            myStaticLayout = new StaticLayout(text, textPaint, textRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        else if (mText.getFIELD_FOUR().equals("L"))
            myStaticLayout = new StaticLayout(text, textPaint, textRect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        else if (mText.getFIELD_FOUR().equals("R"))
            myStaticLayout = new StaticLayout(text, textPaint, textRect.width(), Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
        else
            myStaticLayout = new StaticLayout(text, textPaint, textRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);

        // create empty bitmap and draw text on it
        try {
            // The bitmap size is the box size, so text taller than the box is clipped.
            Bitmap textBitmap = Bitmap.createBitmap(textRect.width(), textRect.height(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(textBitmap);
            canvas.setDensity(targetDensity);

            canvas.save();
            getTextHeight(text, textPaint);
            myStaticLayout.getLineCount();
            int textHeight = myStaticLayout.getHeight();
            // Both heights are ints, so the halving truncates: a 200 px box with a 151 px layout
            // gives an offset of 24. A layout taller than the box gives a negative offset and is
            // clipped equally at top and bottom.
            float yOffSet = (textRect.height() - textHeight) / 2;//center the text vertically
            canvas.translate(textRect.left, yOffSet);
            myStaticLayout.draw(canvas);// draw staticLayout to our canvas

            canvas.restore();

            return textBitmap;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            throw err;
        }
    }

    /**
     * Delegates to binarySearch over [min, max) with onTestSize as the fit test.
     */
    private int getOptimumTextSize(int min, int max, String text, RectF targetRect, TextPaint textPaint) {
        return binarySearch(min, max, text, targetRect, textPaint);
    }

    // finds the largest text size in [min, max) for which the text fits the target rect
    private int binarySearch(int min, int max, String text, RectF targetRect, TextPaint textPaint) {
        // After a fitting size, best is set to the lower bound as it stood before the step; after
        // an overflowing size, best is set to the new upper bound. onTestSize never returns 0, so
        // the loop runs until min passes high, and best holds whichever was set last.
        int best = min;
        int high = max - 1;
        int test;
        while (min <= high) {
            // The unsigned shift halves the sum. From 5 and 999, the first size tried is 502.
            test = (min + high) >>> 1;
            // Negative means the text fits at this size, positive means it overflows.
            int result = onTestSize(test, text, targetRect, textPaint);
            if (result < 0) {
                best = min;
                min = test + 1;
            } else if (result > 0) {
                high = test - 1;
                best = high;
            } else {
                return test;
            }
        }
        return best;
    }

    public int onTestSize(int suggestedSize, String text, RectF targetRect, TextPaint textPaint) {

        // The size is set on the shared paint, so the paint keeps the last size tried until
        // getTextBitmap sets the result.
        textPaint.setTextSize(suggestedSize);
        RectF textRect = new RectF();
        // The layout wraps at the target width, so only the height and a broken word can make a
        // size fail.
        StaticLayout layout = new StaticLayout(text, textPaint, (int) targetRect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        int actualWidth = -1;
        textRect.bottom = layout.getHeight();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lastCharIndex = layout.getLineEnd(i);
            // A break on any line but the last that does not follow a space or hyphen counts as
            // splitting a word, and the size is rejected at once.
            if (i < (lineCount - 1) && lastCharIndex > 0 && !isValidWordWrap(text.charAt(lastCharIndex - 1), text.charAt(lastCharIndex))) {
                return 1; // a word is broken in the middle
            }

            // The widest line sets the width of the measured rectangle.
            if (actualWidth < layout.getLineRight(i) - layout.getLineLeft(i))
                actualWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
        }
        textRect.right = actualWidth;
        textRect.offsetTo(0, 0);

        // The text fits when both its widest line and its layout height are within the target
        // rectangle, which starts at 0,0.
        if (targetRect.contains(textRect))
            return -1;
        else
            return 1;
    }

    /**
     * Only the character before the break is checked; after is ignored.
     */
    public boolean isValidWordWrap(char before, char after) {
        return before == ' ' || before == '-';
    }

    //===============
    private float getTextHeight(String text, Paint paint) {
        // Also turns on anti-aliasing and bitmap filtering on the given paint as a side effect,
        // then returns the pixel height of the text's tight bounds.
        Rect rect = new Rect();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Parses an "x,y" margin and divides each part by screenToImageRatio. The int cast truncates
     * toward zero, so with a ratio of 2, "31,-13" becomes "15,-6".
     */
    public String getMargin(String str) {

        String marginArray[] = str.split(",");
        int xMargin = Integer.parseInt(marginArray[0]);
        int yMargin = Integer.parseInt(marginArray[1]);

        // Both parts must be present and numeric, or parsing throws.
        xMargin = (int) (xMargin / screenToImageRatio);
        yMargin = (int) (yMargin / screenToImageRatio);

        return String.valueOf(xMargin) + "," + String.valueOf(yMargin);
    }

    //================================================================================================
    //========get tiled bitmap for background to text box
    private Bitmap getTiledBitmap(Context context, int curTileId, int width, int height, float tileSize) {
        // A non-positive tile scale falls back to 1, the tile's decoded size.
        if (tileSize <= 0.0f)
            tileSize = 1.0f;
        Rect rect = new Rect(0, 0, width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        //target density issue
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = targetDensity;
        //=============
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), curTileId, options);

        // The tile is scaled by tileSize first, so 0.5 turns a 200 x 200 tile into 100 x 100
        // repeats.
        tile = Bitmap.createScaledBitmap(tile, (int) (tile.getWidth() * tileSize), (int) (tile.getHeight() * tileSize), false);

        // The REPEAT shader repeats the tile in both directions, so one drawRect fills the whole
        // output size.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);//target density issue
        canvas.setDensity(targetDensity);
        canvas.drawRect(rect, paint);
        return output;

    }

    //=====================
    private Bitmap gaussianBlur(Activity activity, Bitmap image) {
        // Runs a Gaussian blur on the GPU through GPUImage and returns the filtered result as a
        // separate bitmap; the input image is left as it is.
        try {
            GPUImage mGPUImage = new GPUImage(activity);
            GPUImageGaussianBlurFilter filter = new GPUImageGaussianBlurFilter();
            mGPUImage.setFilter(filter);
            GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
            // The adjuster is set to 100, the top of its percentage scale, for the blur strength.
            mFilterAdjuster.adjust(100);
            mGPUImage.requestRender();
            // The returned bitmap is separate from image; the caller recycles it after drawing.
            return mGPUImage.getBitmapWithFilterApplied(image);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            throw err;
        }
    }

    /**
     * An empty ratio returns the source itself; otherwise the first two ":" parts are used, so
     * "4:5:1080:1350" crops to 4:5.
     */
    public Bitmap cropInRatio(Bitmap srcBmp, String ratio) {
        if (ratio.equals("")) return srcBmp;
        String dimensions[] = ratio.split(":");
        int widthRatio = Integer.parseInt(dimensions[0]);
        int heightRatio = Integer.parseInt(dimensions[1]);
        return cropInRatio(srcBmp, widthRatio, heightRatio);
    }

    /**
     * Crops the centre of srcBmp to widthRatio:heightRatio, keeping the full extent on one axis.
     */
    public Bitmap cropInRatio(Bitmap srcBmp, int widthRatio, int heightRatio) {
        float width, height, bitMapWidth = srcBmp.getWidth(), bitMapheight = srcBmp.getHeight();

        // For a 1080 x 1920 bitmap and 1:1, height = 1080 and width = 1920. Only the height is
        // smaller than the bitmap, so a centred 1080 x 1080 area starting at y = 420 is kept.
        height = getnewHeight(widthRatio, heightRatio, bitMapWidth, bitMapheight);
        width = getnewWidth(widthRatio, heightRatio, bitMapWidth, bitMapheight);

        Bitmap tempBitmap = null;
        if (width > bitMapWidth) {

        } else if (width < bitMapWidth) {

            // Too wide: a full-height strip of the ratio's width is cut from the horizontal
            // centre.
            tempBitmap = Bitmap.createBitmap(srcBmp, (int) ((bitMapWidth - width) / 2f), 0, (int) width, (int) bitMapheight);
        }

        if (height > bitMapheight) {

        } else if (height < bitMapheight) {
            // Too tall: a full-width strip of the ratio's height is cut from the vertical centre.
            tempBitmap = Bitmap.createBitmap(srcBmp, 0, (int) ((bitMapheight - height) / 2f), (int) bitMapWidth, (int) height);
        }

        // When the bitmap already has the ratio, both values match and the source is returned
        // without a copy.
        if (width != bitMapWidth || height != bitMapheight) return tempBitmap;

        return srcBmp;

    }

    /**
     * The height the ratio gives for the bitmap's full width; bitmapHeight is not used.
     */
    private float getnewHeight(int widthRatio, int heightRatio, float bitMapWidth, float bitmapHeight) {
        return (heightRatio * bitMapWidth) / widthRatio;
    }

    /**
     * The width the ratio gives for the bitmap's full height; bitMapWidth is not used.
     */
    private float getnewWidth(int widthRatio, int heightRatio, float bitMapWidth, float bitmapHeight) {
        return (widthRatio * bitmapHeight) / heightRatio;
    }

}
