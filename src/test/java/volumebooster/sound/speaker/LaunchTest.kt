/*
 * Checks start-up under Robolectric with the choreographer paused, so time advances only through
 * step(). One test confirms that the application registers itself as the shared context and
 * reloads its settings on each onCreate. Another times the splash: on a first launch it starts the
 * main screen after 1400 ms but by 1600 ms, and on later launches it waits about 800 ms. The last
 * follows the privacy link into the policy page.
 */
package volumebooster.sound.speaker

import android.webkit.WebView
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.volumebooster4.CooApplication
import com.fenvaro.volumebooster4.activity.LaunchActivity
import com.fenvaro.volumebooster4.activity.MainActivity
import core.AppSettings
import net.fenvaro.android.xmlparser.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import startup.AppContextInitializer

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun pause() = ShadowChoreographer.setPaused(true)

    @Test
    fun applicationKeepsItsContextAndLoadsTheSettings() {
        assertTrue(app is CooApplication)
        assertSame(app, AppContextInitializer.getContext())
        assertTrue(AppSettings.getInstance().roundTheme && AppSettings.getInstance().vibrationEnabled)
        // commit() writes synchronously, so the onCreate() that follows reads false for both keys.
        app.getSharedPreferences("settings", 0).edit().putBoolean("roundTheme", false).putBoolean("vibrationEnabled", false).commit()
        app.onCreate()
        assertFalse(AppSettings.getInstance().roundTheme || AppSettings.getInstance().vibrationEnabled)
    }

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(PKG)).setup().get()

    @Test
    fun splashPlaysThenOpensTheMainScreenLaterOnTheFirstLaunch() {
        var splash = launch()
        val start = android.os.SystemClock.uptimeMillis()
        val lottie = (splash.window.decorView.find<android.view.ViewGroup>(android.R.id.content)).let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<LottieAnimationView>().single()
        }
        // The composition arrives asynchronously, so real time passes with Thread.sleep while the
        // looper steps, for at most 200 tries.
        repeat(200) {
            if (lottie.composition == null) { Thread.sleep(10); step(16) }
        }
        step(100)
        assertTrue(lottie.isAnimating)

        // Steps to exactly 1400 ms after launch, whatever the wait for the composition already
        // used; e.g. if 500 ms have passed, 900 more are stepped.
        step(start + 1400 - android.os.SystemClock.uptimeMillis())
        assertNull(shadowOf(splash).nextStartedActivity)
        step(200)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        splash = launch() // later launches wait 800 ms
        step(700)
        // Nothing has started at 700 ms, and the splash has finished by 850 ms.
        assertNull(shadowOf(splash).nextStartedActivity)
        step(150)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun privacyLinkShowsThePolicyPage() {
        val splash = launch()
        splash.window.decorView.find<android.view.View>(R.id.tv_privacy_policy).performClick()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, intent.component!!.className)
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        // The policy page's content is a single WebView, which must have loaded the privacyUrl
        // string.
        val web = privacy.window.decorView.find<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(splash.getString(R.string.privacyUrl), shadowOf(web).lastLoadedUrl)
    }
}
