package com.syritia.adplayer.placements

/**
 * Where a placement shows the player: in the host's layout, floating over it, or fullscreen.
 * Of two placements ranking alike, the type of higher [rank] wins.
 */
sealed class PlacementType(val name: String, val rank: Int) {
    class Floating(val floatingType: FloatingType = FloatingType.DEFAULT) : PlacementType("Floating", 1) {
        override fun equals(other: Any?): Boolean = other is Floating && other.floatingType == floatingType

        override fun hashCode(): Int = floatingType.hashCode()
    }
    object Inread : PlacementType("Inread", 2)
    object Fullscreen : PlacementType("Fullscreen", 3)

    override fun toString(): String = name
}

/**
 * How a floating placement shows: the player alone, or split beside the tag's playlist.
 */
enum class FloatingType { DEFAULT, SPLIT }
