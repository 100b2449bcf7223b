package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnimations
import com.valnolio.inthegametv.flexi.domain.model.FlexiObjectAnimations
import com.valnolio.inthegametv.flexi.domain.model.IFlexiAnimation
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut
import com.valnolio.inthegametv.interaction.common.AnimationIn.Companion.asAnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut.Companion.asAnimationOut

data class AnimationOptions(val animationIn : AnimationIn,
                            val animationInTime : Long,
                            val animationOut : AnimationOut,
                            val animationOutTime : Long) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnimationOptions> = Creator()

        /**
         * Every fallback duration in this file is 150L; keep them in step with this shared
         * instance.
         */
        private val default = AnimationOptions(AnimationIn.defaultAnimation, 150L, AnimationOut.defaultAnimation, 150L)

        fun getDefault(): AnimationOptions = default
        /**
         * The caller sets the in side; the out side takes the default animation and 150L.
         */
        fun defaultOut(animationIn: AnimationIn, animationInTime : Long) =  AnimationOptions(animationIn, animationInTime, AnimationOut.defaultAnimation, 150L)
        /**
         * Mirror of defaultOut: the caller sets the out side, and the in side takes the default
         * animation and 150L.
         */
        fun defaultInt(animationOut : AnimationOut, animationOutTime : Long) =  AnimationOptions(AnimationIn.defaultAnimation, 150L,  animationOut, animationOutTime)

        /**
         * Each field falls back on its own when null or when the lookup returns null, so the
         * result is always fully set.
         */
        internal fun IFlexiAnimation.toAnimationOptions() : AnimationOptions {
            val animIn = this.animationIn?.asAnimationIn() ?: AnimationIn.defaultAnimation
            val animInDuration = this.animationInTime ?: 150L
            val animOut = this.animationOut?.asAnimationOut() ?: AnimationOut.defaultAnimation
            val animOutDuration = this.animationOutTime ?: 150L

            return AnimationOptions(animIn, animInDuration, animOut, animOutDuration)
        }

        internal fun FlexiObjectAnimations.toAnimationOptions() : AnimationOptions {
            val animIn = this.animationIn?.asAnimationIn() ?: AnimationIn.defaultAnimation
            val animInDuration = this.animationInTime ?: 150L
            val animOut = this.animationOut?.asAnimationOut() ?: AnimationOut.defaultAnimation
            val animOutDuration = this.animationOutTime ?: 150L

            return AnimationOptions(animIn, animInDuration, animOut, animOutDuration)
        }

        internal fun FlexiAnimations.toAnimationOptions() : AnimationOptions {
            val animIn = this.animationIn?.asAnimationIn() ?: AnimationIn.defaultAnimation
            val animInDuration = this.animationInTime ?: 150L
            val animOut = this.animationOut?.asAnimationOut() ?: AnimationOut.defaultAnimation
            val animOutDuration = this.animationOutTime ?: 150L

            return AnimationOptions(animIn, animInDuration, animOut, animOutDuration)
        }
    }

    class Creator : Parcelable.Creator<AnimationOptions> {
        override fun createFromParcel(parcel: Parcel): AnimationOptions {
            // Reads must match the write order: in name, in time, out name, out time. valueOf
            // throws if a stored name no longer matches a constant.
            return AnimationOptions(AnimationIn.valueOf(parcel.readString()!!), parcel.readLong(), AnimationOut.valueOf(parcel.readString()!!), parcel.readLong())
        }

        override fun newArray(size: Int): Array<AnimationOptions?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Enums are written by name; keep this order in step with createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.animationIn.name)
        out.writeLong(this.animationInTime)
        out.writeString(this.animationOut.name)
        out.writeLong(this.animationOutTime)
    }


}
