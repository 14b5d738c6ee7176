package ads

import android.text.TextUtils
import java.util.Locale

/**
 * Region Checker
 */
object RegionChecker {

    // whether the default locale's country is Russia
    @JvmStatic
    fun isRussia(): Boolean {
        val country = Locale.getDefault().country.uppercase(Locale.getDefault())
        // Reads the default locale only. An empty country code gives false.
        return if (TextUtils.isEmpty(country)) false else TextUtils.equals("RU", country)
    }

}
