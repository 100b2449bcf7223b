/*
 * Holds the entrance and exit animation names and durations for a flexi element, and is
 * Parcelable, so it can be put in a Bundle or Intent. initializeModel runs the string fields
 * through VarsUtils.processVars with a vars map. invalidateModel replaces any null name or
 * duration with the companion defaults. The delays and fades are fixed values rather than
 * constructor parameters.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import com.valnolio.inthegametv.flexi.utils.VarsUtils

/**
 * Resolved flexi animations model.
 *
 * This class represents fully resolved animation properties for flexi elements,
 * supporting entrance and exit animations with duration and delay settings.
 */
@Parcelize
data class FlexiAnimations(
    override val classId: String?,
    override val animationIn: String?,
    override val animationInTime: Long?,
    override val animationOut: String?,
    override val animationOutTime: Long?,
) : BaseFlexiP(),
    Parcelable,
    IFlexi<FlexiAnimations>,
    IFlexiAnimation {
    @IgnoredOnParcel override val animationInDelay: Long = 0

    @IgnoredOnParcel override val animationInFade: Boolean = false
    @IgnoredOnParcel override val animationOutDelay: Long = 0
    @IgnoredOnParcel override val animationOutFade: Boolean = false

    /**
     * Only the three strings are processed; the two durations are copied unchanged.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiAnimations =
        copy(
            classId = VarsUtils.processVars(str = classId, vars = vars),
            animationIn = VarsUtils.processVars(str = animationIn, vars = vars),
            animationOut = VarsUtils.processVars(str = animationOut, vars = vars),
        )

    /**
     * Each null field takes its default and non-null ones are kept, so animationInTime = null
     * becomes 300L while animationIn = "slide" stays as it is.
     */
    override fun invalidateModel(defaultModel: FlexiAnimations?): FlexiAnimations =
        copy(
            animationIn = animationIn ?: ANIMATION_IN_DEFAULT,
            animationInTime = animationInTime ?: ANIMATION_IN_TIME_DEFAULT,
            animationOut = animationOut ?: ANIMATION_OUT_DEFAULT,
            animationOutTime = animationOutTime ?: ANIMATION_OUT_TIME_DEFAULT,
        )

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?,
    ) {
        // nothing to invalidate
    }

    companion object {
        private const val ANIMATION_IN_DEFAULT = "fade"
        private const val ANIMATION_OUT_DEFAULT = "fade"

        const val ANIMATION_IN_TIME_DEFAULT = 300L
        const val ANIMATION_OUT_TIME_DEFAULT = 300L

        /**
         * This is a getter, so each access builds a new instance and callers never share one
         * object.
         */
        val DEFAULT: FlexiAnimations
            get() =
                FlexiAnimations(
                    classId = null,
                    animationIn = ANIMATION_IN_DEFAULT,
                    animationInTime = ANIMATION_IN_TIME_DEFAULT,
                    animationOut = ANIMATION_OUT_DEFAULT,
                    animationOutTime = ANIMATION_OUT_TIME_DEFAULT,
                )
    }
}
