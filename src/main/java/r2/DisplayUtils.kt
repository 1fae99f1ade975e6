package r2

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

/** Screen size, dp/px conversion and fitting a size into a box, for views and activities. */
object DisplayUtils {
    @JvmStatic
    var screenWidth: Int = 0
        private set

    @JvmStatic
    var screenHeight: Int = 0
        private set

    /** Reads the activity's display size once the window exists. */
    @JvmStatic
    fun initialize(activity: Activity) {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** The largest size of width:height's aspect that fits in maxWidth x maxHeight, as {width, height}. */
    @JvmStatic
    fun getFitSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): IntArray {
        val scale = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        return intArrayOf((width * scale).toInt(), (height * scale).toInt())
    }
}
