/*
 * Renders a poster template into one bitmap at a chosen percentage of its target size.
 * getTemplateBitmap works out that size from the template's ratio string and mProgress. It builds
 * a background from the profile type: a packaged image, a tiled texture, a flat color, a gradient
 * or an image file. It can blend in a blurred copy and an overlay, then draws stickers and text
 * from the view map in ascending key order. Sticker and text geometry is scaled by xRatio and
 * yRatio, which getTemplateBitmap sets first, and getWaterMarkedBitmap draws onto the canvas and
 * bitmap left by the last getTemplateBitmap call.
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
import android.os.Environment;
import androidx.core.graphics.ColorUtils;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.ixlarel.postermaker.R;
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
 * Holds per-render state: the layout size given at construction, the current target size, the
 * scale ratios and the canvas over backgroundBitmap. One instance can serve several renders, and
 * each getTemplateBitmap call overwrites these fields.
 */
public class SaveImageCanvas {

	private Context context;
	/**
	 * Wraps backgroundBitmap once getTemplateBitmap has built it; getWaterMarkedBitmap needs it,
	 * so getTemplateBitmap must run first.
	 */
	Canvas outputCanvas;

	/**
	 * Set from the final background size and used to place the overlay square.
	 */
	int canvasWidth = 200;
	int canvasHeight = 200;

	/**
	 * Layout size truncated to whole pixels; it is the denominator of xRatio and yRatio.
	 */
	int screenWidth;
	int screenHeight;

	private int curTileId = 0;
	int numberOfViewsPerRow = 2;

	/**
	 * Starts as the layout size and is replaced by the target pixel size during getTemplateBitmap.
	 */
	float viewWidth;
	float viewHeight;
	/**
	 * Divides the text background size and the shadow radius; nothing here changes it from 1, so
	 * those divisions leave values as they are.
	 */
	float screenToImageRatio = 1f;

	Bitmap backgroundBitmap = null;

	/**
	 * Target size over layout size, used to map layout coordinates onto the output; for example a
	 * layout 1000 wide rendered at 2000 gives 2.0, so a sticker at x 50 is drawn at x 100.
	 */
	float xRatio = 1f;
	float yRatio = 1f;

	/**
	 * Keeps the layout size both as the fixed screen size and as the starting view size.
	 */
	public SaveImageCanvas(Context context, float layoutWidth,
			float layoutHeight) {
		this.context = context;

		screenWidth = (int) layoutWidth;
		screenHeight = (int) layoutHeight;
		this.viewWidth = layoutWidth;
		this.viewHeight = layoutHeight;

	}

