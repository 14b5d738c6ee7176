/*
 * Places the 1x1 and 2x1 widgets through the app-widget shadow. It checks the level text, icons,
 * colours and button tints they draw, and the service intents or activity their clicks start. The
 * widget's view is read again after each level change and step. Before each test the service's
 * static instance is cleared, so a widget starts by reading the music stream rather than a service
 * left over from an earlier test.
 */
package volumebooster.sound.speaker

import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenvaro.volumebooster4.activity.MainActivity
import com.fenvaro.volumebooster4.service.VbService
import com.fenvaro.volumebooster4.widget.Widget1x1
import com.fenvaro.volumebooster4.widget.Widget2x1
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the buttons' tint is drawn for real
class WidgetTest {

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
        // app classes keep their statics from test to test: no service runs yet
        VbService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    private fun View.text() = find<TextView>(R.id.tv_value).text.toString()

    /**
     * Gives the drawable resource the image was created from.
     */
    private fun View.image(id: Int) = shadowOf(find<ImageView>(id).drawable).createdFromResId

    /** The colour at the centre of a tinted button. */
    private fun View.tint(id: Int) = (find<ImageView>(id).drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    @Test
    fun widget1x1ShowsTheLevelOpensTheAppAndToggles() {
        setStream(6) // 40% while the service is not running
        val id = widgets.createWidget(Widget1x1::class.java, R.layout.widget_1x1)
        var view = widgets.getViewFor(id)
        assertEquals("40%", view.text())
        assertEquals(R.drawable.ic_vol_on, view.image(R.id.iv_vol))
        assertEquals(R.drawable.bg_widget_1_1_volume_on, view.image(R.id.iv_bg))
        assertEquals(color(R.color.colorAccent), view.find<TextView>(R.id.tv_value).currentTextColor)

        // Clicking the background sends the mute toggle to the service, and clicking the widget
        // itself opens the main screen.
        view.find<View>(R.id.iv_bg).performClick()
        assertEquals("$PKG.WIDGET_CLOSE_VOL_ACTION", shadowOf(app).nextStartedService.action)
        view.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // While the service runs, the widget shows the service's level. Above 100 it shows the
        // boost icon; at 0 it shows the off icon and background with the default text colour.
        val controller = startService()
        controller.get().setVolumeAndNotify(150)
        step(100)
        view = widgets.getViewFor(id)
        assertEquals("150%", view.text())
        assertEquals(R.drawable.ic_vol_boost, view.image(R.id.iv_vol))
        controller.get().setVolumeAndNotify(0)
        step(100)
        view = widgets.getViewFor(id)
        assertEquals(R.drawable.ic_vol_off, view.image(R.id.iv_vol))
        assertEquals(R.drawable.bg_widget_1_1_volume_off, view.image(R.id.iv_bg))
        assertEquals(color(R.color.colorDefault), view.find<TextView>(R.id.tv_value).currentTextColor)

        // Once the service is destroyed, the widget falls back to the stream's own level: 3 of 15
        // is 20%.
        setStream(3)
        controller.destroy() // back to the stream's level
        assertEquals("20%", widgets.getViewFor(id).text())
    }

    @Test
    fun widget2x1ButtonsAndTheirGreyedStates() {
        // At 0% the reduce button is tinted with the off colour and the add button with the on
        // colour. At 200 the two swap.
        val id = widgets.createWidget(Widget2x1::class.java, R.layout.widget_2x1)
        val service = startService().get()
        var view = widgets.getViewFor(id)
        assertEquals("0%", view.text())
        assertEquals(R.drawable.ic_widget_2_1_volume_off, view.image(R.id.iv_btn))
        assertEquals(color(R.color.notify_color_dark_off), view.tint(R.id.iv_reduce_volume))
        assertEquals(color(R.color.notify_color_dark_on), view.tint(R.id.iv_add_volume))

        service.setVolumeAndNotify(200)
        step(100)
        view = widgets.getViewFor(id)
        assertEquals(R.drawable.ic_widget_2_1_volume_on, view.image(R.id.iv_btn))
        assertEquals(color(R.color.notify_color_dark_on), view.tint(R.id.iv_reduce_volume))
        assertEquals(color(R.color.notify_color_dark_off), view.tint(R.id.iv_add_volume))

        // Each click is read back as the action of the next started service: reduce, add, then the
        // mute toggle.
        val actions = listOf(R.id.iv_reduce_volume, R.id.iv_add_volume, R.id.iv_btn).map {
            view.find<View>(it).performClick()
            shadowOf(app).nextStartedService.action
        }
        assertEquals(listOf("NOTIFY_REDUCE_VOL_ACTION", "NOTIFY_ADD_VOL_ACTION", "WIDGET_CLOSE_VOL_ACTION").map { "$PKG.$it" }, actions)
    }
}
