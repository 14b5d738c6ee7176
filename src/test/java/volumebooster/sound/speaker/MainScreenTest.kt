/*
 * Drives the main screen end to end under Robolectric with a real VbService, checking that the
 * seek bar, the eight level buttons, the music stream index (of 15) and the stored boost stay in
 * step. Progress runs from 0 to 200. Up to 100 it maps onto the stream; above 100 the stream is at
 * its maximum and the excess is stored as loudness, so 150 means stream 15 and loudness 50.
 * Further tests cover the drawer menu, the theme and vibration settings, the visualizer, the
 * service's broadcasts, the notification permission flow and the ad slot, with time advanced only
 * by step().
 */
package volumebooster.sound.speaker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.drawerlayout.widget.DrawerLayout
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.fenvaro.volumebooster4.activity.MainActivity
import com.fenvaro.volumebooster4.service.VbService
import com.fenvaro.volumebooster4.view.LeftVisualizerView
import com.fenvaro.volumebooster4.view.VolumeSeekBar
import com.google.android.material.navigation.NavigationView
import core.AppSettings
import helper.VolumeHelper
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time, because a second open() in one test replaces it.
     */
    private val activity get() = controller.get()
    private val bar get() = activity.find<VolumeSeekBar>(R.id.seek_bar)
    /**
     * Index-aligned with buttonIds: the button at index i presets levels[i].
     */
    private val levels = listOf(0, 30, 60, 100, 125, 150, 175, 200)
    private val buttonIds = listOf(R.id.btn0, R.id.btn30, R.id.btn60, R.id.btn100, R.id.btn125, R.id.btn150, R.id.btn175, R.id.btn200)

    @Before
    fun pause() = ShadowChoreographer.setPaused(true)

    /** Opens the main screen and runs the service it starts, as the system would. */
    private fun open() {
        // setup() runs the screen through resume; the service start it requests is only recorded,
        // so startService() then creates VbService.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(VbService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        startService()
    }

    private fun <T : View> Activity.find(id: Int): T = window.decorView.find(id)

    /**
     * The presets whose buttons are selected; a one-element list means exactly one preset is
     * highlighted.
     */
    private fun selected() = levels.filterIndexed { i, _ -> activity.find<View>(buttonIds[i]).isSelected }

    /**
     * Null when nothing has vibrated; otherwise the last pattern, e.g. {0, 15}.
     */
    private fun vibration() = shadowOf(app.getSystemService(Vibrator::class.java)).pattern

    private fun touch(action: Int, x: Float, y: Float) {
        // The bar gets the event directly, with no hit-testing through the window.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    private fun nextActivity() = shadowOf(activity).nextStartedActivity

    @Test
    fun opensWithTheStreamLevelOrTheStoredBoost() {
        // 9 of 15 is 60%, so the bar, its preset and the service all start at 60.
        setStream(9)
        open()
        assertEquals(60, bar.progress)
        assertEquals(listOf(60), selected())
        assertEquals(60, VbService.getInstance().volumeLevel)

        setStream(15)
        // With the stream at its maximum of 15, a stored loudness of 50 adds to 100, giving 150.
        VolumeHelper.saveLoudnessLevel(app, 50)
        open()
        assertEquals(150, bar.progress)
        assertEquals(listOf(150), selected())
    }

    @Test
    fun verticalDragSetsStreamAndBoostAndVibrates() {
        open()
        // The drag starts at the bottom end of the private track length, which is level 0.
        val track = field(bar, "trackLength") as Float
        val x = bar.width / 2f
        touch(MotionEvent.ACTION_DOWN, x, (bar.height + track) / 2)
        // A quarter of the track is a quarter of 200, i.e. 50; the stream is then rint(50 × 15 /
        // 100 = 7.5) = 8, as volumeFromProgress computes.
        touch(MotionEvent.ACTION_MOVE, x, (bar.height + track) / 2 - track / 4 - 0.3f)
        assertEquals(50, bar.progress)
        assertEquals(8, stream())
        // A 15 ms vibration with no delay goes with the change.
        assertArrayEquals(longArrayOf(0, 15), vibration())
        touch(MotionEvent.ACTION_MOVE, x, 0f) // past the top: clamped
        touch(MotionEvent.ACTION_UP, x, 0f)
        // Releasing at the top stores the excess over 100 as loudness 100 and selects the 200
        // preset.
        assertEquals(200, bar.progress)
        assertEquals(15, stream())
        assertEquals(100, VolumeHelper.getLoudnessLevel(app))
        assertEquals(listOf(200), selected())
        assertEquals(200, VbService.getInstance().volumeLevel)
    }

    @Test
    fun roundDragMovesByTheAngleAndNoVibrationWhenOff() {
        open()
        // Vibration is turned off before switching to the round bar, so the drag below must not
        // vibrate.
        activity.find<View>(R.id.navigation).let { (it as NavigationView).menu.performIdentifierAction(R.id.nav_vibration, 0) }
        activity.find<View>(R.id.iv_theme).performClick()
        step(50)
        val cx = bar.width / 2f
        val cy = bar.height / 2f
        // Touch points lie on a circle at 0.6 of the ring radius around the centre; at() turns an
        // angle in degrees into screen coordinates, with y growing downwards.
        val r = (field(bar, "ringRadius") as Float) * 0.6f
        fun at(deg: Double) = floatArrayOf(cx + r * Math.cos(Math.toRadians(deg)).toFloat(), cy + r * Math.sin(Math.toRadians(deg)).toFloat())
        at(90.0).let { touch(MotionEvent.ACTION_DOWN, it[0], it[1]) }
        for (deg in 100..150 step 10) at(deg.toDouble()).let { touch(MotionEvent.ACTION_MOVE, it[0], it[1]) }
        at(150.0).let { touch(MotionEvent.ACTION_UP, it[0], it[1]) }
        assertEquals(50, bar.progress) // 60 degrees of 240 for 0..200
        assertEquals(8, stream())
        assertNull(vibration())
    }

    @Test
    fun levelButtonsSetTheLevelAndTheMaximumAsksFirst() {
        open()
        activity.find<View>(R.id.btn30).performClick()
        step(400)
        assertEquals(30, bar.progress)
        assertEquals(listOf(30), selected())
        assertEquals(4, stream()) // rint(4.5)
        assertEquals(30, VbService.getInstance().volumeLevel)

        // Set before the maximum is requested; the confirmation dialog appears, and the bar stays
        // at 30 until it is accepted.
        ShadowSettings.setCanDrawOverlays(true)
        activity.find<View>(R.id.btn200).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(30, bar.progress)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        step(400)
        assertEquals(200, bar.progress)
        assertEquals(15, stream())
        assertEquals(100, VolumeHelper.getLoudnessLevel(app))

        activity.find<View>(R.id.btn200).performClick() // the level shown: nothing
        // The latest dialog is still the first one, so no second dialog was opened.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        bar.setProgress(45) // no preset
        assertEquals(emptyList<Int>(), selected())
    }

    @Test
    fun themeToggleSwitchesTheBarAndSurvivesARestart() {
        open()
        // The private flag is true for the default linear bar and false for the round one.
        assertEquals(true, field(bar, "vertical"))
        activity.find<View>(R.id.iv_theme).performClick()
        assertEquals(false, field(bar, "vertical"))
        // The icon then offers the way back to the vertical bar.
        assertEquals(R.drawable.ic_nav_toggle_vertical, shadowOf(activity.find<ImageView>(R.id.iv_theme).drawable).createdFromResId)
        AppSettings.getInstance().roundTheme = true
        // The toggle has already stored the round choice; onCreate reloads it from storage before
        // the screen reopens.
        app.onCreate() // a restart loads the saved choice
        open()
        assertEquals(false, field(bar, "vertical"))
    }

    @Test
    fun drawerItemsAndBack() {
        open()
        val drawer = activity.find<DrawerLayout>(R.id.drawer_layout)
        activity.find<View>(R.id.iv_menu).performClick()
        step(600)
        // The let block ignores its receiver and yields Gravity.START.
        assertTrue(drawer.isDrawerOpen(NavigationView::class.java.let { android.view.Gravity.START }))
        // The ad slot hides while the drawer is open and shows again once back closes it.
        assertEquals(View.INVISIBLE, activity.find<View>(R.id.ad_layout).visibility)
        // Back first closes the drawer and does not finish the screen.
        activity.onBackPressed()
        step(600)
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START))
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.find<View>(R.id.ad_layout).visibility)

        val menu = activity.find<NavigationView>(R.id.navigation).menu
        // The vibration item's action view holds the checkbox that mirrors the setting; toggling
        // the item both unchecks it and stores false.
        val check = menu.findItem(R.id.nav_vibration).actionView!!.find<CheckBox>(R.id.cb_swtich)
        assertTrue(check.isChecked)
        menu.performIdentifierAction(R.id.nav_vibration, 0)
        assertFalse(check.isChecked)
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("vibrationEnabled", true))
        // The drawer shows the versionName with a v prefix.
        assertEquals("v1.0", menu.findItem(R.id.nav_check_update).actionView!!.find<TextView>(R.id.tv_version).text)

        val web = "https://play.google.com/store/apps/details?id=volume.booster.sound.enhance"
        // No store app resolves the market link yet, so rating falls back to the web page.
        menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(web, nextActivity().dataString)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=volume.booster.sound.enhance"))
        // Once an activity resolves the market intent, that link itself is opened; check-update
        // leads to the same page.
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        menu.performIdentifierAction(R.id.nav_check_update, 0)
        assertEquals(market.dataString, nextActivity().dataString)

        menu.performIdentifierAction(R.id.nav_privacy, 0)
        nextActivity().let {
            assertEquals(PrivacyActivity::class.java.name, it.component!!.className)
            assertEquals(activity.getString(R.string.privacyUrl), it.getStringExtra("url"))
        }
        // The feedback screen receives the current default night mode as the nightMode extra.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        menu.performIdentifierAction(R.id.nav_feedback, 0)
        nextActivity().let {
            assertEquals(FeedbackActivity::class.java.name, it.component!!.className)
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, it.getIntExtra("nightMode", 0))
        }
    }

    @Test
    fun giftAndThePromotionSlotRefreshedUntilDestroyed() {
        open()
        activity.find<View>(R.id.iv_gift).performClick()
        assertEquals(GiftWithGameActivity::class.java.name, nextActivity().component!!.className)
        val info = activity.find<TextView>(R.id.promotion_play_icon_layout_app_info)
        assertEquals(activity.getString(R.string.promotion_entry), info.text)
        // Clearing the text and stepping 10 s shows that the slot is refilled periodically while
        // the screen lives.
        info.text = ""
        step(10_000)
        assertEquals(activity.getString(R.string.promotion_entry), info.text)
        // After destroy the refresh no longer runs, so the cleared text stays empty.
        controller.pause().stop().destroy()
        info.text = ""
        step(10_000)
        assertEquals("", info.text)
    }

    @Test
    fun playbackRunsTheVisualizerAfterAskingForTheMicrophone() {
        open()
        val playing = Intent("$PKG.PLAYING_ACTION")
        // The first playing broadcast only requests RECORD_AUDIO, so no visualizer exists yet.
        broadcast(Intent(playing).putExtra("isPlaying", true))
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Reads the private visualizer through the private controller at each call, since it is
        // created only later.
        val visualizer = { field(field(activity, "visualizerController")!!, "visualizer") as android.media.audiofx.Visualizer? }
        assertNull(visualizer())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the permission granted, the same broadcast creates and enables the visualizer.
        broadcast(Intent(playing).putExtra("isPlaying", true))
        assertTrue(visualizer()!!.enabled)
        shadowOf(visualizer()).setSource(object : org.robolectric.shadows.ShadowVisualizer.VisualizerSource {
            override fun getFft(fft: ByteArray): Int {
                // A constant 64 in every FFT byte; the left visualizer's levels must then all
                // exceed 0.5.
                fft.fill(64)
                return 0
            }
        })
        shadowOf(visualizer()).triggerDataCapture()
        assertTrue((field(activity.find<LeftVisualizerView>(R.id.leftVisualizerView), "levels") as FloatArray).all { it > 0.5f })

        // Stopping playback disables the visualizer, and pausing the screen disables it even while
        // music plays.
        broadcast(Intent(playing).putExtra("isPlaying", false))
        assertFalse(visualizer()!!.enabled)
        broadcast(Intent(playing).putExtra("isPlaying", true))
        controller.pause()
        assertFalse(visualizer()!!.enabled)
    }

    @Test
    fun serviceBroadcastsMoveTheBarAndExit() {
        open()
        broadcast(Intent("$PKG.VOLUME_CHANGED").putExtra("currentVolume", 7))
        assertEquals(46, bar.progress) // 700 / 15
        // While the bar's own fromUser flag is set, a change marked fromUser is ignored; once the
        // flag is cleared, index 15 maps to 100.
        bar.setFromUser(true) // the finger is on the bar
        broadcast(Intent("$PKG.VOLUME_CHANGED").putExtra("fromUser", true).putExtra("currentVolume", 15))
        assertEquals(46, bar.progress)
        bar.setFromUser(false)
        broadcast(Intent("$PKG.VOLUME_CHANGED").putExtra("fromUser", true).putExtra("currentVolume", 15))
        assertEquals(100, bar.progress)
        // This broadcast sets the progress directly, including values above 100.
        broadcast(Intent("$PKG.UPDATE_UI_VOLUME_PROGRESS").putExtra("progress", 120))
        assertEquals(120, bar.progress)

        setStream(15)
        // Volume up with the stream already at 15 still vibrates.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertArrayEquals(longArrayOf(0, 15), vibration())

        // Exit relaunches the screen with main_exit set and finishes this one; the relaunched
        // screen finishes at once and starts no service.
        broadcast(Intent("$PKG.MAIN_EXIT_ACTION"))
        val relaunch = nextActivity()
        assertTrue(relaunch.getBooleanExtra("main_exit", false))
        assertTrue(activity.isFinishing)
        val again = Robolectric.buildActivity(MainActivity::class.java, relaunch).setup().get()
        assertTrue(again.isFinishing)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun refusedNotificationsOpenTheirSettingsAndComingBackRedraws() {
        open()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Denying POST_NOTIFICATIONS opens the app's notification settings for a result.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.action)
        val manager = app.getSystemService(android.app.NotificationManager::class.java)!!
        // The notification's when timestamp; after 1000 ms of steps, a redraw must carry a later
        // one.
        val before = shadowOf(manager).allNotifications.last().`when`
        step(1000)
        // Even a cancelled return from the settings redraws the notification.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        step(400)
        assertTrue(shadowOf(manager).allNotifications.last().`when` > before)
    }

    @Test
    fun adSlotLoadsByItsFlagsAndHidesForTheAppOpenAd() {
        open()
        val ad = activity.find<android.view.ViewGroup>(R.id.ad_layout)
        // The default slot holds the SLOT_DEFAULT placeholder as its child.
        assertEquals(AdsHelper.SLOT_DEFAULT, (ad.getChildAt(0) as TextView).text)
        // The slot hides while an app-open ad is showing and returns when it ends.
        AdsHelper.getInstance(app).appOpenAdShowing.value = true
        step(100)
        assertEquals(View.INVISIBLE, ad.visibility)
        AdsHelper.getInstance(app).appOpenAdShowing.value = false
        step(100)
        assertEquals(View.VISIBLE, ad.visibility)

        // Builds an AdLayout from the given attributes, so each flag combination can be checked on
        // its own.
        fun adLayout(vararg flags: Pair<Int, String>) = com.fenvaro.volumeboost.view.AdLayout(activity,
            Robolectric.buildAttributeSet().apply { flags.forEach { addAttribute(it.first, it.second) } }.build())
        // useAltAdType alone picks the alt secondary slot, turning useSecondaryAdType off picks
        // the alt primary, and loadOnAttach false loads nothing.
        val alt = adLayout(R.attr.useAltAdType to "true")
        assertEquals(AdsHelper.SLOT_ALT_SECONDARY, (alt.getChildAt(0) as TextView).text)
        val primary = adLayout(R.attr.useAltAdType to "true", R.attr.useSecondaryAdType to "false")
        assertEquals(AdsHelper.SLOT_ALT_PRIMARY, (primary.getChildAt(0) as TextView).text)
        assertEquals(0, adLayout(R.attr.loadOnAttach to "false").childCount)
        ad.removeView(alt) // not attached yet: attach, then detach
        (ad.parent as android.view.ViewGroup).addView(primary)
        (ad.parent as android.view.ViewGroup).removeView(primary)
        // Detaching removes whatever was loaded, leaving no child.
        assertEquals(0, primary.childCount)
    }
}
