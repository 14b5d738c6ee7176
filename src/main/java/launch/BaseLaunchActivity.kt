package launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import util.DisplayUtils
import volumebooster.sound.speaker.R

/**
 * Splash screen: shows its content with a privacy policy link, then opens the next screen after
 * longDelayMillis on the first launch and shortDelayMillis on later ones.
 */
abstract class BaseLaunchActivity : AppCompatActivity() {

    var shortDelayMillis = 1000L
    var longDelayMillis = 2000L

    private val handler = Handler(Looper.getMainLooper())
    private val openNext = Runnable {
        startActivity(Intent(this, getNextActivityClass()))
        finish()
    }

    open fun configureDelays() {}

    /** The splash layout, or 0 for none. */
    abstract fun getSplashLayoutId(): Int

    abstract fun getNextActivityClass(): Class<out Activity>

    abstract fun showPrivacyPolicy()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureDelays()
        val root = FrameLayout(this)
        if (getSplashLayoutId() != 0) {
            layoutInflater.inflate(getSplashLayoutId(), root, true)
        }
        val privacyLink = TextView(this)
        privacyLink.id = R.id.tv_privacy_policy
        privacyLink.setText(R.string.privacy_policy)
        privacyLink.setTextColor(getColor(R.color.white))
        privacyLink.setOnClickListener { showPrivacyPolicy() }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
        params.bottomMargin = DisplayUtils.dpToPx(this, 32f)
        root.addView(privacyLink, params)
        setContentView(root)

        val prefs = getSharedPreferences("launch", Context.MODE_PRIVATE)
        val firstLaunch = !prefs.getBoolean("launched", false)
        prefs.edit().putBoolean("launched", true).apply()
        handler.postDelayed(openNext, if (firstLaunch) longDelayMillis else shortDelayMillis)
    }

    override fun onDestroy() {
        handler.removeCallbacks(openNext)
        super.onDestroy()
    }
}
