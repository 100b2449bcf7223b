/*
 * Lists the portrait layouts and maps text to one case-insensitively, so "vertical" gives VERTICAL
 * and null or unknown text gives CLASSIC.
 */
package com.valnolio.inthegametv.flexi.domain.model

public enum class FlexiPortraitType {
    CLASSIC, VERTICAL;

    public companion object {
        public fun String?.asPortraitType(): FlexiPortraitType {
            return FlexiPortraitType.values().find { it.name.equals(this, true) }
                ?: FlexiPortraitType.CLASSIC
        }
    }
}
