package volumebooster.sound.speaker

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper frame by frame for the given time. */
fun step(ms: Long) {
    var t = 0L
    while (t < ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        t += 16
    }
}

/** The visible views under the root: "id: text" (text only for text views). */
fun visibleViews(root: View): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.toString()
        if (id != null || !text.isNullOrEmpty()) out.add("${id ?: v.javaClass.simpleName}: ${text ?: ""}")
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** The on-screen semantics nodes of a Compose screen (merged, so a button carries its text). */
fun composeNodes(root: View): List<SemanticsNode> {
    val owner = findComposeRoot(root) ?: return emptyList()
    val out = ArrayList<SemanticsNode>()
    fun walk(n: SemanticsNode) {
        out.add(n)
        n.children.forEach { walk(it) }
    }
    walk(owner.semanticsOwner.rootSemanticsNode)
    return out.filter { it.boundsInRoot.left < root.width && it.boundsInRoot.right > 0 }
}

fun SemanticsNode.texts(): List<String> =
    config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

fun clickComposeText(root: View, text: String) {
    val node = composeNodes(root).first { text in it.texts() && SemanticsActions.OnClick in it.config }
    node.config[SemanticsActions.OnClick].action!!.invoke()
}

private fun findComposeRoot(v: View): ViewRootForTest? {
    if (v is ViewRootForTest) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findComposeRoot(v.getChildAt(i))?.let { return it }
    return null
}

val app: android.app.Application get() = org.robolectric.RuntimeEnvironment.getApplication()
val audio: android.media.AudioManager get() = app.getSystemService(android.media.AudioManager::class.java)!!

/** Sets the music stream's index (of 15). */
fun setStream(index: Int) = audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, index, 0)

fun stream(): Int = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)

/** Creates VbService as the system would and lets its start-up work finish. */
fun startService(): org.robolectric.android.controller.ServiceController<com.fenvaro.volumebooster4.service.VbService> {
    val controller = org.robolectric.Robolectric.buildService(com.fenvaro.volumebooster4.service.VbService::class.java).create()
    Thread.sleep(150)
    step(700)
    return controller
}

/** Sends the broadcast and lets the looper deliver it and what it schedules. */
fun broadcast(intent: android.content.Intent, ms: Long = 400) {
    app.sendBroadcast(intent)
    step(ms)
}

/** The broadcasts sent so far with this action. */
fun sent(action: String): List<android.content.Intent> = shadowOf(app).broadcastIntents.filter { it.action == action }

const val PKG = "volumebooster.sound.speaker"

fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

/** A private field of the app's own code, read the way no public member shows it. */
fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
