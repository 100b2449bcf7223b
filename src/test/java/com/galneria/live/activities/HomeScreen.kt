package com.galneria.live.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.R
import com.galneria.live.standin.BackendStandIn
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the launcher against the stand-in backend and waits for what the home screen shows. */
object HomeScreen {
    /** One stand-in for the whole run: the app's HTTP client keeps the first base URL it reads. */
    val backend: BackendStandIn by lazy { BackendStandIn.start() }

    /** The home that the tests hand the backend: each section's title with its programs' titles. */
    val home = listOf("Inicio" to 4, "Noticias" to 3, "Deportes" to 5, "Novelas" to 2, "En vivo" to 3)
        .associate { (title, programs) -> title to (1..programs).map { "$title $it" } }

    /** Starts the launcher, the backend serving sections. */
    fun launch(sections: Map<String, List<String>> = home): MainActivity {
        backend.setSections(sections)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs the main looper (frames included) until check holds, for at most 10 seconds; unless
     * atScreenSize, the window is laid out at 1080x1920 px on each turn.
     */
    fun waitFor(activity: MainActivity, what: String, atScreenSize: Boolean = false, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val root = activity.window.decorView
            if (!atScreenSize) {
                root.measure(
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
                )
                root.layout(0, 0, 1080, 1920)
            }
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("the home screen did not show $what: ${texts(activity.window.decorView)}")
    }

    /**
     * Taps the middle of a shown, laid-out view as a finger would: through the root of its window,
     * so a view lying over it takes the tap instead.
     */
    fun tap(view: View) {
        if (!view.isShown || view.width == 0 || view.height == 0) throw AssertionError("not shown or not laid out: $view")
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Draws the window of root to png and writes its view tree (class, id, place in the window, size, texts) to tree. */
    fun draw(root: View, png: File, tree: File = File(png.path.removeSuffix(".png") + ".txt")) {
        png.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        tree.writeText(StringBuilder().also { tree(root, 0, it) }.toString())
    }

    private fun tree(view: View, depth: Int, out: StringBuilder) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) out.append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        out.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(view.width).append('x').append(view.height).append(']')
        if (view.visibility != View.VISIBLE) out.append(if (view.visibility == View.GONE) " gone" else " invisible")
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), depth + 1, out)
    }

    /** The first text view under this view, in tree order, whose text is text. */
    fun View.findViewWithText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithText(text) }
        else -> null
    }

    fun tabs(activity: MainActivity): RecyclerView? = activity.findViewById(R.id.tab_layout)

    /** The texts of the shown views under root, in tree order. */
    fun texts(root: View?): List<String> = when {
        root == null -> emptyList()
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotEmpty() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
