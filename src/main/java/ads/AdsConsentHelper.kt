/*
 * Context helpers for ad consent and placement. They build the consent request parameters for the
 * UMP SDK, check whether the default locale's country is China, and check whether an activity
 * class is at the top of the running task. The functions are independent and share no state.
 */
package ads

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import config.DebugModeProvider
import consent.ConsentUtils
import java.util.Locale

fun Application.buildConsentRequest(): ConsentRequestParameters {
    val paramsBuilder = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false)
    // Debug settings are added only when the application implements DebugModeProvider and reports
    // debug mode. They force the EEA geography and register this device's hashed id as a test
    // device.
    if (this is DebugModeProvider) {
        if (isDebugMode()) {
            val debugSettings = ConsentDebugSettings.Builder(this)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(ConsentUtils.getHashedDeviceId(this))
                .build()
            paramsBuilder.setConsentDebugSettings(debugSettings)
        }
    }
    return paramsBuilder.build()
}

// whether the default locale's country is China
fun Context.isInChina(): Boolean {
    val country = Locale.getDefault().country.uppercase(Locale.getDefault())
    return TextUtils.equals(country, "CN")
}

fun Context.isActivityOnTop(activityClass: Class<out Activity>): Boolean {
    var isTop = false
    try {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first running task is read. An empty list, a null top activity or any other
        // exception ends in the catch, and the result stays false.
        val cn = activityManager.getRunningTasks(1)[0].topActivity!!
        val topActivityName = cn.className
        isTop = topActivityName == activityClass.name
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return isTop
}
