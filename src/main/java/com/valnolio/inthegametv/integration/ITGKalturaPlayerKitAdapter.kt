/*
 * Adapts a Kaltura PlayKit Player. Getters and commands pass straight to the player and fall back
 * to 0 or false when none is attached. onPlayerReady subscribes to the stateChanged, play,
 * playing, pause and seeked events and turns them into delegate callbacks, keeping a local
 * playWhenReady flag that the play, playing and pause events set. onPlayerReleased removes those
 * subscriptions before the player reference is dropped.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import com.kaltura.playkit.Player
import com.kaltura.playkit.PlayerEvent
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.PKAspectRatioResizeMode
import com.valnolio.inthegametv.utils.Logger
import java.lang.ref.WeakReference

class ITGKalturaPlayerKitAdapter(
        delegate: WeakReference<ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBasePlayerAdapter<Player>(delegate) {

    /**
     * Starts true, so a non-READY state that arrives before any play or pause event is reported as
     * a pause with playWhenReady true.
     */
    private var playWhenReady = true

    companion object {
        private val CLASS_NAME = ITGKalturaPlayerKitAdapter::class.java.name
    }

    override val videoView: View?
        get() = player?.view
    override fun getCurrentTime(): Long = player?.currentPosition ?: 0
    override fun getDuration(): Long = player?.duration ?: 0
    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun isPlaying(): Boolean = player?.isPlaying ?: false
    override fun isPlayWhenReady(): Boolean = playWhenReady

    override fun seekTo(timeMs: Long) {
        player?.seekTo(timeMs)
    }

    override fun setVolume(volumeLevel: Float) {
        player?.setVolume(volumeLevel)
    }

    override fun onPlayerReady(player: Player) {
        super.onPlayerReady(player)

        player
            .addListener(this,
                PlayerEvent.stateChanged) { event ->
                Logger.d(this.javaClass.simpleName, "stateChanged newState ${event.newState} isPlaying ${player.isPlaying} playWhenReady=$playWhenReady")
                // READY with the player playing reports videoPlaying. Any other state reports
                // videoPaused, but only while playWhenReady is true, for example a BUFFERING state
                // after play. READY while not playing, or a non-READY state after a pause, sends
                // nothing.
                if (event.newState == PlayerState.READY && player.isPlaying) {
                    delegate.get()?.videoPlaying(player.currentPosition, false)
                } else if (event.newState != PlayerState.READY && playWhenReady) {

                    delegate.get()
                            ?.videoPaused(player.currentPosition, false, playWhenReady)
                }
            }

        player
            .addListener(this,
                PlayerEvent.play) { event ->
                Logger.d(this.javaClass.simpleName, "play playWhenReady=$playWhenReady")
                playWhenReady = true
            }

        player.addListener(this,
                PlayerEvent.playing) { event ->
                    Logger.d(this.javaClass.simpleName, "playing playWhenReady=$playWhenReady")
                    playWhenReady = true
                    delegate.get()?.videoPlaying(player.currentPosition, false)
                }
        player
            .addListener(this,
                PlayerEvent.pause) { event ->
                Logger.d(this.javaClass.simpleName, "pause playWhenReady=$playWhenReady")
                // Cleared before the callback, so the delegate receives playWhenReady false for a
                // user or SDK pause.
                playWhenReady = false

                delegate.get()?.videoPaused(player.currentPosition, false, playWhenReady)
            }
        player
            .addListener(this,
                PlayerEvent.seeked) { event ->
                Logger.d(this.javaClass.simpleName, "seeked playWhenReady=$playWhenReady")
                delegate.get()?.videoSought(player.currentPosition, false)
            }
    }

    override fun onPlayerReleased() {
        // Must run before super.onPlayerReleased, which nulls player. After that, the listeners
        // registered under this could no longer be removed.
        player?.removeListeners(this)
        super.onPlayerReleased()
        player = null
    }

    override fun restoreVideoFitMode() {
        // Always goes back to fit, whatever mode was in use before setVideoFitMode.
        player?.updateSurfaceAspectRatioResizeMode(PKAspectRatioResizeMode.fit)
    }

    override fun setVideoFitMode(fit: Boolean) {
        player?.updateSurfaceAspectRatioResizeMode(
                if (fit) PKAspectRatioResizeMode.fit else PKAspectRatioResizeMode.fill
        )
    }

    /**
     * Reports a fixed 1.0 whatever setVolume last received.
     */
    override fun getVolumeLevel(): Float = 1.0f
    override val isControllerFullyVisible: Boolean
        get() = false
}
