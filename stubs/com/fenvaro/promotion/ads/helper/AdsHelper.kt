// Stand-in for the maker's ads helper and the ad network behind it, which are not rebuilt here:
// a slot gets a plain placeholder view, a full ad fails, and no app-open ad ever shows.
package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import callback.AdCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AdsHelper private constructor() {

    /** Whether an app-open ad is on screen; the ad network would set it. */
    val appOpenAdShowing = MutableStateFlow(false)

    fun getAppOpenAdShowingFlow(): StateFlow<Boolean> = appOpenAdShowing

    fun loadDefaultAd(context: Context, container: ViewGroup) = load(context, container, SLOT_DEFAULT)

    fun loadAltPrimaryAd(context: Context, container: ViewGroup) = load(context, container, SLOT_ALT_PRIMARY)

    fun loadAltSecondaryAd(context: Context, container: ViewGroup) = load(context, container, SLOT_ALT_SECONDARY)

    fun removeDefaultAd(container: ViewGroup) = remove(container, SLOT_DEFAULT)

    fun removeAltPrimaryAd(container: ViewGroup) = remove(container, SLOT_ALT_PRIMARY)

    fun removeAltSecondaryAd(container: ViewGroup) = remove(container, SLOT_ALT_SECONDARY)

    fun <T> showAd(activity: Activity, container: ViewGroup, placement: String, type: Int, preload: Boolean,
                   callback: AdCallback<T>) {
        callback.onFailed("no ad network")
    }

    fun hideAd(container: ViewGroup) {
        container.removeAllViews()
    }

    private fun load(context: Context, container: ViewGroup, slot: String) {
        if (container.findViewWithTag<TextView>(slot) == null) {
            val placeholder = TextView(context)
            placeholder.tag = slot
            placeholder.text = slot
            placeholder.setBackgroundColor(0xFFFFF59D.toInt())
            placeholder.setTextColor(0xFF212121.toInt())
            container.addView(placeholder)
        }
    }

    private fun remove(container: ViewGroup, slot: String) {
        container.findViewWithTag<TextView>(slot)?.let { container.removeView(it) }
    }

    companion object {
        const val SLOT_DEFAULT = "ad: default"
        const val SLOT_ALT_PRIMARY = "ad: alt primary"
        const val SLOT_ALT_SECONDARY = "ad: alt secondary"

        private val instance = AdsHelper()

        @JvmStatic
        fun getInstance(application: Application): AdsHelper = instance
    }
}
