/*
 * Holds a flexi object's entry and exit animation settings and carries them through an Android
 * Parcel. initializeModel runs the classId and the two animation names through
 * VarsUtils.processVars with the given vars. invalidateModel then fills any remaining null with a
 * companion default, so a model loaded with gaps ends with all eight animation fields set.
 * writeToParcel and CREATOR share one field order and one null-flag scheme, and a change to either
 * must be made to both.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

data class FlexiObjectAnimations(
    override val classId: String?,
    override val animationIn: String?,
    override val animationInTime: Long?,
    override val animationOut: String?,
    override val animationOutTime: Long?,
    override val animationInFade: Boolean?,
    override val animationOutFade: Boolean?,
    override val animationInDelay: Long?,
    override val animationOutDelay: Long?,
) : BaseFlexiP(), Parcelable, IFlexi<FlexiObjectAnimations>, IFlexiAnimation {

    /**
     * Only the three string fields go through processVars; times, delays and fade flags are kept
     * exactly as given.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiObjectAnimations {
        return copy(
            classId = VarsUtils.processVars(classId, vars),
            animationIn = VarsUtils.processVars(animationIn, vars),
            animationOut = VarsUtils.processVars(animationOut, vars)
        )
    }

    /**
     * Each null field takes its default and set values stay; for example animationIn "slide" with
     * animationInTime null gives "slide" and 0L. defaultModel is not read here.
     */
    override fun invalidateModel(defaultModel: FlexiObjectAnimations?): FlexiObjectAnimations {
        return copy(
            animationIn = animationIn.takeIf { it != null }
                ?: ANIMATION_IN_DEFAULT,
            animationInTime = animationInTime.takeIf { it != null }
                ?: ANIMATION_IN_TIME_DEFAULT,
            animationOut = animationOut.takeIf { it != null }
                ?: ANIMATION_OUT_DEFAULT,
            animationOutTime = animationOutTime.takeIf { it != null }
                ?: ANIMATION_OUT_TIME_DEFAULT,
            animationInFade = animationInFade.takeIf { it != null }
                ?: ANIMATION_IN_FADE_DEFAULT,
            animationOutFade = animationOutFade.takeIf { it != null }
                ?: ANIMATION_OUT_FADE_DEFAULT,
            animationInDelay = animationInDelay.takeIf { it != null }
                ?: ANIMATION_IN_DELAY_DEFAULT,
            animationOutDelay = animationOutDelay.takeIf { it != null }
                ?: ANIMATION_OUT_DELAY_DEFAULT,
        )
    }

    /**
     * No field here depends on container or screen size, so there is nothing to recompute.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        //empty
    }

    companion object {
        private const val ANIMATION_IN_DEFAULT = "fade"
        private const val ANIMATION_OUT_DEFAULT = "fade"
        private const val ANIMATION_IN_TIME_DEFAULT = 0L
        private const val ANIMATION_OUT_TIME_DEFAULT = 0L
        private const val ANIMATION_IN_FADE_DEFAULT = false
        private const val ANIMATION_OUT_FADE_DEFAULT = false
        private const val ANIMATION_IN_DELAY_DEFAULT = 0L
        private const val ANIMATION_OUT_DELAY_DEFAULT = 0L

        /**
         * Each read builds a fresh instance through getDEFAULT, so no default object is shared
         * between callers; the JvmName makes Java see the getter as DEFAULT().
         */
        @get:JvmName("DEFAULT") val DEFAULT: FlexiObjectAnimations get() = getDEFAULT()
        fun getDEFAULT() = FlexiObjectAnimations(
            null,
            ANIMATION_IN_DEFAULT,
            ANIMATION_IN_TIME_DEFAULT,
            ANIMATION_OUT_DEFAULT,
            ANIMATION_OUT_TIME_DEFAULT,
            ANIMATION_IN_FADE_DEFAULT,
            ANIMATION_OUT_FADE_DEFAULT,
            ANIMATION_IN_DELAY_DEFAULT,
            ANIMATION_OUT_DELAY_DEFAULT,
        )

        /**
         * Reads fields in the exact order writeToParcel writes them; each nullable Long or Boolean
         * is preceded by an Int flag where 0 means null and no value follows.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiObjectAnimations> =
            object : Parcelable.Creator<FlexiObjectAnimations> {
                override fun createFromParcel(parcel: Parcel) = FlexiObjectAnimations(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong()
                )

                override fun newArray(size: Int): Array<FlexiObjectAnimations?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        parcel.writeString(animationIn)
        // Writing 0 alone marks null; writing 1 then the Long tells the reader a value follows, so
        // 300 is written as 1, 300L.
        if (animationInTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(animationInTime)
        }
        parcel.writeString(animationOut)
        if (animationOutTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(animationOutTime)
        }
        // The fade flag is stored as the presence Int followed by 1 for true or 0 for false,
        // matching the two readInt calls in createFromParcel.
        if (animationInFade == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (animationInFade) 1 else 0)
        }
        if (animationOutFade == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (animationOutFade) 1 else 0)
        }
        if (animationInDelay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(animationInDelay)
        }
        if (animationOutDelay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(animationOutDelay)
        }
    }
}
