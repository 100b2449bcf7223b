package com.syritia.adplayer.player.native_

/**
 * Whether the native player plays.
 */
sealed class PlaybackState {
    object Playing : PlaybackState()
    object NotPlaying : PlaybackState()
}
