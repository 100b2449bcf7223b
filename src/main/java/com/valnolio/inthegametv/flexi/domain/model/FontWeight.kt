/*
 * Lists text weights and maps a string to one by its name, ignoring case, so "bold" gives BOLD
 * while null or an unknown name gives NORMAL.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class FontWeight {
    NORMAL,
    BOLD,
    ITALIC;

    companion object {
        fun asFontWeight(value: String?): FontWeight {
            return entries.find {
                it.name.equals(value, ignoreCase = true)
            } ?: NORMAL
        }
    }
}