	/**
	 * Builds the background for the template at mProgress percent of the target size, then draws
	 * overlay, stickers and text onto it. Also sets global GlResourceCleaner fields for aspect ratio and
	 * current size.
	 */
	public Bitmap getTemplateBitmap(TemplateInfo tempInfo,
			HashMap<Integer, Object> arrViews, int mProgress) {

		// The ratio is empty, "w:h", or "w:h:W:H" where W and H are an explicit pixel size;
		// "4:5:800:1000" gives an 800x1000 view, while "4:5" keeps the layout size. Only a
		// non-empty ratio writes the shared aspect fields, so an empty one leaves the values of an
		// earlier template.
		String ratio = tempInfo.getRATIO();
		if (ratio.equals("")) {
			viewWidth = screenWidth;
			viewHeight = screenHeight;
		} else {
			String[] aspect = ratio.split(":");
			if (aspect.length > 2) {
				int width = Integer.parseInt(aspect[2]);
				int height = Integer.parseInt(aspect[3]);

				viewWidth = width;
				viewHeight = height;
			} else {
				viewWidth = screenWidth;
				viewHeight = screenHeight;
			}

			GlResourceCleaner.aspectRatioWidth = Integer.parseInt(aspect[0]);
			GlResourceCleaner.aspectRatioHeight = Integer.parseInt(aspect[1]);

		}

		Log.i("drawimage", viewWidth + " / " + viewHeight + " / " + mProgress);
		// Scales the view size by the percentage in float; for example 800x1000 at mProgress 50
		// becomes 400x500, and fractions stay until the casts below.
		viewWidth = viewWidth * mProgress / 100;
		viewHeight = viewHeight * mProgress / 100;
		Log.i("drawimage", viewWidth + " / " + viewHeight);

		GlResourceCleaner.currentScreenWidth = (int) viewWidth;
		GlResourceCleaner.currentScreenHeight = (int) viewHeight;

		// For example a 1080-wide layout rendered 400 wide gives an xRatio of about 0.37.
		xRatio = viewWidth / screenWidth;
		yRatio = viewHeight / screenHeight;

		try{
			backgroundBitmap = null; // an earlier call's background is not reused
			// A packaged background is decoded from bytes returned by the native call and
			// center-cropped to the ratio; scaling to the exact target size comes later.
			if (tempInfo.getPROFILE_TYPE().equals("Background")) {

				try {
				byte[] byteArray = JniUtils.decryptResourceJNI(context,
						tempInfo.getFRAME_NAME());
				BitmapFactory.Options options = new BitmapFactory.Options();
				backgroundBitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length, options);
				} catch (UnsatisfiedLinkError e) { // no native library: the packaged background is left out
					backgroundBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
				}

				backgroundBitmap = cropInRatio(backgroundBitmap,
						tempInfo.getRATIO());

			} else if (tempInfo.getPROFILE_TYPE().equals("Texture")) {
				curTileId = context.getResources().getIdentifier(
						tempInfo.getFRAME_NAME(), "drawable",
						context.getPackageName());
				// Tile scale defaults to 100; a numeric SEEK_VALUE is scaled by xRatio so tiles
				// keep their share of the output, e.g. "120" at xRatio 0.5 gives 60. A non-numeric
				// value keeps 100 unscaled.
				int tilescale = 100;
				try {

					tilescale = Integer.parseInt(tempInfo.getSEEK_VALUE());

					tilescale = (int) (tilescale * xRatio);
				} catch (NumberFormatException e) {
				}

				// A blank bitmap of the target size is passed to the tiling helper together with
				// the scale.
				backgroundBitmap = Bitmap.createBitmap((int) viewWidth,
						(int) viewHeight, Bitmap.Config.ARGB_8888);
				backgroundBitmap = GlResourceCleaner.getTiledBitmap(context,
						tempInfo.getFRAME_NAME(), backgroundBitmap, tilescale);

			} else if (tempInfo.getPROFILE_TYPE().equals("Color")) {
				// The color is stored without '#', so "FF0000" becomes "#FF0000"; any string
				// Color.parseColor rejects falls back to white.
				String colorCode = tempInfo.getTEMPCOLOR();
				int color = Color.WHITE;
				try {
					colorCode = "#" + colorCode;
					color = Color.parseColor(colorCode);
				} catch (IllegalArgumentException e) {
					color = Color.WHITE;
				}
				backgroundBitmap = ImageUtils.getColoredBitmap(color,
						(int) viewWidth, (int) viewHeight);

			} else if (tempInfo.getPROFILE_TYPE().equals("Gradient")) {
				try {
					// Gradient JSON carries Orient (a GradientDrawable.Orientation name), Color1
					// and Color2 as int colors, Type, and for radial gradients Prog_radius; a
					// missing key or bad JSON is caught and leaves the background null.
					JSONObject obj = new JSONObject(tempInfo.getTEMPCOLOR());
					String orientation = obj.getString("Orient");
					int color1 = obj.getInt("Color1");
					int color2 = obj.getInt("Color2");
					GradientDrawable gradientDrawable = new GradientDrawable(
							GradientDrawable.Orientation.valueOf(orientation), new int[] {
									color1, color2 });
					gradientDrawable.mutate();
					// The gradient is drawn at the ratio-cropped size, e.g. a 400x600 target at
					// "1:1" gives 400x400.
					int[] dimens = cropDimenInRatio((int) viewWidth,
							(int) viewHeight, tempInfo.getRATIO());
					if (obj.getString("Type").equals("LINEAR")) {

						gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

						backgroundBitmap = GlResourceCleaner.drawableToBitmap(
								gradientDrawable, dimens[0], dimens[1]);

						backgroundBitmap = cropInRatio(backgroundBitmap,
								tempInfo.getRATIO());


					} else {
						gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

						// Radius is Prog_radius percent of the shorter side, with integer
						// division; a 400x600 box with Prog_radius 50 gives 200.
						if (dimens[0] > dimens[1]) {
							gradientDrawable.setGradientRadius(dimens[1] * obj
									.getInt("Prog_radius") / 100);
						} else {
							gradientDrawable.setGradientRadius(dimens[0] * obj
									.getInt("Prog_radius") / 100);
						}
						backgroundBitmap = GlResourceCleaner.drawableToBitmap(
								gradientDrawable, dimens[0], dimens[1]);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tempInfo.getPROFILE_TYPE().equals("Temp_Path")) {
				// Loads a user image from TEMP_PATH once the stickers folder under DCIM exists or
				// can be created; the image is resized to the target size and then cropped to the
				// ratio. If the folder cannot be made, a toast is shown and the background stays
				// null.
				File folder = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(folder,
						".Poster Maker Stickers/category1");
				if (file.exists()
						|| file.mkdirs()) {
							folder = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File saved_folder = new File(folder,
							".Poster Maker Stickers/category1");
					if (saved_folder.exists()) {
						File pathFile = new File(tempInfo.getTEMP_PATH());

						if (pathFile.exists()) {
							try {
								BitmapFactory.Options bfo = new BitmapFactory.Options(); 
								bfo.inMutable=true;
								backgroundBitmap = ImageUtils.resizeBitmap(
										BitmapFactory.decodeFile(pathFile.getAbsolutePath(), bfo),
										(int) viewWidth, (int) viewHeight);
								backgroundBitmap = cropInRatio(
										backgroundBitmap, tempInfo.getRATIO());

							}catch(Exception e){
								e.printStackTrace();
							}catch(OutOfMemoryError e){
								e.printStackTrace();
								throw e;
							}

						}
					}
				} else {

					Log.d("", "Can't create directory to save image.");
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.create_dir_err), Toast.LENGTH_LONG)
							.show();

				}

			}
			// A background that could not be made (a missing or unreadable file, bad gradient JSON,
			// an unknown profile type) is left blank, as a packaged one without the native library.
			if (backgroundBitmap == null) {
				backgroundBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
			}
			// Forces the exact target size whatever the source gave, so canvasWidth and
			// canvasHeight equal the truncated view size; a background cropped to a different
			// ratio is stretched here.
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
					(int) viewWidth, (int) viewHeight, true);
			canvasWidth = backgroundBitmap.getWidth();
			canvasHeight = backgroundBitmap.getHeight();

