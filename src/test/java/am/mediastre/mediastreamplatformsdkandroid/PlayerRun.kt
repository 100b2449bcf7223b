package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.standin.PlatformServerStandIn

import android.os.Looper
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView

import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections

import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the player tests share: the platform stand-in, started for each test with what [serve]
 * puts in it; players made as com.velbevel.VelbeVelView makes them; and the main looper, driven
 * while loading runs on real threads and the position on Robolectric's clock.
 */
open class PlayerRun(private val serve: PlatformServerStandIn.() -> Unit) : ExternalResource() {
    lateinit var server: PlatformServerStandIn
        private set

    override fun before() {
        server = PlatformServerStandIn.start().apply(serve)
    }

    override fun after() {
        server.stop()
    }

    fun activity(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** A player of [config] over a frame in an activity, with the activity's fragment manager. */
    fun player(config: VelbeVelConfig, activity: FragmentActivity = activity()): VelbeVel {
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        return VelbeVel(activity, config, frame, PlayerView(activity), activity.supportFragmentManager)
    }

    /** Lets the main looper run for [ms] of Robolectric time, in small steps. */
    fun idle(ms: Long) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Runs the main looper until [condition] holds; fails after 30 s. */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            idle(50)
        }
        throw AssertionError("timed out waiting for $what ${server.received}")
    }

    /** A VelbeVelCallback that records the name and arguments of each call. */
    class Recorder {
        val calls: MutableList<Pair<String, List<Any?>>> = Collections.synchronizedList(ArrayList())
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VelbeVelCallback::class.java)) { proxy, method, args ->
            if (method.name == "equals") return@newProxyInstance proxy === args[0]
            calls.add(method.name to args.orEmpty().toList())
            null
        } as VelbeVelCallback

        fun names(): List<String> = synchronized(calls) { calls.map { it.first } }

        fun args(name: String): List<List<Any?>> = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }
    }
}
