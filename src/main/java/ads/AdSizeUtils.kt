/*
 * Turns an ad height code into pixels. toPixels passes -4 and -3 through as -1, sends -2 to
 * getAdaptiveHeightDp, which picks a dp height from the screen height, and treats any other value
 * as dp.
 */
package ads

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

fun toPixels(context: Context, adsHeight: Int): Int {
    val displayMetrics = context.resources.displayMetrics
    val height: Int
    when (adsHeight) {
        // -4 and -3 map to -1, -2 to a height adapted to the screen, anything else is taken as dp
        -4, -3 -> height = -1
        -2 -> {
            val adaptiveHeight = getAdaptiveHeightDp(displayMetrics)
            // The dp bucket is scaled by density and truncated: 50 dp at density 2.0 gives 100 px.
            height = (adaptiveHeight * displayMetrics.density).toInt()
        }
        else -> height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, adsHeight.toFloat(), displayMetrics
        ).toInt()
    }
    return height
}

private fun getAdaptiveHeightDp(displayMetrics: DisplayMetrics): Int {
    val screenHeightDp = (displayMetrics.heightPixels / displayMetrics.density).toInt()
    // For example, 1920 px at density 3 is 640 dp, which falls in neither bound and gives 50.
    if (screenHeightDp <= 400) {
        return 32
    } else if (screenHeightDp > 720) {
        return 90
    }

    return 50
}
