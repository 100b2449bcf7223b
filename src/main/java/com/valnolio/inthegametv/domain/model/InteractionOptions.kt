/*
 * Holds the settings for showing one interaction and flattens them into a Parcel. These settings
 * cover time, pausing, closing, feedback time, conditions, animation, devices, metadata and
 * capping. writeToParcel and CREATOR.createFromParcel are a matched pair. Each nullable field is
 * preceded by an int flag, 0 for null and 1 for present, and nested models read and write
 * themselves at the same point in the stream. Any field that is added or reordered must therefore
 * change both methods the same way. toFlexiInteractionOptions passes only time and pause on to the
 * flexi model.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.valnolio.inthegametv.data.Conditional
import com.valnolio.inthegametv.flexi.domain.model.FlexiInteractionOptions

/**
 * time is the only var, so it can be changed after construction, and the new value is what gets
 * parcelled or passed to the flexi model.
 */
data class InteractionOptions(
    var time: Int,
    val pause: Boolean,
    val closeAfter: Boolean,
    val hideAnswered: Boolean,
    val feedbackTime: Int?,
    val conditional: Conditional? = null,
    val overrides: String? = null,
    val animationOptions: AnimationOptions = AnimationOptions.getDefault(),
    val devices: List<Device>? = null,
    val interactionMetadata: InteractionMetadata? = null,
    val campaignCapping: CampaignCapping? = null,
    val isRawData: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        internal val CREATOR: Parcelable.Creator<InteractionOptions> = object : Parcelable.Creator<InteractionOptions> {
            override fun createFromParcel(parcel: Parcel): InteractionOptions {
                // Kotlin evaluates arguments left to right, which keeps these reads in step with
                // writeToParcel. For example, a feedbackTime of 5 was written as 1 then 5 and
                // reads back as 5, while null was written as a single 0 and uses up no second int.
                return InteractionOptions(
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else Conditional.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    AnimationOptions.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) Array(parcel.readInt()) {
                        // Devices were written by name, so valueOf maps each name back to its
                        // constant; a name that is not a Device constant throws
                        // IllegalArgumentException.
                        Device.valueOf(parcel.readString()!!)
                    }.toMutableList() else null,
                    if (parcel.readInt() == 0) null else InteractionMetadata.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) CampaignCapping.CREATOR.createFromParcel(parcel) else null,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<InteractionOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(time)
        dest.writeInt(if (pause) 1 else 0)
        dest.writeInt(if (closeAfter) 1 else 0)
        dest.writeInt(if (hideAnswered) 1 else 0)
        // The flag has to come first so the reader knows whether a value int follows.
        if (feedbackTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(feedbackTime)
        }
        if (conditional == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            conditional.writeToParcel(dest, flags)
        }
        dest.writeString(overrides)
        // animationOptions is never null, so it is written with no flag and read back
        // unconditionally.
        animationOptions.writeToParcel(dest, flags)
        if (devices == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count comes before the names so the reader knows how many strings to read. An
            // empty list writes 1 then 0 and reads back as an empty list, not as null.
            dest.writeInt(devices.size)
            devices.forEach { dest.writeString(it.name) }
        }
        if (interactionMetadata == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            interactionMetadata.writeToParcel(dest, flags)
        }
        if (campaignCapping == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            campaignCapping.writeToParcel(dest, flags)
        }
        // isRawData is the last value in both methods.
        dest.writeInt(if (isRawData) 1 else 0)
    }

    /**
     * The third argument is always null, and feedbackTime, conditional, devices and metadata are
     * dropped.
     */
    fun toFlexiInteractionOptions() =
            FlexiInteractionOptions(time, pause, null)
}
