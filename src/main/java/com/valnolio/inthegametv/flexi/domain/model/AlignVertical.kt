/*
 * Vertical alignment parsed case-insensitively from a string; null or unknown text yields TOP.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AlignVertical {
    TOP,
    CENTER,
    BOTTOM;

    companion object {
        fun String?.asAlignVertical() = enumValues<AlignVertical>().firstOrNull {
            it.name.equals(this, ignoreCase = true)
        } ?: TOP
    }
}
