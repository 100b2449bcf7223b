package com.syritia.adplayer.tags

/**
 * Where the player of a tag is shown, as the public API reports it.
 */
enum class AdPlayerDisplayMode { NOT_DISPLAYED, INREAD, FLOATING, FULLSCREEN }
