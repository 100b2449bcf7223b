/*
 * Wraps a player of type T behind one playback contract and reports play, pause, seek and
 * controller-visibility changes to a delegate held through a weak reference. The player is stored
 * by onPlayerReady and cleared by onPlayerReleased, so subclass code that reads player must handle
 * null before the first call and after release.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import java.lang.ref.WeakReference

abstract class ITGBasePlayerAdapter<T>(
    var delegate: WeakReference<ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) {

    /**
     * Null until onPlayerReady runs and again after onPlayerReleased.
     */
    protected var player: T? = null
    abstract fun getCurrentTime(): Long
    abstract fun getDuration(): Long
    abstract val videoView: View?
    abstract fun getVolumeLevel(): Float
    /**
     * Whether the player controls are fully shown; adapters without their own controller return false
     */
    abstract val isControllerFullyVisible: Boolean
    abstract fun isPlayWhenReady(): Boolean
    abstract fun isPlaying(): Boolean

    /**
     * Null by default, meaning no aspect ratio is known.
     */
    open fun getAspectRatio(): Float? = null

    abstract fun play()
    abstract fun pause()
    abstract fun seekTo(timeMs: Long)
    abstract fun setVolume(volumeLevel: Float)
    abstract fun setVideoFitMode(fit: Boolean)
    abstract fun restoreVideoFitMode()

    open fun onPlayerReady(player: T) {
        this.player = player
    }

    /**
     * Does nothing by default; subclasses override it to detach what they attached to their views.
     */
    open fun release() {
    }

    open fun onPlayerReleased() {
        player = null
    }

    interface ITGBasePlayerAdapterDelegate {
        fun videoPlaying(time: Long, initiatedBySDK: Boolean = false)
        /**
         * The playWhenReady flag lets the delegate tell a stall while playback is wanted apart
         * from a pause.
         */
        fun videoPaused(time: Long, initiatedBySDK: Boolean = false, playWhenReady: Boolean = false)
        fun videoSought(time: Long, initiatedBySDK: Boolean = false)

        /**
         * Callback invoked by controller visibility changes
         *
         * @param visible whether the controls are shown
         */
        fun onControlsVisibilityChanged(visible: Boolean)
    }
}