			// Create a new canvas for drawing
			outputCanvas = new Canvas(backgroundBitmap);

			// OVERLAY_BLUR is the 0 to 255 alpha of a blurred copy drawn over the sharp
			// background, so 128 gives roughly a half blend. The context is cast to Activity for
			// the blur, so it must be one whenever blur is positive.
			if (tempInfo.getOVERLAY_BLUR() > 0) {

				Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				blurPaint.setAlpha(tempInfo.getOVERLAY_BLUR());
				Bitmap blurred = gaussianBlur((Activity) context,
						backgroundBitmap);
				outputCanvas.drawBitmap(blurred, 0, 0, blurPaint);
				blurred.recycle();

			}

			// An overlay is drawn only when it has a name and a positive opacity; it is decoded
			// sampled against the target size and drawn with OVERLAY_OPACITY as alpha.
			if (!tempInfo.getOVERLAY_NAME().equals("")
					&& tempInfo.getOVERLAY_OPACITY() > 0) {

				int overlayId = context.getResources().getIdentifier(
						tempInfo.getOVERLAY_NAME(), "drawable",
						context.getPackageName());

				Bitmap overlayBmp = ImageUtils
						.decodeSampledBitmapFromResource(
								context.getResources(), overlayId,
								(int) viewWidth, (int) viewHeight);
				Paint paint = new Paint();
				paint.setAlpha(tempInfo.getOVERLAY_OPACITY());
				int left;
				int top;
				int right;
				int bottom;
				
				int bmpWidth  = overlayBmp.getWidth();
		        int bmpHeight = overlayBmp.getHeight();
						
				// Stretch the overlay to a centered square covering the canvas
				if (canvasHeight > canvasWidth) {
					left = -(canvasHeight - canvasWidth) / 2;
					right = left + canvasHeight;
					bottom = canvasHeight;
					top = 0;
				} else {
					top = -(canvasWidth - canvasHeight) / 2;
					bottom = top + canvasWidth;
					right = canvasWidth;
					left = 0;
				}
				
				Rect in = new Rect(0, 0, bmpWidth, bmpHeight);
				Rect out = new Rect(left,top,right,bottom);
				
				outputCanvas.drawBitmap(overlayBmp,in,out, paint);
				if (overlayBmp != null) {
					overlayBmp.recycle();
				}

			}

