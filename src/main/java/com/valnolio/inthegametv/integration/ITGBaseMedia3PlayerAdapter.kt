/*
 * Bridges an androidx.media3 ExoPlayer to the adapter API. Commands and queries go to the player,
 * with defaults when it is null, and Player.Listener callbacks become delegate reports. The
 * listener is attached in onPlayerReady and detached in onPlayerReleased before the player is
 * cleared. Seek reports and READY-state reports call the delegate with only the position, while
 * the other reports pass false as a second argument.
 */
package com.valnolio.inthegametv.integration

import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.valnolio.inthegametv.utils.Logger

import java.lang.ref.WeakReference

abstract class ITGBaseMedia3PlayerAdapter(
    delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBasePlayerAdapter<ExoPlayer>(delegate), Player.Listener {

    /**
     * True only while playing in STATE_READY; false when there is no player.
     */
    override fun isPlaying() = player?.isPlaying == true && player?.playbackState == Player.STATE_READY
    override fun isPlayWhenReady() = player?.playWhenReady == true

    override fun pause() {
        player?.pause()
    }

    override fun play() {
        player?.play()
    }

    override fun seekTo(timeMs: Long) {
        player?.seekTo(timeMs)
    }

    override fun setVolume(volumeLevel: Float) {
        player?.apply {
            // Volume changes only when COMMAND_SET_VOLUME is available; otherwise the call is
            // ignored.
            if (availableCommands.contains(Player.COMMAND_SET_VOLUME)) {
                volume = volumeLevel
            }
        }
    }

    override fun getVolumeLevel(): Float =
        player?.volume ?: 1F

    override fun getCurrentTime(): Long =
        player?.currentPosition ?: 0

    override fun getDuration(): Long =
        player?.duration ?: 0

    /**
     * Width over height of the current video format, e.g. 1280 by 720 gives about 1.78; null while
     * no video format is known.
     */
    override fun getAspectRatio(): Float? =
        player?.videoFormat?.let { format ->
            format.width.toFloat() / format.height.toFloat()
        }

    /**
     * Fit mode is not handled by this adapter; both fit methods throw IllegalStateException.
     */
    override fun restoreVideoFitMode() {
        throw IllegalStateException("Not supported here!")
    }

    override fun setVideoFitMode(fit: Boolean) {
        throw IllegalStateException("Not supported here!")
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // Any discontinuity reason is reported as a seek at the current position, or at 0 without
        // a player.
        val position = player?.currentPosition ?: 0L
        delegate.get()?.videoSought(position)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        val player = player ?: return

        // A ready player reports playing only if playWhenReady is set. Idle, buffering and ended
        // report a pause carrying playWhenReady.
        when (playbackState) {
            Player.STATE_READY -> {
                if (player.playWhenReady) {
                    delegate.get()?.videoPlaying(player.currentPosition)
                }
            }
            else -> {
                delegate.get()?.videoPaused(player.currentPosition, false, player.playWhenReady)
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        val player = player ?: return

        if (isPlaying) {
            delegate.get()?.videoPlaying(player.currentPosition, false)
        } else {
            delegate.get()?.videoPaused(player.currentPosition, false, player.playWhenReady)
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        Logger.d("${javaClass.simpleName}", "onPlayWhenReadyChanged $playWhenReady reason $reason")
        val player = player ?: return
        // Only the combination of not playing and not wanted is reported, meaning a pause rather
        // than a stall.
        if (player.isPlaying.not() && playWhenReady.not()) {
            delegate.get()?.videoPaused(player.currentPosition, false, player.playWhenReady)
        }
    }

    override fun onPlayerReady(player: ExoPlayer) {
        super.onPlayerReady(player)
        player.addListener(this)
    }

    override fun onPlayerReleased() {
        // The listener is detached before the reference is cleared, so the released player stops
        // calling back.
        player?.removeListener(this)
        super.onPlayerReleased()
        player = null
    }

    companion object {
        private val CLASS_NAME = ITGBaseMedia3PlayerAdapter::class.java.name
    }
}
