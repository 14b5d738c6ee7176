/*
 * Checks how the volume seek bar clamps its progress, which listener events it sends, and how its
 * ring angle follows the progress. JUnit builds a new instance for each test, so every test gets a
 * fresh bar and an empty event list. The listener set in init records each callback as a string.
 */
package volumebooster.sound.speaker

import com.fenvaro.volumebooster4.view.VolumeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeekBarTest {

    private val bar = VolumeSeekBar(app, Robolectric.buildAttributeSet().build())
    private val events = ArrayList<String>()

    /**
     * Reads the bar's private angle field by name.
     */
    private fun angle() = field(bar, "angle") as Float

    init {
        bar.setOnSeekBarListener(object : VolumeSeekBar.OnSeekBarListener {
            override fun onProgressChanged(seekBar: VolumeSeekBar, progress: Int, fromUser: Boolean) {
                events.add("$progress $fromUser")
            }
            override fun onStopTrackingTouch(seekBar: VolumeSeekBar) {
                events.add("stop")
            }
            override fun onBoundReached() {
                events.add("bound")
            }
        })
    }

    @Test
    fun progressIsClampedAndReportedOnce() {
        // -5 is clamped to 0 and reported with a stop. Setting 0 again adds no event, and 250 is
        // clamped to the maximum of 200.
        bar.setProgress(-5)
        bar.setProgress(0)
        bar.setProgress(250)
        assertEquals(200, bar.progress)
        assertEquals(listOf("0 false", "stop", "200 false", "stop"), events)
        // Lowering the maximum pulls a progress of 200 down to 100.
        bar.setMax(100)
        assertEquals(100, bar.progress)
    }

    @Test
    fun ringAngleFollowsTheProgress() {
        bar.setVertical(false)
        bar.setProgress(100)
        assertEquals(120f, angle(), 0f) // 100 of 200 on a 240-degree sweep
        assertEquals(listOf("100 false", "stop"), events) // the angle maps back without a second report
        // 500 is clamped to 200, the end of the sweep: 200 / 200 × 240 = 240.
        bar.setProgress(500)
        assertEquals(240f, angle(), 0f)
        bar.setVertical(true)
        bar.setProgress(50) // the angle is kept in the vertical style too
        // 50 / 200 × 240 = 60.
        assertEquals(60f, angle(), 0f)
    }
}
