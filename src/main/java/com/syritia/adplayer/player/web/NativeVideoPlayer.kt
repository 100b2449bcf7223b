package com.syritia.adplayer.player.web

import kotlinx.coroutines.flow.StateFlow

/**
 * The state of a native video player.
 */
sealed class NativePlayerState {
    object Idle : NativePlayerState()
    object Preparing : NativePlayerState()
    object Prepared : NativePlayerState()
    object Playing : NativePlayerState()
    object Paused : NativePlayerState()
    object PlaybackCompleted : NativePlayerState()
    data class Error(val message: String?) : NativePlayerState()

    override fun toString(): String = this::class.simpleName.toString()
}

/**
 * A video player that plays natively what the web player hands it.
 */
interface NativeVideoPlayer {
    val state: StateFlow<NativePlayerState>
}
