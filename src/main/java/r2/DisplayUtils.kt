package r2

import android.app.Activity
import android.content.Context
import android.util.TypedValue

/** dp/px conversion and fitting a size into a box, for views and activities. */
object DisplayUtils {
    /** Called once the window exists; dpToPx and getFitSize take what they need as arguments, so nothing is kept. */
    @JvmStatic
    fun initialize(activity: Activity) {
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** The largest size of width:height's aspect that fits in maxWidth x maxHeight, as {width, height}. */
    @JvmStatic
    fun getFitSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): IntArray {
        // The smaller factor keeps both sides inside the box. Example: 3:4 into 1080x1920 scales
        // by 360, giving {1080, 1440}.
        val scale = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        // Truncated toward zero, so a side can come out up to a pixel short.
        return intArrayOf((width * scale).toInt(), (height * scale).toInt())
    }
}
