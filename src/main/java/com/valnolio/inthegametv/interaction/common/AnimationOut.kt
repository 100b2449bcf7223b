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

        val defaultAnimation: AnimationOut = FADE
        /**
         * Checks each entry's primary key, then its alternate key, in declaration order; the first
         * match wins, and null means no entry matched.
         */
        fun String.asAnimationOut(): AnimationOut? {
            var animationOut: AnimationOut?
            for (i in values().indices) {
                animationOut = values()[i]
                if (animationOut.animationKey == this) {
                    return animationOut
                } else if (animationOut.altAnimationKey == this) {
                    return animationOut
                }
            }
            return null
        }
    }
}
