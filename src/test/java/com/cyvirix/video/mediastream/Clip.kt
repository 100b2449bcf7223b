package com.cyvirix.video.mediastream

import am.mediastre.standin.PlatformServerStandIn
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.cyvirix.video.model.PlayerEvents
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A clip that the player's stand-in server serves, played by the app's player in an activity. */
class Clip(seconds: Int) {
    val server: PlatformServerStandIn = PlatformServerStandIn.start().apply { addAudio("video", "clip", "Clip", seconds) }
    val url = server.baseUrl() + "/media/clip.mp3"
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    fun play(listeners: List<PlayerEvents>, vastTag: String? = null): Mediastream {
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        return Mediastream(activity, frame, Mediastream.VideoInfo(url, "Noticiero", "Edición estelar", false, null, vastTag), listeners)
    }

    /** Lets the main looper run for [ms] of Robolectric's time. */
    fun idle(ms: Long) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }

    /** Loading runs on real threads, playback on Robolectric's clock: waits up to 30 s. */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            idle(50)
        }
    }

    fun stop() = server.stop()
}
