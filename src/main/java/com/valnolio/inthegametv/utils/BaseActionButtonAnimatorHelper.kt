/*
 * Animates a view on focus changes by asking one of two factory lambdas for an Animator: one for
 * focus gain and one for loss. The first focus event only records state unless skipInitialization
 * is set, and later events animate only when focus actually flips. If an animation is still
 * running, the new one is queued in onAnimationFinished and started from the listener's end
 * callback. release() drops the queued callback and cancels the current animator.
 */
package com.valnolio.inthegametv.utils

import android.animation.Animator
import android.view.View

open class BaseActionButtonAnimatorHelper(
    private val view: View,
    private val animatorMethodDown: (View) -> Animator?,
    private val animatorMethodUp: (View) -> Animator?,
    private val skipInitialization: Boolean = false
) : View.OnFocusChangeListener {

    companion object {
        private val DEFAULT_ANIMATION_FINISHED: () -> Unit = {}
    }

    private var animator: Animator? = null

    private var isActionBtnFocused: Boolean? = null

    private var onAnimationFinished: () -> Unit = DEFAULT_ANIMATION_FINISHED

    private val animationListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // no-op
        }

        // Clears the reference before running the queued callback, which may start and store a new
        // animator.
        override fun onAnimationEnd(animation: Animator) {
            animator = null;
            onAnimationFinished()
            onAnimationFinished = DEFAULT_ANIMATION_FINISHED;

        }

        override fun onAnimationCancel(animation: Animator) {
            animator = null
        }

        override fun onAnimationRepeat(animation: Animator) {
            // no-op
        }
    }

    fun release() {
        onAnimationFinished = DEFAULT_ANIMATION_FINISHED
        animator?.cancel()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        animate(hasFocus)
    }

    private fun animate(hasFocus: Boolean) {

        Logger.d(javaClass.simpleName, "animate hasFocus=$hasFocus isActionBtnFocused=$isActionBtnFocused");

        // Null means no event has been seen yet, so the first call never counts as a change.
        val focusStateChanged = isActionBtnFocused != null && isActionBtnFocused != hasFocus;
        if (skipInitialization || focusStateChanged) {

            Logger.d(javaClass.simpleName, "animate skipInitialization=$skipInitialization focusStateChanged=$focusStateChanged onAnimationFinished=$onAnimationFinished default=$DEFAULT_ANIMATION_FINISHED");

            // Reassigning replaces any earlier queued callback, so only the latest focus state
            // runs once the current animation ends.
            if (focusStateChanged && animator != null) {
                Logger.d(javaClass.simpleName, "wait till prev animation")
                // Run the new animation once the current one has ended
                onAnimationFinished = {
                    Logger.d(javaClass.simpleName, "process animation")
                    processAnimatorMethod(view, hasFocus)
                }
            } else {
                Logger.d(javaClass.simpleName, "cancel prev anim, launch new")
                animator?.cancel();
                processAnimatorMethod(view, hasFocus)
            }
        }
        isActionBtnFocused = hasFocus

    }

    private fun processAnimatorMethod(view: View, hasFocus: Boolean) {
        animator?.removeListener(animationListener);
        animator = (if (hasFocus) animatorMethodDown else animatorMethodUp)(view);
        animator?.start();
        animator?.addListener(animationListener);
    }
}
