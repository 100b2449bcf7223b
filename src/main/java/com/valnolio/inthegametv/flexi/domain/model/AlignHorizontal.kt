/*
 * Horizontal alignment parsed case-insensitively from a string; null or unknown text falls back to
 * LEFT.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AlignHorizontal {
    LEFT,
    CENTER,
    RIGHT;

    companion object {
        fun String?.asAlignHorizontal() = enumValues<AlignHorizontal>().firstOrNull {
            it.name.equals(this, ignoreCase = true)
        } ?: LEFT
    }
}
