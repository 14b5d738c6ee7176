package com.fenvaro.volumeboost.view

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import attrs.AdLayoutAttrs
import com.fenvaro.promotion.ads.helper.AdsHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Hosts one ad whose slot is picked by useAltAdType and useSecondaryAdType. The ad is removed when
 * the view is detached.
 */
class AdLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // whether or not ads should be loaded when the layout is created
    private var loadOnAttach = true

    // whether or not ads should be hide or show by lifecycle of app open ad
    private var observeActivity = true

    // whether we should choose secondary ad type
    private var useSecondaryAdType = true

    // whether we should choose another set of ad type
    private var useAltAdType = false

    // the collector of withOpenAds: cancelled when the view is detached, started again on attach
    private var openAdsJob: Job? = null

    init {
        attrs?.let {
            // Attributes left unset keep the field defaults above. recycle() must come after all
            // reads, since the array must not be used once recycled.
            with(context.obtainStyledAttributes(it, AdLayoutAttrs.ATTRS)) {
                this@AdLayout.loadOnAttach = getBoolean(AdLayoutAttrs.LOAD_ON_ATTACH, this@AdLayout.loadOnAttach)
                this@AdLayout.observeActivity = getBoolean(AdLayoutAttrs.OBSERVE_ACTIVITY, this@AdLayout.observeActivity)
                this@AdLayout.useAltAdType = getBoolean(AdLayoutAttrs.USE_ALT_AD_TYPE, this@AdLayout.useAltAdType)
                this@AdLayout.useSecondaryAdType =
                    getBoolean(AdLayoutAttrs.USE_SECONDARY_AD_TYPE, this@AdLayout.useSecondaryAdType)

                recycle()
            }
        }

        // Runs after the attributes are read, so the flags from XML decide which ad type loads.
        if (loadOnAttach) {
            loadAd()
        }

        // Only a ComponentActivity context gives a lifecycle to observe. Any other context,
        // including a wrapper around an activity, skips hiding.
        if (observeActivity && context is ComponentActivity) {
            withOpenAds(context)
        }
    }

    /**
     * useSecondaryAdType matters only when useAltAdType is true. Nothing loads if the application
     * context is not an Application.
     */
    fun loadAd() {
        if (context.applicationContext is Application) {
            val adsHelper = AdsHelper.getInstance(context.applicationContext as Application)
            if (useAltAdType) {
                if (useSecondaryAdType) {
                    adsHelper.loadAltSecondaryAd(context, this)
                } else {
                    adsHelper.loadAltPrimaryAd(context, this)
                }
            } else {
                adsHelper.loadDefaultAd(context, this)
            }
        }
    }

    /**
     * Takes the same branch as loadAd, so the slot that was loaded is the one removed. The flags
     * are only set in init.
     */
    fun unloadAd() {
        if (context.applicationContext is Application) {
            val adsHelper = AdsHelper.getInstance(context.applicationContext as Application)
            if (useAltAdType) {
                if (useSecondaryAdType) {
                    adsHelper.removeAltSecondaryAd(this)
                } else {
                    adsHelper.removeAltPrimaryAd(this)
                }
            } else {
                adsHelper.removeDefaultAd(this)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (openAdsJob?.isCancelled == true) {
            withOpenAds(context as ComponentActivity)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unloadAd()
        openAdsJob?.cancel()
    }

    fun withOpenAds(activity: ComponentActivity) {
        // This coroutine is tied to the activity's lifecycle, and onDetachedFromWindow cancels it,
        // so a detached view is neither held nor updated.
        openAdsJob = activity.lifecycleScope.launch {
            // Collection pauses below STARTED. While an app open ad shows, the view is INVISIBLE,
            // which keeps its layout space.
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                AdsHelper.getInstance(activity.application).getAppOpenAdShowingFlow().collect { isShowing ->
                    visibility = if (isShowing) INVISIBLE else VISIBLE
                }
            }
        }
    }

}
