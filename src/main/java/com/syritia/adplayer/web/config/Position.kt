package com.syritia.adplayer.web.config

enum class Position {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM;

    fun isTop() = this == TOP_LEFT || this == TOP_RIGHT || this == TOP

    fun isBottom() = !isTop()
}

internal object PositionParser {
    /**
     * Reads "top-left", "bottom_right", "Top"... into a [Position]; anything else gives [default].
     */
    fun parsePosition(value: String, default: Position): Position =
        Position.values().firstOrNull { it.name == value.trim().uppercase().replace('-', '_') } ?: default
}
