package com.galneria.live.activities

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.R
import com.galneria.live.standin.BackendStandIn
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

    /** Runs the main looper (frames included) until check holds, for at most 10 seconds. */
    fun waitFor(activity: MainActivity, what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val root = activity.window.decorView
            root.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, 1080, 1920)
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
