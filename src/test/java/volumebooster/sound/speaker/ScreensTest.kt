/*
 * Drives the guide, the feedback screen and the ad and consent helpers under Robolectric, and
 * checks what each one shows or starts. Frames are paused before every test, so animations move
 * only as a test calls step. The default locale is saved when the test class is built and put back
 * after every test, because the region checks change it. The guide and feedback tests click
 * through the screens and read the started intents from the activity shadows. The other tests call
 * the helpers directly, with the screen size, running tasks or a debug application set through
 * @Config or shadows.
 */
package volumebooster.sound.speaker

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatDelegate
import ads.buildConsentRequest
import ads.isActivityOnTop
import ads.isInChina
import ads.toPixels
import ads.RegionChecker
import com.fenvaro.volumebooster4.CooApplication
import com.fenvaro.volumebooster4.activity.GuideActivity
import com.fenvaro.volumebooster4.activity.MainActivity
import com.google.android.ump.ConsentDebugSettings
import config.DebugModeProvider
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import org.junit.After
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.util.Locale

/** An application with a debug mode, as a debug build would have. */
class DebugApplication : CooApplication(), DebugModeProvider {
    /**
     * Because this always reports debug mode, the consent test reaches the debug branch of
     * buildConsentRequest.
     */
    override fun isDebugMode() = true
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val locale = Locale.getDefault()

    @Before
    fun pause() = ShadowChoreographer.setPaused(true)

    @After
    fun restore() = Locale.setDefault(locale)

    @Test
    fun guidePagesThroughToTheMainScreen() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup()
        step(100)
        val root = guide.get().window.decorView
        fun texts() = composeNodes(root).flatMap { it.texts() }
        // The first page shows only its title and a Next button.
        assertEquals(listOf(guide.get().getString(R.string.page_title_1), "Next"), texts())
        for (page in 2..4) {
            clickComposeText(root, "Next")
            step(1000)
            // resources is zero-based, so page 2 reads page_title_2 at index 1.
            assertEquals(guide.get().getString(resources[page - 1]), texts().first())
        }
        assertEquals(listOf(guide.get().getString(R.string.page_title_4), "Open"), texts())
        clickComposeText(root, "Open")
        // On the last page Open starts MainActivity, and the guide then finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(guide.get()).nextStartedActivity.component!!.className)
        assertTrue(guide.get().isFinishing)
    }

    private val resources = listOf(R.string.page_title_1, R.string.page_title_2, R.string.page_title_3, R.string.page_title_4)

    @Test
    fun feedbackSendsAnEmailAndRefusesAnEmptyText() {
        val intent = Intent(app, FeedbackActivity::class.java).putExtra("nightMode", AppCompatDelegate.MODE_NIGHT_YES)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        // The nightMode extra becomes the activity's local night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, feedback.delegate.localNightMode)
        val send = feedback.window.decorView.find<View>(R.id.btn_send)
        // With an empty text, send raises the feedback_empty toast and starts no activity.
        send.performClick()
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(feedback).nextStartedActivity)
        feedback.window.decorView.find<EditText>(R.id.et_feedback).setText("louder please")
        send.performClick()
        // Once text is typed, send starts a mail intent that carries the typed text as EXTRA_TEXT.
        val mail = shadowOf(feedback).nextStartedActivity
        assertEquals("mailto:app.team@mail.example", mail.dataString)
        assertEquals("louder please", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    fun adHeightsAndRegions() {
        // The negative codes -4 and -3 both come back as -1, and -2 picks a height from the screen
        // height. Positive values are dp: 50 dp at xxhdpi is 50 × 3 = 150 px.
        assertEquals(-1, toPixels(app, -4))
        assertEquals(-1, toPixels(app, -3))
        assertEquals(270, toPixels(app, -2)) // 780 dp high: 90 dp
        assertEquals(150, toPixels(app, 50))
        // The region checks follow the default locale: zh-CN counts as China and not Russia, and
        // ru-RU counts the other way round.
        Locale.setDefault(Locale.CHINA)
        assertTrue(app.isInChina())
        assertFalse(RegionChecker.isRussia())
        Locale.setDefault(Locale("ru", "RU"))
        assertFalse(app.isInChina())
        assertTrue(RegionChecker.isRussia())
    }

    @Test
    @Config(qualifiers = "w360dp-h600dp-xxhdpi")
    fun adaptiveHeightOfAMiddleScreen() = assertEquals(150, toPixels(app, -2))

    @Test
    fun activityOnTopAndTheConsentRequestWithoutDebug() {
        assertFalse(app.isActivityOnTop(MainActivity::class.java)) // no task: false
        // This builds a fake running task whose top activity is MainActivity, so only that class
        // counts as on top.
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, MainActivity::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
        assertTrue(app.isActivityOnTop(MainActivity::class.java))
        assertFalse(app.isActivityOnTop(GuideActivity::class.java))
        // A non-debug application gets a request with no debug settings, and the request is not
        // tagged for users under the age of consent.
        assertNull(app.buildConsentRequest().consentDebugSettings)
        assertFalse(app.buildConsentRequest().isTagForUnderAgeOfConsent)
    }

    @Test
    @Config(application = DebugApplication::class)
    fun consentRequestOfADebugApplicationNamesThisDevice() {
        // The debug request uses the EEA geography and names this device by the MD5 of its
        // ANDROID_ID, written as upper-case hex with two digits per byte.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc123")
        val settings = app.buildConsentRequest().consentDebugSettings
        assertEquals(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA, settings.debugGeography)
        val md5 = MessageDigest.getInstance("MD5").digest("abc123".toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(listOf(md5), settings.testDeviceHashedIds)
    }
}
