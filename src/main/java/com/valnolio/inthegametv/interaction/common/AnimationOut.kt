/*
 * Maps string animation keys to exit animations, defaulting to FADE over 150 ms. Unlike
 * AnimationIn, each slide constant's keys name its own direction.
 */
package com.valnolio.inthegametv.interaction.common

enum class AnimationOut(
    val animationKey: String,
    val altAnimationKey: String = ""
) {
    FADE("fade"),
    SLIDE_TOP("slideTop", "flyFromTop"),
    SLIDE_BOTTOM("slideBottom", "flyFromBottom"),
    SLIDE_LEFT("slideLeft", "flyFromLeft"),
    SLIDE_RIGHT("slideRight", "flyFromRight"),
    ZOOM("zoom"),
    SPIN("spin");

    companion object {
        const val defaultAnimationDuration = 150L

        @JvmField val defaultAnimation: AnimationOut = FADE
        fun getDefaultAnimation() = defaultAnimation
        /**
         * Checks each constant in declaration order against the primary key, then the alternate
         * key, and returns the first match. Null or unknown input gives null, and "flyFromTop"
         * gives SLIDE_TOP.
         */
        fun asAnimationOut(str: String?): AnimationOut? {
            var animationOut: AnimationOut?
            for (i in values().indices) {
                animationOut = values()[i]
                if (animationOut.animationKey == str) {
                    return animationOut
                } else if (animationOut.altAnimationKey == str) {
                    return animationOut
                }
            }
            return null
        }
    }
}
