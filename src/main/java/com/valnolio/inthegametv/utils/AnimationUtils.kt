/*
 * Builds view animations in two styles: property animators (ValueAnimator, AnimatorSet) that are
 * returned unstarted for the caller to run, and legacy view Animation sets that are started on the
 * view at once. The focus-button helpers combine a scale animator and an alpha animator into one
 * set played together. The enter and exit dispatchers read the direction and time from
 * AnimationOptions and route to private slide, zoom, spin and fade builders, each of which wraps a
 * transform with an optional fade, applies delay, duration, fillAfter and a finish callback, then
 * starts it. A suspend wrapper turns the exit callback into a coroutine resume.
 */
package com.valnolio.inthegametv.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AnimationUtils {

    /**
     * Default length in milliseconds for the button helpers and the animator builders when the
     * caller passes no duration.
     */
    private const val ANIMATION_DURATION = 250L

    /**
     * Alpha given to a focused button by executeButtonAnimation; NO_OPACITY is restored when focus
     * leaves.
     */
    const val BASE_OPACITY = 0.7f
    const val NO_OPACITY = 1.0f

    /**
     * Returns an unstarted animator, so the caller must call start(). Focused: scale goes to 0.9
     * and alpha to 0.7; unfocused: both go back to 1.0.
     */
    fun prepareTimerButtonAnimation(
        view: View,
        hasFocus: Boolean,
        duration: Long = ANIMATION_DURATION
    ): Animator {
        val expectedLabelHeightScale = if (hasFocus) 0.9f else 1.0f
        return view.executeButtonAnimation(expectedLabelHeightScale, hasFocus, duration)
    }

    /**
     * Computes the same scale and alpha targets as prepareTimerButtonAnimation and returns an
     * unstarted animator.
     */
    fun prepareActionableButtonAnimation(
        view: View,
        hasFocus: Boolean,
        duration: Long = ANIMATION_DURATION
    ): Animator {
        val expectedLabelHeightScale = if (hasFocus) 0.9f else 1.0f
        return view.executeButtonAnimation(expectedLabelHeightScale, hasFocus, duration)
    }

    /**
     * Plays scale and alpha over the same duration. Both child animators take their start values
     * from the view when they are built, not when the set starts, so a set built early and started
     * later jumps back to the values read at build time.
     */
    private fun View.executeButtonAnimation(
        expectedLabelHeightScale: Float,
        hasFocus: Boolean,
        duration: Long
    ): Animator {
        val animator = AnimatorSet()
        animator.playTogether(
            animateScaleXY(expectedLabelHeightScale, animationDuration = duration),
            animateAlpha(if (hasFocus) BASE_OPACITY else NO_OPACITY, animationDuration = duration)
        )

        return animator
    }

    /**
     * goalScale is a percentage of growth over 1.0, not an absolute scale: goalScale 10 gives a
     * target of 1 + 10 / 100 = 1.1, and 0 gives 1.0. The start value is the current scaleX, and
     * both axes get the same value on every frame.
     */
    fun View.animateScale(
        goalScale: Float,
        onFinished: () -> Unit = {},
        animationDuration: Long = ANIMATION_DURATION,
        useHardwareAcceleration: Boolean = true
    ): Animator {
        return ValueAnimator.ofFloat(scaleX, 1 + goalScale / 100).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()

            // Attached before the update and finish listeners, so the temporary layer is in place
            // for the whole run. Each call creates its own adapter, so the layer state is never
            // shared between animators.
            if (useHardwareAcceleration) {
                addListener(HardwareLayerAnimatorListenerAdapter(this@animateScale))
            }

            addUpdateListener { valueAnimator ->
                (valueAnimator.animatedValue as Float).let {
                    scaleX = it
                    scaleY = it
                }
                requestLayout()
            }

            // onFinished runs from onAnimationEnd, which Animator also dispatches after cancel(),
            // so the callback fires for cancelled runs too.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    onFinished()
                }

                override fun onAnimationStart(p0: Animator) {}

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationRepeat(p0: Animator) {}
            })
        }
    }

    /**
     * Unlike animateScale, goalScale here is the absolute target scale, for example 1.0 to 0.9.
     * The start value is read from scaleY, and both axes follow it, so any difference between
     * scaleX and scaleY is removed on the first frame.
     */
    private fun View.animateScaleXY(
        goalScale: Float,
        onFinished: () -> Unit = {},
        animationDuration: Long = ANIMATION_DURATION,
        useHardwareAcceleration: Boolean = true
    ): Animator {
        return ValueAnimator.ofFloat(scaleY, goalScale).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()

            if (useHardwareAcceleration) {
                addListener(HardwareLayerAnimatorListenerAdapter(this@animateScaleXY))
            }

            addUpdateListener { valueAnimator ->
                (valueAnimator.animatedValue as Float).let {
                    scaleY = it
                    scaleX = it
                }
                requestLayout()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    onFinished()
                }

                override fun onAnimationStart(p0: Animator) {}

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationRepeat(p0: Animator) {}
            })
        }
    }

    /**
     * Animates layoutParams.height in pixels from the current measured height to goalHeight,
     * slowing toward the end. The view needs layout params, because a null layoutParams fails on
     * the first frame. A start height of 0 on a view not yet laid out starts the growth from 0.
     */
    fun View.animateHeight(
        goalHeight: Float,
        onFinished: () -> Unit = {},
        animationDuration: Long = ANIMATION_DURATION,
        useHardwareAcceleration: Boolean = true
    ): Animator {
        return ValueAnimator.ofFloat(this.height.toFloat(), goalHeight).apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()

            if (useHardwareAcceleration) {
                addListener(HardwareLayerAnimatorListenerAdapter(this@animateHeight))
            }

            addUpdateListener { valueAnimator ->
                (valueAnimator.animatedValue as Float).let {
                    // toInt truncates, so a frame value of 120.7 becomes a height of 120.
                    this@animateHeight.layoutParams.height = it.toInt()
                    // Assigning the params back to the view passes them through setLayoutParams,
                    // which is what makes the view act on the changed height. Only mutating the
                    // field would not trigger that.
                    this@animateHeight.layoutParams = this@animateHeight.layoutParams
                }

                requestLayout()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    onFinished()
                }

                override fun onAnimationStart(p0: Animator) {}

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationRepeat(p0: Animator) {}
            })
        }
    }

    /**
     * Same scheme as animateHeight, applied to layoutParams.width, with the same need for non-null
     * layout params and the same truncation of each frame value to whole pixels.
     */
    fun View.animateWidth(
        goalWidth: Float,
        onFinished: () -> Unit = {},
        animationDuration: Long = ANIMATION_DURATION,
        useHardwareAcceleration: Boolean = true
    ): Animator {
        return ValueAnimator.ofFloat(this.width.toFloat(), goalWidth).apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()

            if (useHardwareAcceleration) {
                addListener(HardwareLayerAnimatorListenerAdapter(this@animateWidth))
            }

            addUpdateListener { valueAnimator ->
                (valueAnimator.animatedValue as Float).let {
                    this@animateWidth.layoutParams.width = it.toInt()
                    this@animateWidth.layoutParams = this@animateWidth.layoutParams
                }

                requestLayout()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    onFinished()
                }

                override fun onAnimationStart(p0: Animator) {}

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationRepeat(p0: Animator) {}
            })
        }
    }

    /**
     * Moves alpha from the current value to goalAlpha. Alpha only affects drawing, so unlike the
     * size animators no layout is requested per frame.
     */
    fun View.animateAlpha(
        goalAlpha: Float,
        onFinished: () -> Unit = {},
        animationDuration: Long = ANIMATION_DURATION,
        useHardwareAcceleration: Boolean = true
    ): Animator {
        return ValueAnimator.ofFloat(this.alpha, goalAlpha).apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()

            if (useHardwareAcceleration) {
                addListener(HardwareLayerAnimatorListenerAdapter(this@animateAlpha))
            }

            addUpdateListener { valueAnimator ->
                alpha = (valueAnimator.animatedValue as Float)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    onFinished()
                }

                override fun onAnimationStart(p0: Animator) {}

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationRepeat(p0: Animator) {}
            })
        }
    }

    /**
     * Adds a callback for the end of any Animator. Because end is also dispatched after a cancel,
     * block runs whether the animator finished or was cancelled, and existing listeners are kept.
     */
    fun Animator.addOnFinishListener(block: () -> Unit) {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                block()
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
    }

    /**
     * An Animation holds a single listener, so this replaces any listener set before. Each builder
     * below therefore reports completion through exactly this one callback.
     */
    private fun Animation.setOnFinishListener(block: () -> Unit) {
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                block()
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
    }

    /**
     * Gives the view a hardware layer for the length of the animation and restores the previous
     * state afterwards. It only undoes a change it made itself.
     */
    class HardwareLayerAnimatorListenerAdapter(private val view: View) : AnimatorListenerAdapter() {
        /**
         * Records whether onAnimationStart switched the layer, so onAnimationEnd never clears a
         * layer that the view already had before the run.
         */
        private var layerTypeChanged = false
        override fun onAnimationStart(animator: Animator) {
            // Switch to a temporary hardware layer only when the view has overlapping rendering
            // and no layer of its own yet.
            if (view.hasOverlappingRendering() && view.layerType == View.LAYER_TYPE_NONE) {
                layerTypeChanged = true
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }

        /**
         * Runs after a cancel as well as after normal completion, so the view does not keep the
         * temporary layer when an animation is interrupted.
         */
        override fun onAnimationEnd(animator: Animator) {
            if (layerTypeChanged) {
                layerTypeChanged = false
                view.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        }
    }

    /**
     * Moves the view up by one full distance. The distance is screenHeight when positive,
     * otherwise parentView's height, otherwise the height of the view's own parent. For example,
     * with screenHeight 0, no parentView and a parent 1080 px tall, the target is -1080. The cast
     * fails if the view has no parent and neither of the other sources applies.
     */
    private fun slideUpOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            0f,
            0f,
            0f,
            -1f * if (screenHeight > 0) screenHeight.toFloat() else parentView?.height?.toFloat() ?: (view.parent as View).height.toFloat()
        )

        // true makes the child animations share the set's interpolator, so translation and fade
        // advance in step.
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(1f, 0f))
        // The delay belongs to the set itself, while duration and fillAfter on the set are applied
        // to its children.
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        // With fillAfter the view keeps being drawn at the end transform. A legacy Animation moves
        // only the drawing, so the view's real position and touch area stay where they were.
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Mirror of slideUpOut: the view is moved down by screenHeight, or failing that parentView's
     * height, or its parent's height.
     */
    private fun slideDownOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            0f,
            0f,
            0f,
            (if (screenHeight > 0) screenHeight.toFloat() else parentView?.height?.toFloat() ?: (view.parent as View).height.toFloat())
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(1f, 0f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Moves the view right by screenWidth when positive, otherwise by parentView's width,
     * otherwise by its parent's width, with an optional fade from 1 to 0.
     */
    private fun slideRightOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            0f,
            (if (screenWidth > 0) screenWidth.toFloat() else parentView?.width?.toFloat() ?: (view.parent as View).width.toFloat()),
            0f,
            0f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(1f, 0f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Mirror of slideRightOut, ending one full width to the left of the view's place.
     */
    private fun slideLeftOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            0f,
            -1f * if (screenWidth > 0) screenWidth.toFloat() else parentView?.width?.toFloat() ?: (view.parent as View).width.toFloat(),
            0f,
            0f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(1f, 0f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Starts one full distance below the view's place and moves up into it. screenHeight defaults
     * to 0 here, so the parent heights are used unless a height is given. The optional fade runs
     * from 0 to 1.
     */
    private fun slideUpIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            0f,
            0f,
            if (screenHeight > 0) screenHeight.toFloat() else parentView?.height?.toFloat() ?: (view.parent as View).height.toFloat(),
            0f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(0f, 1f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Starts one full distance above the view's place and moves down into it, with the distance
     * chosen as in slideUpIn.
     */
    private fun slideDownIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            0f,
            0f,
            -1f * if (screenHeight > 0) screenHeight.toFloat() else parentView?.height?.toFloat() ?: (view.parent as View).height.toFloat(),
            0f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(0f, 1f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Starts one full width to the left and moves right into place. The width comes from
     * screenWidth, then parentView, then the view's parent.
     */
    private fun slideRightIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            -1f * if (screenWidth > 0) screenWidth.toFloat() else parentView?.width?.toFloat() ?: (view.parent as View).width.toFloat(),
            0f,
            0f,
            0f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(0f, 1f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Starts one full width to the right and moves left into place.
     */
    private fun slideLeftIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        val animation = TranslateAnimation(
            if (screenWidth > 0) screenWidth.toFloat() else parentView?.width?.toFloat() ?: (view.parent as View).width.toFloat(),
            0f,
            0f,
            0f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(0f, 1f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        view.startAnimation(animationSet)
    }

    /**
     * Grows from nothing to full size around the view's centre, because 0.5 relative to itself is
     * its midpoint. If childView is given, only the child is animated and view is not touched.
     */
    private fun zoomIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        childView: View? = null,
        onFinished: () -> Unit = {}
    ) {
        val animation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(0f, 1f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        (childView ?: view).startAnimation(animationSet)
    }

    /**
     * Shrinks from full size to nothing around the centre. With the default fillAfter the target
     * stays drawn at zero size after the end.
     */
    private fun zoomOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        childView: View? = null,
        onFinished: () -> Unit = {}
    ) {
        val animation = ScaleAnimation(
            1f, 0f, 1f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(AlphaAnimation(1f, 0f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        (childView ?: view).startAnimation(animationSet)
    }

    /**
     * One full turn around the centre. Since 0° and 360° look the same, the view ends where it
     * began, and only the optional fade, whose direction isOut chooses, changes its visibility.
     */
    private fun rotate(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        isOut: Boolean,
        fillAfter: Boolean = true,
        childView: View? = null,
        onFinished: () -> Unit = {}
    ) {
        val animation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        if (animateFade) animationSet.addAnimation(if (isOut) AlphaAnimation(1f, 0f) else AlphaAnimation(0f, 1f))
        animationSet.startOffset = animationDelay
        animationSet.duration = duration
        animationSet.fillAfter = fillAfter
        animationSet.setOnFinishListener { onFinished() }
        (childView ?: view).startAnimation(animationSet)
    }

    /**
     * A single AlphaAnimation with no set around it. With fillAfter the view stays drawn fully
     * opaque after the end.
     */
    private fun fadeIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        fillAfter: Boolean = true,
        onFinished: () -> Unit = {}
    ) {
        val animation = AlphaAnimation(0f, 1f).apply {
            this.duration = duration
            this.fillAfter = fillAfter
        }
        animation.startOffset = animationDelay
        animation.setOnFinishListener { onFinished() }
        view.startAnimation(animation)
    }

    /**
     * Counterpart of fadeIn. With fillAfter the view stays drawn transparent, but its visibility
     * and alpha property are left unchanged.
     */
    private fun fadeOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        fillAfter: Boolean = true,
        onFinished: () -> Unit = {}
    ) {
        val animation = AlphaAnimation(1f, 0f).apply {
            this.duration = duration
            this.fillAfter = fillAfter
        }
        animation.startOffset = animationDelay
        animation.setOnFinishListener { onFinished() }
        view.startAnimation(animation)
    }

    /**
     * Suspends until the exit animation reports its end, then resumes. fillAfter is fixed to true,
     * so the view stays drawn at its exit position while the caller continues.
     */
    suspend fun View.processAnimationOutOptionsSuspend(
        animationOptions: AnimationOptions,
        animateFade: Boolean = false,
        animationDelay: Long = 0,
        parentView: View? = null,
        childView: View? = null,
        screenWidth: Long = 0,
        screenHeight: Long = 0
    ) {
        // The coroutine is resumed from onFinished, which every builder invokes once from its end
        // listener.
        suspendCoroutine<Unit> { cont ->
            processAnimationOutOptions(
                animationOptions, animateFade, animationDelay, parentView, childView, true,
                screenWidth, screenHeight
            ) { cont.resume(Unit) }
        }
    }

    /**
     * Chooses the enter builder from animationIn and takes its duration from animationInTime.
     * screenHeight feeds the vertical slides, screenWidth the horizontal ones, parentView only the
     * slides, and childView only zoom and spin. animateFade has no effect on FADE, and any other
     * value starts nothing and does not call onFinished.
     */
    fun View.processAnimationInOptions(
        animationOptions: AnimationOptions,
        animateFade: Boolean = false,
        animationDelay: Long = 0,
        parentView: View? = null,
        childView: View? = null,
        fillAfter: Boolean = true,
        screenWidth: Long = 0,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        when (animationOptions.animationIn) {
            AnimationIn.FADE -> fadeIn(this, animationDelay, animationOptions.animationInTime, fillAfter, onFinished = onFinished)
            // SLIDE_BOTTOM uses slideDownIn, which starts the view above its place, and SLIDE_TOP
            // below uses slideUpIn, which starts it below.
            AnimationIn.SLIDE_BOTTOM -> slideDownIn(this, animationDelay, animationOptions.animationInTime, animateFade, fillAfter, parentView, screenHeight, onFinished)
            AnimationIn.SLIDE_TOP -> slideUpIn(this, animationDelay, animationOptions.animationInTime, animateFade, fillAfter, parentView, screenHeight, onFinished)
            AnimationIn.SLIDE_RIGHT -> slideRightIn(this, animationDelay, animationOptions.animationInTime, animateFade, fillAfter, parentView, screenWidth, onFinished)
            AnimationIn.SLIDE_LEFT -> slideLeftIn(this, animationDelay, animationOptions.animationInTime, animateFade, fillAfter, parentView, screenWidth, onFinished)
            AnimationIn.ZOOM -> zoomIn(this, animationDelay, animationOptions.animationInTime, animateFade, fillAfter, childView, onFinished)
            AnimationIn.SPIN -> rotate(this, animationDelay, animationOptions.animationInTime, animateFade, false, fillAfter, childView, onFinished)
            else -> {}
        }
    }

    /**
     * Exit counterpart of processAnimationInOptions: it chooses by animationOut, times by
     * animationOutTime, and routes parentView, childView and the screen sizes in the same way. Any
     * other value starts nothing and does not call onFinished.
     */
    fun View.processAnimationOutOptions(
        animationOptions: AnimationOptions,
        animateFade: Boolean = false,
        animationDelay: Long = 0,
        parentView: View? = null,
        childView: View? = null,
        fillAfter: Boolean = true,
        screenWidth: Long = 0,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        when (animationOptions.animationOut) {
            AnimationOut.FADE -> fadeOut(this, animationDelay, animationOptions.animationOutTime, fillAfter, onFinished = onFinished)
            AnimationOut.SLIDE_BOTTOM -> slideDownOut(this, animationDelay, animationOptions.animationOutTime, animateFade, fillAfter, parentView, screenHeight, onFinished)
            AnimationOut.SLIDE_TOP -> slideUpOut(this, animationDelay, animationOptions.animationOutTime, animateFade, fillAfter, parentView, screenHeight, onFinished)
            AnimationOut.SLIDE_RIGHT -> slideRightOut(this, animationDelay, animationOptions.animationOutTime, animateFade, fillAfter, parentView, screenWidth, onFinished)
            AnimationOut.SLIDE_LEFT -> slideLeftOut(this, animationDelay, animationOptions.animationOutTime, animateFade, fillAfter, parentView, screenWidth, onFinished)
            AnimationOut.ZOOM -> zoomOut(this, animationDelay, animationOptions.animationOutTime, animateFade, fillAfter, childView, onFinished)
            // Spin reuses rotate with isOut set to true, so its optional fade runs from visible to
            // transparent.
            AnimationOut.SPIN -> rotate(this, animationDelay, animationOptions.animationOutTime, animateFade, true, fillAfter, childView, onFinished)
            else -> {}
        }
    }
}
