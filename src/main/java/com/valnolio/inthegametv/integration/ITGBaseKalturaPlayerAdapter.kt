/*
 * Adapts a Kaltura player to the base adapter API by forwarding playback commands. Once the player
 * is ready, the adapter subscribes to state, play, playing, pause and seeked events and relays
 * them to the weakly held delegate. Kaltura is not queried for a playWhenReady value, so the
 * adapter keeps its own flag: play and playing events set it, and pause events clear it. The flag
 * is reported through isPlayWhenReady and the paused callbacks. onPlayerReleased drops all
 * listeners registered under this adapter before clearing the player.
 */
package com.valnolio.inthegametv.integration

import android.view.View

import com.kaltura.playkit.PlayerEvent
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.PKAspectRatioResizeMode
import com.kaltura.tvplayer.KalturaPlayer
import com.valnolio.inthegametv.utils.Logger

import java.lang.ref.WeakReference

abstract class ITGBaseKalturaPlayerAdapter(
    delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBasePlayerAdapter<KalturaPlayer>(delegate) {

    /**
     * Starts true, so until a pause event arrives the adapter assumes playback is wanted.
     */
    private var playWhenReady = true

    override val videoView: View?
        get() = player?.playerView

    override fun getCurrentTime(): Long = player?.currentPosition ?: 0

    override fun getDuration(): Long = player?.duration ?: 0

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun isPlayWhenReady(): Boolean = playWhenReady

    override fun seekTo(timeMs: Long) {
        player?.seekTo(timeMs)
    }

    override fun setVolume(volumeLevel: Float) {
        player?.setVolume(volumeLevel)
    }

    /**
     * Always 1F, whatever setVolume last applied.
     */
    override fun getVolumeLevel(): Float = 1F

    override fun restoreVideoFitMode() {
        player?.updateSurfaceAspectRatioResizeMode(PKAspectRatioResizeMode.fit)
    }

    override fun setVideoFitMode(fit: Boolean) {
        player?.updateSurfaceAspectRatioResizeMode(if (fit) PKAspectRatioResizeMode.fit else PKAspectRatioResizeMode.fill)
    }

    override fun onPlayerReady(player: KalturaPlayer) {
        super.onPlayerReady(player)
        player.addListener(
            this, PlayerEvent.stateChanged
        ) { event ->
            Logger.d(this@ITGBaseKalturaPlayerAdapter.javaClass.simpleName, "stateChanged newState ${event.newState} isPlaying ${player.isPlaying} playWhenReady=$playWhenReady")
            // READY with the player actually playing reports playing. Any other state while
            // playback is wanted, such as buffering, reports a pause with playWhenReady true.
            // Other combinations report nothing.
            if (event.newState == PlayerState.READY && player.isPlaying) {
                delegate.get()?.videoPlaying(player.currentPosition, false)
            } else if (event.newState != PlayerState.READY && playWhenReady) {
                delegate.get()?.videoPaused(player.currentPosition, false, playWhenReady)
            }
        }
        player.addListener(
            this, PlayerEvent.play
        ) { event ->
            Logger.d(this@ITGBaseKalturaPlayerAdapter.javaClass.simpleName, "play playWhenReady=$playWhenReady")
            playWhenReady = true
        }
        player.addListener(
            this, PlayerEvent.playing
        ) { event ->
            Logger.d(this@ITGBaseKalturaPlayerAdapter.javaClass.simpleName, "playing playWhenReady=$playWhenReady")
            playWhenReady = true
            delegate.get()?.videoPlaying(player.currentPosition, false)
        }
        player.addListener(
            this, PlayerEvent.pause
        ) { event ->
            Logger.d(this@ITGBaseKalturaPlayerAdapter.javaClass.simpleName, "pause playWhenReady=$playWhenReady")
            // The flag is cleared before the report, so the delegate receives false for a user
            // pause.
            playWhenReady = false
            delegate.get()?.videoPaused(player.currentPosition, false, playWhenReady)
        }
        player.addListener(
            this, PlayerEvent.seeked
        ) { event ->
            Logger.d(this@ITGBaseKalturaPlayerAdapter.javaClass.simpleName, "seeked playWhenReady=$playWhenReady")
            delegate.get()?.videoSought(player.currentPosition, false)
        }
    }

    override fun onPlayerReleased() {
        // Removes every listener added in onPlayerReady with this as owner; this must happen
        // before player is set to null.
        player?.removeListeners(this)
        super.onPlayerReleased()
        player = null
    }

    companion object {
        private val CLASS_NAME = ITGBaseKalturaPlayerAdapter::class.java.name
    }
}
