/*
 * Walks through the app's start under Robolectric and prints what it finds instead of asserting.
 * The launcher intent opens the splash screen. The activity the splash starts is built from the
 * intent its shadow recorded, and the service is built from the intent the application recorded.
 * Frames are paused, so each screen is printed only after a step. The main screen is printed with
 * the service level and the notification text, and again after the menu button opens the drawer.
 * The guide is built on its own at the end, and its composed texts are listed.
 */
package volumebooster.sound.speaker

import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.fenvaro.volumebooster4.activity.GuideActivity
import com.fenvaro.volumebooster4.activity.LaunchActivity
import com.fenvaro.volumebooster4.activity.MainActivity
import com.fenvaro.volumebooster4.service.VbService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The start command's example (not part of the test run): the host's part only. It sends the
 * launcher intent, lets the splash pass, starts what the app asked it to start, and prints each
 * screen reached.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    /**
     * Prints the activity's class name and each visible view under its decor view, one per line.
     */
    private fun show(title: String, activity: Activity) {
        println("== $title: ${activity.javaClass.name}")
        visibleViews(activity.window.decorView).forEach { println("   $it") }
    }

    @Test
    fun start() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup()
        step(100)
        show("splash", splash.get())
        step(1600)
        val next = shadowOf(splash.get()).nextStartedActivity
        println("splash finished: ${splash.get().isFinishing}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val serviceIntent = shadowOf(app).nextStartedService
        // The service is created and given a start command, so its level and its foreground
        // notification can be printed.
        val service = Robolectric.buildService(VbService::class.java, serviceIntent).create().startCommand(0, 1).get()
        step(800)
        show("main screen", main.get())
        // The ?. calls print null if no foreground notification was posted.
        println("   service level: ${service.volumeLevel}, notification: " +
                shadowOf(service).lastForegroundNotification?.extras?.getCharSequence("android.text"))
        main.get().findViewById<View>(R.id.iv_menu)!!.performClick()
        step(600)
        show("main screen, drawer open", main.get())

        val guide = Robolectric.buildActivity(GuideActivity::class.java, Intent(app, GuideActivity::class.java)).setup()
        step(200)
        println("== guide: ${guide.get().javaClass.name}")
        composeNodes(guide.get().window.decorView).flatMap { it.texts() }.forEach { println("   text: $it") }
    }
}
