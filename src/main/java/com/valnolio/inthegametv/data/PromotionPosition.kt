/*
 * Promotion placements, each with a string key, and a lookup by key.
 */
package com.valnolio.inthegametv.data

enum class PromotionPosition(val key: String) {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    companion object {
        /**
         * Matches exactly and is case-sensitive, so an unknown key such as "Left" returns null.
         */
        fun valueOfKey(key: String): PromotionPosition? = PromotionPosition.values().find {
            it.key == key
        }
    }
}
