/*
 * Bridges an ExoPlayer held in the base adapter's player property to the adapter API. Commands and
 * queries go to the player, with defaults when it is null, and listener callbacks become
 * videoPlaying, videoPaused and videoSought calls on the weakly held delegate. The adapter listens
 * from onPlayerReady until onPlayerReleased, and fit-mode control throws.
 */
package com.valnolio.inthegametv.integration

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.valnolio.inthegametv.utils.Logger

import java.lang.ref.WeakReference

abstract class ITGBaseExoPlayerAdapter(
    delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBasePlayerAdapter<ExoPlayer>(delegate), Player.Listener {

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
            // Volume is written only when the player offers COMMAND_SET_VOLUME; otherwise the call
            // does nothing.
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
     * Width over height of the current video format, e.g. 1920 by 1080 gives about 1.78; null
     * while no video format is known.
     */
    override fun getAspectRatio(): Float? =
        player?.videoFormat?.let { format ->
            format.width.toFloat() / format.height.toFloat()
        }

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
        // Every discontinuity, whatever its reason, is reported as a seek at the player's current
        // position rather than at newPosition.
        val position = player?.currentPosition ?: 0L
        delegate.get()?.videoSought(position, false)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        val player = player ?: return

        Logger.d(this.javaClass.simpleName, "onPlaybackStateChanged $playbackState")
        // READY reports playing only when playWhenReady is set, so a ready but paused player
        // reports nothing. Idle, buffering and ended report a pause that carries playWhenReady, so
        // the delegate can tell a stall from a user pause.
        when (playbackState) {
            Player.STATE_READY -> {
                if (player.playWhenReady) {
                    delegate.get()?.videoPlaying(player.currentPosition, false)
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

        Logger.d(this.javaClass.simpleName, "onIsPlayingChanged $isPlaying")

        // This overlaps with onPlaybackStateChanged, so one transition may reach the delegate
        // twice.
        if (isPlaying) {
            delegate.get()?.videoPlaying(player.currentPosition, false)
        } else {
            delegate.get()?.videoPaused(player.currentPosition, false, player.playWhenReady)
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        Logger.d(
            this.javaClass.simpleName,
            "onPlayWhenReadyChanged $playWhenReady reason $reason"
        )
        val player = player ?: return
        // Reports only when playback is stopped and no longer requested, which is the
        // explicit-pause case.
        if (player.isPlaying.not() && playWhenReady.not()) {
            delegate.get()?.videoPaused(player.currentPosition, false, player.playWhenReady)
        }
    }

    override fun onPlayerReady(player: ExoPlayer) {
        super.onPlayerReady(player)
        player.addListener(this)
    }

    override fun onPlayerReleased() {
        // The listener must be removed before player is set to null, or it could no longer be
        // detached and the released player would keep calling back.
        player?.removeListener(this)
        super.onPlayerReleased()
        player = null
    }

    companion object {
        private val CLASS_NAME = ITGBaseExoPlayerAdapter::class.java.name
    }
}
