/*
 * Runs the volume service and checks that its level, the music stream, the saved loudness boost
 * and its notification stay in step. A level up to 100 is the music stream's share of its 15
 * steps, and anything above 100 is the saved boost: stream 15 with a boost of 95 reads 195.
 * Control arrives through notification actions, broadcasts and start commands. After each one the
 * tests read the level, the stream, the boost and the broadcasts the service sent, and they reach
 * the loudness effect and its enhancer through private fields. Frames are paused, so delayed
 * updates show only after step.
 */
package volumebooster.sound.speaker

import android.app.NotificationManager
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.media.audiofx.LoudnessEnhancer
import audioeffect.BaseEffectService
import com.fenvaro.volumebooster4.service.VbService
import helper.VolumeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    @Before
    fun pause() = ShadowChoreographer.setPaused(true)

    private fun notificationText(service: VbService): String {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Posted notifications are checked first; if none has been posted yet, the text comes from
        // the foreground notification.
        val n = shadowOf(manager).allNotifications.lastOrNull() ?: shadowOf(service).lastForegroundNotification
        return n.extras.getCharSequence("android.text").toString()
    }

    private lateinit var service: VbService

    /** The LoudnessEnhancer the service's loudness effect holds now. */
    private fun enhancer(): LoudnessEnhancer? = field(field(service, "loudnessEffect")!!, "enhancer") as LoudnessEnhancer?

    private fun session() = (field(service, "loudnessEffect") as loudness.LoudnessEffect).sessionId

    @Test
    fun notificationShowsLevelAndItsActionsStepClampAndClose() {
        setStream(15)
        VolumeHelper.saveLoudnessLevel(app, 95)
        // Stream 15 gives the full 100, and the saved boost of 95 is added on top: 195.
        service = startService().get()
        assertEquals(195, service.volumeLevel)
        assertEquals("195%", notificationText(service))

        val actions = shadowOf(service).lastForegroundNotification.actions
        actions[1].actionIntent.send() // +10, clamped at 200
        step(400)
        assertEquals(200, service.volumeLevel)
        // At level 200 the boost is full: 200 - 100 = 100.
        assertEquals(100, VolumeHelper.getLoudnessLevel(app))
        assertEquals("200%", notificationText(service))
        assertEquals(200, sent("$PKG.UPDATE_UI_VOLUME_PROGRESS").last().getIntExtra("progress", -1))

        for (i in 0 until 12) actions[0].actionIntent.send() // -10 twelve times: 80
        step(400)
        assertEquals(80, service.volumeLevel)
        assertEquals(12, stream()) // rint(80 * 15 / 100)
        // Below level 100 nothing is left for the boost.
        assertEquals(0, VolumeHelper.getLoudnessLevel(app))

        actions[2].actionIntent.send() // close
        step(100)
        // Close stops the service, releases the enhancer and sends exactly one exit broadcast.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(null, enhancer())
        assertEquals(1, sent("$PKG.MAIN_EXIT_ACTION").size)
    }

    @Test
    fun levelActionSetsLevelAndStream() {
        service = startService().get()
        broadcast(Intent("$PKG.NOTIFY_LEVEL_ACTION").putExtra("level", 75))
        assertEquals(75, service.volumeLevel)
        // rint(75 × 15 / 100) = rint(11.25) = 11.
        assertEquals(11, stream())
        broadcast(Intent("$PKG.NOTIFY_LEVEL_ACTION").putExtra("level", 250))
        // 250 is clamped to 200, which puts the stream at its maximum.
        assertEquals(200, service.volumeLevel)
        assertEquals(15, stream())
    }

    @Test
    fun widgetMuteToggleRemembersTheLevel() {
        service = startService().get()
        val mute = Intent(app, VbService::class.java).setAction("$PKG.WIDGET_CLOSE_VOL_ACTION")
        service.onStartCommand(mute, 0, 1)
        assertEquals(10, service.volumeLevel) // nothing remembered
        service.setVolumeAndNotify(60)
        // Once 60 has been set, the first toggle mutes both the level and the stream, and the next
        // toggle brings 60 back.
        service.onStartCommand(mute, 0, 2)
        assertEquals(0, service.volumeLevel)
        assertEquals(0, stream())
        service.onStartCommand(mute, 0, 3)
        assertEquals(60, service.volumeLevel)
    }

    @Test
    fun systemVolumeChangesBringTheLevelInLine() {
        setStream(15)
        VolumeHelper.saveLoudnessLevel(app, 40)
        service = startService().get()
        assertEquals(140, service.volumeLevel)

        // Stream 9 of 15 gives 60: a system change below the maximum drops the saved boost instead
        // of keeping the level at 140.
        setStream(9)
        broadcast(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3))
        assertEquals(0, VolumeHelper.getLoudnessLevel(app)) // the boost is dropped below the maximum
        assertEquals(60, service.volumeLevel)

        service.setAdjusting(true) // the service's own stepping is ignored
        setStream(3)
        broadcast(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3))
        assertEquals(60, service.volumeLevel)
        service.setAdjusting(false)

        // Only stream type 3 moves the level. A change reported for type 2 is ignored, even though
        // the stream now stands at 3.
        broadcast(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 2))
        assertEquals(60, service.volumeLevel) // another stream
        // A headset plug reads the stream again: 3 of 15 gives 20.
        broadcast(Intent("android.intent.action.HEADSET_PLUG"))
        assertEquals(20, service.volumeLevel)
    }

    @Test
    fun boostFollowsTheSessionAndIsReopened() {
        service = startService().get()
        // Level 150 puts the stream at its maximum and leaves a boost of 50, which the test
        // expects as a target gain of 5000 on an enabled enhancer.
        service.setVolumeAndNotify(150)
        assertEquals(15, stream())
        assertEquals(5000f, enhancer()!!.targetGain, 0f)
        assertTrue(enhancer()!!.enabled)

        // An opened session moves the loudness effect to that session and keeps the gain; closing
        // it returns the effect to session 0.
        broadcast(Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42))
        assertEquals(42, session())
        assertEquals(5000f, enhancer()!!.targetGain, 0f)
        broadcast(Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42))
        assertEquals(0, session())

        var before = enhancer()
        // After music becomes active and step(1600) runs, the enhancer is a new instance and the
        // service has broadcast isPlaying true.
        shadowOf(audio).setIsMusicActive(true)
        step(1600)
        assertNotSame(before, enhancer())
        assertEquals(true, sent("$PKG.PLAYING_ACTION").last().getBooleanExtra("isPlaying", false))

        before = enhancer()
        // A REFRESH_VB master message, a refresh and a release from another package each replace
        // the enhancer.
        broadcast(Intent(BaseEffectService.ACTION_MASTER_MESSAGE).putExtra(BaseEffectService.EXTRA_MESSAGE, "REFRESH_VB"))
        assertNotSame(before, enhancer())
        before = enhancer()
        broadcast(Intent(BaseEffectService.ACTION_REFRESH))
        assertNotSame(before, enhancer())
        before = enhancer()
        broadcast(Intent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE").putExtra("packageName", "other.app"))
        assertNotSame(before, enhancer())
        before = enhancer()
        broadcast(Intent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE").putExtra("packageName", PKG))
        assertEquals(before, enhancer()) // its own release is not answered

        // Releasing the effect drops the boost: the level returns to 100 and the saved boost to 0.
        service.releaseSlaveAudioEffect()
        assertEquals(100, service.volumeLevel)
        assertEquals(0, VolumeHelper.getLoudnessLevel(app))
        // On destroy the service sends the release broadcast with its own package name. This is
        // the same broadcast it ignores above when the package is its own.
        service.onDestroy()
        assertEquals(PKG, sent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE").last().getStringExtra("packageName"))
    }

    @Test
    fun anotherEffectAppStopsTheService() {
        service = startService().get()
        // A stop broadcast from the effect service base makes the service stop itself and send one
        // exit broadcast.
        broadcast(Intent(BaseEffectService.ACTION_STOP))
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(1, sent("$PKG.MAIN_EXIT_ACTION").size)
    }

    @Test
    fun nightModeChangeRedrawsTheNotification() {
        service = startService().get()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // The notification colour changes after the +night qualifier and a configuration change,
        // and the redraw is checked only after step(400).
        assertEquals(0xFF1976D2.toInt(), shadowOf(manager).allNotifications.last().color)
        RuntimeEnvironment.setQualifiers("+night")
        service.onConfigurationChanged(app.resources.configuration)
        step(400)
        assertEquals(0xFF90CAF9.toInt(), shadowOf(manager).allNotifications.last().color)
    }
}
