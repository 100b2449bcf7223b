/*
 * Plays one object component's exit animation. It reads the object's animation settings, using
 * defaults when the object has no model. It passes them, with the presentation's screen size, to
 * AnimationUtils' suspending out-animation and returns when that call returns.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiObjectAnimations
import com.valnolio.inthegametv.utils.AnimationUtils

internal class CleanAnimateOut(
    private val objectView: FlexiObjectComponent,
    private val renderer: FlexiRenderer
) {
    suspend fun run() {
        val model = objectView.objectModel
        val animations = model?.animations ?: FlexiObjectAnimations.DEFAULT
        val animationOptions = AnimationOptions.toAnimationOptions(animations)
        // Comparing to true treats a null fade flag as no fade.
        val hasFade = animations.animationOutFade == true
        // A missing delay becomes 0.
        val duration = animations.animationOutDelay ?: 0L
        // Width and height fall back to 0 when the renderer has no model; both are widened to Long
        // for the call below.
        val screenWidth = renderer.model?.flexiPresentation?.screenWidth ?: 0
        val screenHeight = renderer.model?.flexiPresentation?.screenHeight ?: 0
        with(AnimationUtils) {
            objectView.processAnimationOutOptionsSuspend(
                animationOptions = animationOptions,
                animateFade = hasFade,
                animationDelay = duration,
                childView = objectView,
                screenWidth = screenWidth.toLong(),
                screenHeight = screenHeight.toLong()
            )
        }
    }
}
