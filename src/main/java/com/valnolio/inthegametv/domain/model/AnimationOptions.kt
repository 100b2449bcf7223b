/*
 * Bundles an enter animation and an exit animation, each with a Long duration, and makes the
 * bundle Parcelable. The companion builds instances three ways: a shared default, helpers that
 * default one side to the default animation and 150, and converters from three flexi animation
 * types. writeToParcel and Creator.createFromParcel must keep the same field order: in name, in
 * time, out name, out time.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnimations
import com.valnolio.inthegametv.flexi.domain.model.FlexiObjectAnimations
import com.valnolio.inthegametv.flexi.domain.model.IFlexiAnimation
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut

data class AnimationOptions(val animationIn : AnimationIn,
                            val animationInTime : Long,
                            val animationOut : AnimationOut,
                            val animationOutTime : Long) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnimationOptions> = Creator()

        /**
         * Built once with the companion; getDefault returns this same instance on every call.
         */
        @JvmField val default = AnimationOptions(AnimationIn.getDefaultAnimation(), 150L, AnimationOut.getDefaultAnimation(), 150L)

        fun getDefault(): AnimationOptions = default
        /**
         * Keeps the caller's enter animation and time, and sets the exit side to the default
         * animation and 150.
         */
        fun defaultOut(animationIn: AnimationIn, animationInTime : Long) =  AnimationOptions(animationIn, animationInTime, AnimationOut.getDefaultAnimation(), 150L)
        /**
         * Mirror of defaultOut: the caller supplies the exit side, and the enter side gets the
         * default animation and 150.
         */
        fun defaultInt(animationOut : AnimationOut, animationOutTime : Long) =  AnimationOptions(AnimationIn.getDefaultAnimation(), 150L,  animationOut, animationOutTime)

        /**
         * Each field falls back on its own when asAnimationIn or asAnimationOut returns null or a
         * time is null; for example, an unrecognised animationIn with animationInTime 300 gives
         * the default enter animation at 300.
         */
        internal fun toAnimationOptions(animation: IFlexiAnimation) : AnimationOptions = with(animation) {
            val animIn = AnimationIn.asAnimationIn(this.animationIn) ?: AnimationIn.getDefaultAnimation()
            val animInDuration = this.animationInTime ?: 150L
            val animOut = AnimationOut.asAnimationOut(this.animationOut) ?: AnimationOut.getDefaultAnimation()
            val animOutDuration = this.animationOutTime ?: 150L

            AnimationOptions(animIn, animInDuration, animOut, animOutDuration)
        }

        /**
         * Same per-field fallback for FlexiObjectAnimations; the FlexiAnimations overload below
         * repeats it.
         */
        internal fun toAnimationOptions(animation: FlexiObjectAnimations) : AnimationOptions = with(animation) {
            val animIn = AnimationIn.asAnimationIn(this.animationIn) ?: AnimationIn.getDefaultAnimation()
            val animInDuration = this.animationInTime ?: 150L
            val animOut = AnimationOut.asAnimationOut(this.animationOut) ?: AnimationOut.getDefaultAnimation()
            val animOutDuration = this.animationOutTime ?: 150L

            AnimationOptions(animIn, animInDuration, animOut, animOutDuration)
        }

        internal fun toAnimationOptions(animation: FlexiAnimations) : AnimationOptions = with(animation) {
            val animIn = AnimationIn.asAnimationIn(this.animationIn) ?: AnimationIn.getDefaultAnimation()
            val animInDuration = this.animationInTime ?: 150L
            val animOut = AnimationOut.asAnimationOut(this.animationOut) ?: AnimationOut.getDefaultAnimation()
            val animOutDuration = this.animationOutTime ?: 150L

            AnimationOptions(animIn, animInDuration, animOut, animOutDuration)
        }
    }

    class Creator : Parcelable.Creator<AnimationOptions> {
        override fun createFromParcel(parcel: Parcel): AnimationOptions {
            // Reads values in the order writeToParcel wrote them; !! throws on a null string and
            // valueOf throws if the name matches no constant.
            return AnimationOptions(AnimationIn.valueOf(parcel.readString()!!), parcel.readLong(), AnimationOut.valueOf(parcel.readString()!!), parcel.readLong())
        }

        override fun newArray(size: Int): Array<AnimationOptions?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes constant names, not ordinals, so the read side resolves them with valueOf.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.animationIn.name)
        out.writeLong(this.animationInTime)
        out.writeString(this.animationOut.name)
        out.writeLong(this.animationOutTime)
    }


}
