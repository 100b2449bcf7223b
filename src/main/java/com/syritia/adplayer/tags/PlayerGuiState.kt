package com.syritia.adplayer.tags

/**
 * Which of the player's controls show: the tag's player GUI state, or what a placement allows.
 */
data class PlayerGuiState(
    val showSkipAndCountdown: Boolean = true,
    val showSound: Boolean = true,
    val showPlayPause: Boolean = true,
    val showFullscreen: Boolean = true,
    val timeline: Boolean = true,
    val seekByDrag: Boolean = true,
    val audioSwitcher: Boolean = true,
    val playlistSelector: Boolean = true,
) {
    val showSkip: Boolean
        get() = showSkipAndCountdown

    val showPlay: Boolean
        get() = showPlayPause
}
