/*
 * Maps string animation keys to entrance animations, with FADE and a 150 ms duration as defaults.
 */
package com.valnolio.inthegametv.interaction.common

enum class AnimationIn(
    val animationKey: String,
    val altAnimationKey: String = ""
) {
    FADE("fade"),
    SLIDE_TOP("slideBottom", "flyFromBottom"),
    SLIDE_BOTTOM("slideTop", "flyFromTop"),
    SLIDE_LEFT("slideRight", "flyFromRight"),
    SLIDE_RIGHT("slideLeft", "flyFromLeft"),
    ZOOM("zoom"),
    SPIN("spin");

    companion object {
        const val defaultAnimationDuration = 150L

        @JvmField val defaultAnimation: AnimationIn = FADE
        fun getDefaultAnimation() = defaultAnimation
        /**
         * Scans constants in declaration order and returns the first whose primary or alternate
         * key equals str, else null. For example, both "slideBottom" and "flyFromBottom" resolve
         * to SLIDE_TOP.
         */
        fun asAnimationIn(str: String?): AnimationIn? {
            var animationIn: AnimationIn?
            for (i in values().indices) {
                animationIn = values()[i]
                if (animationIn.animationKey == str) {
                    return animationIn
                } else if (animationIn.altAnimationKey == str) {
                    return animationIn
                }
            }
            return null
        }
    }
}
