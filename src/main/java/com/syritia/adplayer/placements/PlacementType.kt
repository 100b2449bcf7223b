package com.syritia.adplayer.placements

/**
 * Where a placement shows the player: in the host's layout, floating over it, or fullscreen.
 * Of two placements ranking alike, the type of higher [rank] wins.
 */
sealed class PlacementType(val name: String, val rank: Int) {
    object Floating : PlacementType("Floating", 1)
    object Inread : PlacementType("Inread", 2)
    object Fullscreen : PlacementType("Fullscreen", 3)

    override fun toString(): String = name
}
