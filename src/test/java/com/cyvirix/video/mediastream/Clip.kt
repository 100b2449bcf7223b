package com.cyvirix.video.mediastream

import am.mediastre.mediastreamplatformsdkandroid.PlayerRun
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.cyvirix.video.model.PlayerEvents

/** A clip that the player's stand-in server serves, played by the app's player in an activity. */
class Clip(seconds: Int) : PlayerRun({ addAudio("video", "clip", "Clip", seconds) }) {
    val url get() = server.baseUrl() + "/media/clip.mp3"
    val activity: FragmentActivity by lazy { activity() }

    fun play(listeners: List<PlayerEvents>, vastTag: String? = null): Mediastream {
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        return Mediastream(activity, frame, Mediastream.VideoInfo(url, "Noticiero", "Edición estelar", false, null, vastTag), listeners)
    }
}
