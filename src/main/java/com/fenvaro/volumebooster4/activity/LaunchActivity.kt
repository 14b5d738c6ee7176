/*
 * Launch screen on top of BaseLaunchActivity. onCreate overlays a looping Lottie animation on the
 * content. The overrides set the short and long delays, the next activity and how the privacy
 * policy opens.
 */
package com.fenvaro.volumebooster4.activity

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import util.DisplayUtils
import launch.BaseLaunchActivity
import net.fenvaro.android.xmlparser.PrivacyActivity
import volumebooster.sound.speaker.R

/**
 * Launch Screen
 */
class LaunchActivity : BaseLaunchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mLottieView = LottieAnimationView(this)
        mLottieView.repeatCount = LottieDrawable.INFINITE
        mLottieView.setAnimation("an_fenvaro.json")
        mLottieView.playAnimation()

        val dm = DisplayMetrics()
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        // The width is 60% of the screen width: a 1080 px wide screen gives a 648 px wide view.
        val params = FrameLayout.LayoutParams((dm.widthPixels * 0.6f).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        // With CENTER gravity a FrameLayout parent shifts the child up by its bottom margin, so
        // the animation sits 96 dp above the center.
        params.bottomMargin = DisplayUtils.dpToPx(this, 96f)

        addContentView(mLottieView, params)
    }

    override fun configureDelays() {
        super.configureDelays()
        // These values are set after the base call, so they replace whatever defaults it set.
        shortDelayMillis = 800L
        longDelayMillis = 1500L
    }

    override fun getSplashLayoutId(): Int {
        return 0
    }

    /**
     * Redirect to main activity
     */
    override fun getNextActivityClass(): Class<out Activity> {
        return MainActivity::class.java
    }

    override fun showPrivacyPolicy() {
        // The privacy page address comes from the privacyUrl string resource.
        PrivacyActivity.start(this, getString(R.string.privacyUrl))
    }

}
