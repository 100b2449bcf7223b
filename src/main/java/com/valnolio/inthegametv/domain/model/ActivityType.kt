/*
 * Maps a type string onto a known activity kind, ignoring case, and falls back to UNKNOWN.
 */
package com.valnolio.inthegametv.domain.model

enum class ActivityType(private val alternativeName: String = "",
                        internal val isAnswerable : Boolean = false) {
    SEQUENCE,
    FLEXI,
    UNKNOWN;

    companion object {
        fun asActivityType(str: String): ActivityType = values().firstOrNull {
            // The isNotEmpty check stops an empty input from matching the default empty
            // alternativeName; for example, "Flexi" gives FLEXI.
            str.lowercase() == it.name.lowercase() ||
                    (str.isNotEmpty() && str.lowercase() == it.alternativeName.lowercase())
        } ?: UNKNOWN
    }
}