			// Stickers and text are drawn last so they sit above the blur and overlay.
			addStickerAndTextToCanvas(outputCanvas, tempInfo, arrViews);
			return backgroundBitmap;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			throw e;
		}
	}

	
	/**
	 * Draws a watermark into the bottom-right corner of the last rendered background and returns
	 * that same bitmap. Its width is a third of the canvas width with its aspect kept: a 900x1200
	 * canvas and a 300x100 mark give a 300x100 mark placed at (600, 1100). If that height would
	 * exceed the canvas, the mark is fitted to the canvas height instead.
	 */
	public Bitmap getWaterMarkedBitmap(Bitmap bitmap) {
		
		float maxX = outputCanvas.getWidth();
		float maxY = outputCanvas.getHeight();
		float bmpWidth = bitmap.getWidth();
		float bmpHeight = bitmap.getHeight();
		float widthRatio = bmpWidth / bmpHeight;
		float heightRatio = bmpHeight / bmpWidth;
		float scaleMaxX = maxX / 3f;
		float scaleMaxY = scaleMaxX * heightRatio;

		Bitmap scaledBitmap;
		if(scaleMaxX > maxX){
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)maxX, (int)(heightRatio * maxX), false);
		}else if(scaleMaxY > maxY){
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(widthRatio * maxY), (int)maxY, false);
		}else{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)scaleMaxX, (int)scaleMaxY, false);
			Log.i("testing", "In else condition");
		}	
		
		outputCanvas.drawBitmap(scaledBitmap, backgroundBitmap.getWidth() - scaledBitmap.getWidth(), backgroundBitmap.getHeight() - scaledBitmap.getHeight(), null);
		scaledBitmap.recycle();
		return backgroundBitmap;
	}


	/**
	 * Keys are sorted ascending so lower keys draw first and lie beneath higher ones. Positions
	 * and sizes are scaled in place on the stored ComponentInfo and TextInfo objects, so passing
	 * the same map to a second render scales them again. The result is always false.
	 */
	private boolean addStickerAndTextToCanvas(Canvas canvas,
			TemplateInfo tempInfo, HashMap<Integer, Object> arrViews) {

		if (arrViews.size() != 0) {
			List<Integer> keys = new ArrayList<Integer>(arrViews.keySet());
			int size = keys.size();
			Collections.sort(keys);
			for (int i = 0; i < size; i++) {
				try{
				Object view = arrViews.get(keys.get(i));
				// Anything that is not a ComponentInfo is cast to TextInfo, so the map must hold
				// only these two types; only out-of-memory is caught here.
				if (view instanceof ComponentInfo) {

					ComponentInfo compInfo = (ComponentInfo) view;
					float sticker_width = compInfo.getWIDTH();
					float sticker_height = compInfo.getHEIGHT();

					float sticker_X = compInfo.getPOS_X();
					float sticker_Y = compInfo.getPOS_Y();

					sticker_X = sticker_X * xRatio;
					sticker_Y = sticker_Y * yRatio;

					compInfo.setPOS_X(sticker_X);
					compInfo.setPOS_Y(sticker_Y);

					compInfo.setWIDTH((int) (sticker_width * xRatio));
					compInfo.setHEIGHT((int) (sticker_height * yRatio));

					String curStickerId = compInfo.getRES_ID();
					String stcPath = compInfo.getSTKR_PATH();

					setStickerDrawable(canvas, curStickerId, stcPath, compInfo);

				} else {

					TextInfo textInfo = (TextInfo) view;
					float text_width = textInfo.getWIDTH();
					float text_height = textInfo.getHEIGHT();

					// FIELD_ONE is the text padding in pixels, with 0 meaning 1.5dp. The box is
					// moved in by the padding and shrunk by twice it before scaling: a 200x100 box
					// at (10,10) with padding 4 and both ratios 2 becomes 384x184 at (28,28).
					int padding = textInfo.getFIELD_ONE();
					if (padding == 0) {
						padding = Math.round(ImageUtils.dpToPx(context, 1.5f));
					}
					float in_X = textInfo.getPOS_X();
					float in_Y = textInfo.getPOS_Y();

					in_X = in_X + padding;
					in_Y = in_Y + padding;

					textInfo.setPOS_X(in_X * xRatio);
					textInfo.setPOS_Y(in_Y * yRatio);

					text_width = text_width - (2 * padding);
					text_height = text_height - (2 * padding);

					text_width = text_width * xRatio;
					text_height = text_height * yRatio;

					textInfo.setWIDTH((int) text_width);
					textInfo.setHEIGHT((int) text_height);
					// Shadow radius is scaled by xRatio so it keeps its size relative to the text.
					textInfo.setSHADOW_PROG((int) (textInfo.getSHADOW_PROG() * xRatio));
					setTextDrawableOnCanvas(canvas, textInfo, null);

				}} catch(OutOfMemoryError er){
					er.printStackTrace();
					throw er;
				}

			}

		}

		return false;

	}

	/**
	 * Loads the sticker image, fits it into its scaled box keeping its aspect ratio and centers
	 * it, then draws it with opacity, a color filter, rotation about its center and an optional
	 * mirror.
	 */
	private void setStickerDrawable(Canvas canvas,
			String current_sticker_resourceId, String stcPath,
			ComponentInfo compinfo) {

		float x = compinfo.getPOS_X();
		float y = compinfo.getPOS_Y();
		float width = compinfo.getWIDTH();
		int height = compinfo.getHEIGHT();
		float adjusted_sticker_width = width;
		float adjusted_sticker_height = height;
		float newXPosition = x;
		float newYPosition = y;
		Bitmap bitmap = null;
		
		try{
		// An empty path means a packaged sticker identified by its resource id string.
		if (stcPath.equals("")) {
			byte[] byteArray;
			try {
				byteArray = JniUtils.decryptResourceJNI(context,
					current_sticker_resourceId);
			} catch (UnsatisfiedLinkError e) { // no native library: the packaged sticker is left out
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length, options);
		} else {
			
			File folder = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File file = new File(folder,
					".Poster Maker Stickers/category1");
			// A file sticker needs the stickers folder under DCIM; if it cannot be created a toast
			// is shown and nothing is drawn, and a missing file also leaves bitmap null so nothing
			// is drawn.
			if (file.exists()
					|| file.mkdirs()) 
			{
				
				folder = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File saved_folder = new File(folder,
						".Poster Maker Stickers/category1");
				if (saved_folder.exists()) {
					File pathFile = new File(stcPath);

					if (pathFile.exists()) {
						try{
						bitmap = BitmapFactory.decodeFile(
								pathFile.getAbsolutePath());
						}catch(Exception e){
							e.printStackTrace();
						}catch(OutOfMemoryError e){
							
							e.printStackTrace();
							throw e;
						}
					}
				}
			}else
			{

				Log.d("", "Can't create directory to save image.");
				Toast.makeText(context,context.getResources().getString(
								R.string.create_dir_err), Toast.LENGTH_LONG)
						.show();
				return;

			}
			
			
			}

		if (bitmap != null) {
			// Fit the sticker into its box while keeping its aspect ratio
			float ratio = (float) bitmap.getWidth()
					/ (float) bitmap.getHeight();
			float calW = width / ratio;
			float calH = height * ratio;
			if (calW <= height) {
				adjusted_sticker_height = calW;
				newYPosition = newYPosition + ((height - adjusted_sticker_height) / 2);
			} else if (calH <= width) {
				adjusted_sticker_width = calH;
				newXPosition = newXPosition + ((width - adjusted_sticker_width) / 2);
			}


			// A side that truncates to zero is skipped, as createScaledBitmap rejects zero sizes.
			if ((int) adjusted_sticker_width > 0
					&& (int) adjusted_sticker_height > 0) {

				Bitmap scaledSticker = Bitmap.createScaledBitmap(bitmap,
						(int) adjusted_sticker_width,
						(int) adjusted_sticker_height, true);


						Paint alfaPaint = new Paint();

						// STC_OPACITY is a percentage mapped to 0 to 255; 50 gives round(127.5) =
						// 128.
						int alfa = Math.round(compinfo.getSTC_OPACITY()
								/ (float) 100 * 255);

						alfaPaint.setAlpha(alfa);
						ColorFilter filter = null;
						// For types other than "white", STC_HUE 0 tints the sticker white, 100
						// black, 1 to 5 leaves it untouched, and other values rotate its hue.
						// LightingColorFilter with a zero multiplier and an added color replaces
						// every pixel's RGB with that color while keeping alpha, giving a
						// silhouette.
						if (!compinfo.getCOLORTYPE().equals("white")) {
							if (compinfo.getSTC_HUE() == 0) {
								filter = new LightingColorFilter(0x00000000,
										Color.WHITE);
							} else if (compinfo.getSTC_HUE() == 100) {
								filter = new LightingColorFilter(0x00000000,
										Color.BLACK);
							} else if (compinfo.getSTC_HUE() <= 5
									&& compinfo.getSTC_HUE() >= 1) {
								filter = null;
							} else {
								filter = ColorFilterGenerator
										.adjustHue(compinfo.getSTC_HUE());
							}

						} else {
							// For the "white" type a non-zero STC_COLOR tints the sticker to that
							// color; 0 leaves its own colors.
							if (compinfo.getSTC_COLOR() != 0) {
								filter = new LightingColorFilter(
										0x00000000,
										compinfo.getSTC_COLOR());
							}
						}
						if (filter != null) {
							alfaPaint.setColorFilter(filter);
						}

						alfaPaint.setAntiAlias(true);
						alfaPaint.setFilterBitmap(true);

						int centerX = (int) adjusted_sticker_width / 2;
						int centerY = (int) adjusted_sticker_height / 2;

						// Pre-concatenation means points are mirrored first, then rotated by
						// ROTATION degrees about the sticker's own center, and only then
						// translated to the fitted box origin.
						Matrix matrix = new Matrix();

						matrix.preRotate(compinfo.getROTATION(),
								centerX, centerY);

						if (compinfo.getY_ROTATION() != 0) {
							matrix.preScale(-1, 1, centerX, centerY);
						}
						matrix.postTranslate(newXPosition, newYPosition);

						canvas.drawBitmap(scaledSticker, matrix, alfaPaint);
						scaledSticker.recycle();
		
			}
			
		}
		}catch(OutOfMemoryError e){
				e.printStackTrace();
				throw e;
			}
		
	}

	
	/**
	 * Renders the text into a box-sized bitmap, places it inside a larger padded bitmap carrying
	 * the background drawable or color, and draws that rotated about its own center at the padded
	 * position.
	 */
	private void setTextDrawableOnCanvas(Canvas canvas,
			TextInfo textProfile, TextInfo oldTextInfo) {

		float x = textProfile.getPOS_X();
		float y = textProfile.getPOS_Y();
		float text_width = textProfile.getWIDTH();
		float text_height = textProfile.getHEIGHT();

		int intTextWidth = (int) text_width;
		int intTextHeight = (int) text_height;

		// A box whose scaled size truncates to zero or below, such as one smaller than twice its
		// padding, is skipped.
		if (intTextWidth <= 0 || intTextHeight <= 0) {
			return;
		}
		Rect currentDisplayRect = new Rect(0, 0, intTextWidth, intTextHeight);

		try{
		Bitmap text_bmp;

		text_bmp = getTextBitmap(textProfile, currentDisplayRect, x, y);
// The text box was shrunk by its padding (the stored one, else 1.5dp) on each side before drawing,
// so it is grown back here to place the background under the full box. The scaled padding uses
// xRatio for both axes.
int padding=textProfile.getFIELD_ONE();
if (padding == 0) padding=Math.round(ImageUtils.dpToPx(context, 1.5f));
		// Continuing the earlier example, a box at 28 with padding 4 and xRatio 2 starts at 20,
		// and 384 plus 16 gives 400, matching the original 200-wide box scaled by 2.
		float newX = x - padding*xRatio;
		float newY = y - padding*xRatio;
		int new_width = (int) (text_width + 2* padding*xRatio);
		int new_height = (int) (text_height + 2* padding*xRatio);
		Bitmap bitmap = Bitmap.createBitmap(new_width, new_height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(bitmap);
		Paint paint = new Paint();
		// BG_COLOR 0 means no color. BG_ALPHA is set after the color, so it replaces the color's
		// own alpha.
		if (textProfile.getBG_COLOR() != 0) {
			paint.setColor(textProfile.getBG_COLOR());
		} else {
			paint.setColor(Color.TRANSPARENT);
		}
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas2.translate(0, 0);
		paint.setAlpha(textProfile.getBG_ALPHA());

		// BG_DRAWABLE "0" means none; otherwise the drawable is tiled at half scale over the inner
		// text size and drawn from the top-left corner with the background paint's alpha.
		if (!textProfile.getBG_DRAWABLE().equals("0")) {

			int backgroundResId = context.getResources().getIdentifier(
					textProfile.getBG_DRAWABLE(),
					"drawable", context.getPackageName());

			Bitmap bitmap1 = getTiledBitmap(context,
					backgroundResId, 
					(int) (textProfile.getWIDTH() / screenToImageRatio),
					(int) (textProfile.getHEIGHT() / screenToImageRatio),0.5f);
			canvas2.drawBitmap(bitmap1, 0, 0, paint);
			bitmap1.recycle();
		} else if (textProfile.getBG_COLOR() != 0) {
			canvas2.drawPaint(paint);
		}


		Paint alfa_paint = new Paint();
		alfa_paint.setAntiAlias(true);
		alfa_paint.setFilterBitmap(true);


		canvas2.drawBitmap(text_bmp, padding*xRatio, padding*xRatio,
				alfa_paint);

		Matrix matrix = new Matrix();
		int centerX = new_width / 2;
		int centerY = new_height / 2;

		// The center is moved to the origin, rotated, then moved to the padded box's center; a
		// 400x200 box at (20,20) keeps its center at (220,120) under any rotation.
		matrix.preTranslate(-centerX, -centerY);

		matrix.postRotate(textProfile.getROTATION());

		matrix.postTranslate(newX + centerX, newY + centerY);

		canvas.drawBitmap(bitmap, matrix, alfa_paint);
		text_bmp.recycle();
		bitmap.recycle();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Picks the font (an asset, or the default for "default" or empty), finds the largest fitting
	 * size and sets color, alpha and shadow. FIELD_FOUR sets the alignment: "L" normal, "R"
	 * opposite, and anything else, including null, centered. The text is drawn vertically centered
	 * into a bitmap the size of the box. If the asset font fails to load, the typeface stays null,
	 * which Paint treats as the default.
	 */
	private Bitmap getTextBitmap(TextInfo txtInfo, Rect mWrapRect,
			float originX, float originY) {

		StaticLayout staticLayout;
		String text = txtInfo.getTEXT();

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.density = context.getResources().getDisplayMetrics().density;

		Typeface plain = null;
		try {
			plain = !txtInfo.getFONT_NAME().equals("default")
					&& !txtInfo.getFONT_NAME().equals("") ? Typeface
					.createFromAsset(context.getAssets(),
							txtInfo.getFONT_NAME()) : Typeface.DEFAULT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		textPaint.setTypeface(plain);
		// Sizes 10 up to 999 are searched; the RectF spans the box placed at the origin.
		int defaultSize = 1000;
		RectF rectVar = new RectF(mWrapRect.left, mWrapRect.top,
				mWrapRect.width(), mWrapRect.height());
		// change paint text size
		defaultSize = getOptimumTextSize(10, defaultSize, text, rectVar,
				textPaint);
		textPaint.setTextSize(defaultSize);
		textPaint.setColor(txtInfo.getTEXT_COLOR());
		int mProgress = txtInfo.getTEXT_ALPHA();
		// fix the alpha value for text paint
		mProgress = Math.round(mProgress / (float) 100 * 255);
		textPaint.setAlpha(mProgress);
		mProgress = ColorUtils.setAlphaComponent(txtInfo.getSHADOW_COLOR(),
				mProgress);
		// Zero offsets make the shadow an even glow around the glyphs.
		textPaint.setShadowLayer(txtInfo.getSHADOW_PROG() / screenToImageRatio,
				0.0f, 0.0f, mProgress);

		if (txtInfo.getFIELD_FOUR() == null) {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_CENTER,
					1.0f, 0.0f, true);
		} else if (txtInfo.getFIELD_FOUR().equals("L")) {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, true);
		} else if (txtInfo.getFIELD_FOUR().equals("R")) {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_OPPOSITE, 1.0f,
					0.0f, true);
		} else {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_CENTER,
					1.0f, 0.0f, true);
		}
		try{
		Bitmap text_bitmap = Bitmap.createBitmap(mWrapRect.width(),
				mWrapRect.height(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(text_bitmap);
		tempCanvas.save();
		// Centers the layout vertically, e.g. a 184-high box and a 120-high layout give an offset
		// of 32; a taller layout gives a negative offset and its top is clipped.
		int padding = (mWrapRect.height() - staticLayout.getHeight()) / 2;
		float offsetX = mWrapRect.left;
		float offsetY = padding;
		Log.e("SL Padding", staticLayout.getText() + " Top Padding: "
				+ staticLayout.getTopPadding());
		Log.e("SL Padding", staticLayout.getText() + " Bottom Padding: "
				+ staticLayout.getBottomPadding());
		Log.e("SL Width", staticLayout.getText() + " Width: " + staticLayout.getWidth());
		Log.e("SL Height", staticLayout.getText() + " Height(With Padding): "
				+ staticLayout.getHeight());
		Log.e("SL Height", staticLayout.getText() + " Height(Without Padding): "
				+ (staticLayout.getHeight() - (Math.abs(staticLayout.getTopPadding()) + Math.abs(staticLayout.getBottomPadding()))));

		tempCanvas.translate(offsetX, offsetY);
		staticLayout.draw(tempCanvas);
		if (txtInfo.getFIELD_FOUR() == null) {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_CENTER,
					1.0f, 0.0f, false);
		} else if (txtInfo.getFIELD_FOUR().equals("L")) {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false);
		} else if (txtInfo.getFIELD_FOUR().equals("R")) {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_OPPOSITE, 1.0f,
					0.0f, false);
		} else {
			staticLayout = new StaticLayout(text, textPaint,
					mWrapRect.width(), android.text.Layout.Alignment.ALIGN_CENTER,
					1.0f, 0.0f, false);
		}
		Log.e("SL Height", staticLayout.getText() + " Height1(Without Padding): "
				+ staticLayout.getHeight());
		// Pairs with the save before translating.
		tempCanvas.restore();
		return text_bitmap;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			throw e;
		}

	}

	// size optimization for text
	private int getOptimumTextSize(int start, int end, String text,
			RectF mRect, TextPaint paintText) {

		return binarySearch(start, end, text, mRect, paintText);
	}

	/**
	 * Searches for the largest size onTestSize accepts. A result of -1 means it fits and 1 means
	 * too big; onTestSize never returns 0, so the loop runs until the window empties. If 21 fits
	 * but 22 does not, the search ends with 21; if even the start size fails, start minus one is
	 * returned, e.g. 9.
	 */
	private int binarySearch(int start, int end, String charSequence,
			RectF mRect, TextPaint paintText) {
		int result;

		// Makes the upper bound exclusive, so 1000 becomes 999.
		end--;
		// holds the probed size while searching and the last best size afterwards
		int mid = start;
		while (start <= end) {
			mid = (start + end) >>> 1;

			result = onTestSize(mid, charSequence, mRect, paintText);

			if (result < 0) {
				int next = mid + 1;
				mid = start;
				start = next;
			} else if (result > 0) {
				mid = mid - 1;
				end = mid;
			} else {
				return mid;
			}
		}
		return mid;
	}

	// binary search helper method
	public int onTestSize(int suggestedSize, String text, RectF availableSpace,
			TextPaint paintText) {

		// Leaves the paint at the probed size, which is why the caller sets the final size again.
		// The text is laid out at the box width and the widest line is measured; a break inside a
		// word counts as too big. Otherwise the text's width and height, placed at the origin,
		// must fit inside the space, with equal edges allowed: a 190-high layout in a 184-high box
		// returns 1.
		paintText.setTextSize(suggestedSize);

		RectF rectWrap = new RectF();
		int totalWidthOfText = -1;
		StaticLayout staticLayout = new StaticLayout(text, paintText,
				(int) availableSpace.width(), android.text.Layout.Alignment.ALIGN_NORMAL,
				1, 0, true);
		rectWrap.bottom = staticLayout.getHeight();

		int lineCount = staticLayout.getLineCount();

		for (int i = 0; i < lineCount; i++) {
			int lineEnd = staticLayout.getLineEnd(i);
			// The last line is skipped because it ends the text, so there is no break to check,
			// and there charAt(lineEnd) would be past the end.
			if (i < lineCount - 1 && lineEnd > 0) {
				if (!isValidWordWrap(text.charAt(lineEnd - 1),
						text.charAt(lineEnd))) {
					return 1;
				}
			}
			if (totalWidthOfText < staticLayout.getLineRight(i)
					- staticLayout.getLineLeft(i))
				totalWidthOfText = (int) staticLayout.getLineRight(i)
						- (int) staticLayout.getLineLeft(i);

		}

		rectWrap.right = totalWidthOfText;
		rectWrap.offsetTo(0, 0);

		if (availableSpace.contains(rectWrap)) {
			return -1;
		}
		return 1;

	}

	// text box height

	private float getTextHeight(String text, Paint paint) {

		Rect rect = new Rect();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect.height();
	}

	// tile pattern image

	private Bitmap getTiledBitmap(Context context, int resourceId,
			int bitmapWidth, int bitmapHeight, float scale) {
		if (scale <= 0)
			scale = 1.0f;

		Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap tileBitmap = BitmapFactory.decodeResource(
				context.getResources(), resourceId, options);
		tileBitmap = Bitmap.createScaledBitmap(tileBitmap,
				(int) (tileBitmap.getWidth() * scale),
				(int) (tileBitmap.getHeight() * scale), false);
		paint.setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT));

		Bitmap background_bitmap = Bitmap.createBitmap(bitmapWidth,
				bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background_bitmap);
		canvas.drawRect(rect, paint);

		return background_bitmap;
	}

	// blur profile apply
	private Bitmap gaussianBlur(Activity context,
			Bitmap original_image_bitmap) {
		Bitmap output_bitmap = null;
		try {

			GPUImage mGPUImage = new GPUImage(context);
			GPUImageGaussianBlurFilter mFilter = new GPUImageGaussianBlurFilter();
			mGPUImage.setFilter(mFilter);
			GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
					mFilter);
			int progress = 100;
			mFilterAdjuster.adjust(progress);
			mGPUImage.requestRender();
			output_bitmap = mGPUImage
					.getBitmapWithFilterApplied(original_image_bitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}

		return output_bitmap;
	}

	/**
	 * Crop image from center to match given aspect ratio ("w:h"). It will make
	 * sure that empty space won't be visible.
	 */
	public Bitmap cropInRatio(Bitmap srcBmp, String ratio) {
		int aspectWidth;
		int aspectHeight;
		if(ratio.equals("")){
			return srcBmp;
		}
		String[] aspect = ratio.split(":");

		aspectWidth = Integer.parseInt(aspect[0]);
		aspectHeight = Integer.parseInt(aspect[1]);
		return cropInRatio(srcBmp, aspectWidth, aspectHeight);

	}

	/**
	 * Crop image from center to match given aspect ratio. It will make sure
	 * that empty space won't be visible.
	 */
	public Bitmap cropInRatio(Bitmap srcBmp, int aspectWidth, int aspectHeight) {
		Bitmap dstBmp = null;
		float width1 = srcBmp.getWidth();
		float height1 = srcBmp.getHeight();
		float newWidth = getnewWidth(aspectWidth, aspectHeight, width1,
				height1);
		float newHeight = getnewHeight(aspectWidth, aspectHeight, width1,
				height1);

		if (newWidth < width1) {
			dstBmp = Bitmap.createBitmap(srcBmp,
					(int) ((width1 - newWidth) / 2f), 0, (int) newWidth,
					(int) height1);

		}
		if (newHeight < height1) {
			dstBmp = Bitmap.createBitmap(srcBmp, 0,
					(int) ((height1 - newHeight) / 2f), (int) width1,
					(int) newHeight);
		}

		if (newWidth == width1 && newHeight == height1) {
			dstBmp = srcBmp;
		}
		return dstBmp;
	}

	/**
	 * Return the dimensions of the given size after a center crop to the given
	 * aspect ratio ("w:h").
	 */
	public int[] cropDimenInRatio(int width, int height, String ratio) {
		if (ratio.equals("")) {
			return new int[] { width, height };
		}
		String[] aspect = ratio.split(":");

		int aspectWidth = Integer.parseInt(aspect[0]);
		int aspectHeight = Integer.parseInt(aspect[1]);
		return cropDimenInRatio(width, height, aspectWidth, aspectHeight);

	}

	/**
	 * Return the dimensions of the given size after a center crop to the given
	 * aspect ratio.
	 */
	public int[] cropDimenInRatio(float width1, float height1, int aspectWidth,
			int aspectHeight) {
		float newWidth = getnewWidth(aspectWidth, aspectHeight, width1,
				height1);
		float newHeight = getnewHeight(aspectWidth, aspectHeight, width1,
				height1);

		if (newWidth < width1) {
			return new int[] { (int) width1 - (int) (width1 - newWidth),
					(int) height1 };
		}
		if (newHeight < height1) {
			return new int[] { (int) width1,
					(int) height1 - (int) (height1 - newHeight) };
		}

		return new int[] { (int) width1, (int) height1 };
	}

	/**
	 * Return final Height of image with given aspect ratio
	 */
	private float getnewHeight(int widthRatio, int heightRatio, float width,
			float height) {

		// For example width 800 at 4:5 needs height 1000.
		return (width * heightRatio) / widthRatio;
	}

	/**
	 * Return final Width of image with given aspect ratio
	 */
	private float getnewWidth(int widthRatio, int heightRatio, float width,
			float height) {

		// For example height 1000 at 4:5 needs width 800.
		return (height * widthRatio) / heightRatio;
	}

	/**
	 * Check whether a line may be broken after the first character
	 */
	public boolean isValidWordWrap(char before, char after) {
		// Only a space or a hyphen before a break counts as valid, so a size that splits a word is
		// rejected; "Hello world" broken after "Hello " passes.
		if (before == ' ' || before == '-') {
			return true;
		}
		return false;
	}


}
