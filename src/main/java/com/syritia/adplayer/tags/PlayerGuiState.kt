package com.syritia.adplayer.tags

/**
 * Which of the player's controls a placement allows.
 */
data class PlayerGuiState(
    val timeline: Boolean = true,
    val seekByDrag: Boolean = true,
    val audioSwitcher: Boolean = true,
    val playlistSelector: Boolean = true,
    val showPlay: Boolean = true,
    val showSound: Boolean = true,
    val showFullscreen: Boolean = true,
)
