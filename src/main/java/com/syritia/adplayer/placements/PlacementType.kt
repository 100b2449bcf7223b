package com.syritia.adplayer.placements

/**
 * Where a placement shows the player: in the host's layout, floating over it, or fullscreen.
 */
enum class PlacementType { Inread, Floating, Fullscreen }
