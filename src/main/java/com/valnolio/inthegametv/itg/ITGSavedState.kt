/*
 * Bundles a saved sequence state, optional channel details and a save time into a Parcelable
 * snapshot. writeToParcel and CREATOR must handle fields in the same order (sequence state,
 * channel presence flag, channel details, then time), or reading lands on the wrong bytes.
 */
package com.valnolio.inthegametv.itg

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.itg.savingState.ITGSequenceSavedState

data class ITGSavedState(
    val sequenceSavedState: ITGSequenceSavedState,
    val channelDetails: ChannelDetails?,
    val savedTime: Long,
) : Parcelable {
    /**
     * False when channelDetails is null, since a null slug never equals the non-null argument.
     */
    fun isValid(slug: String) = channelDetails?.slug == slug
    fun isValid() = channelDetails != null

    /**
     * Returns a copy with only the sequence state replaced; channel details and savedTime carry
     * over unchanged.
     */
    fun invalidateState(device: Device) = copy(
        sequenceSavedState = sequenceSavedState.invalidate(device)
    )
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        sequenceSavedState.writeToParcel(out, flags)

        // Flag 0 means no details follow, and the reader checks it before reading ChannelDetails.
        if (channelDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            channelDetails.writeToParcel(out, flags)
        }

        out.writeLong(savedTime)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ITGSavedState> {
            override fun createFromParcel(parcel: Parcel): ITGSavedState {
                return ITGSavedState(
                    sequenceSavedState = ITGSequenceSavedState.CREATOR.createFromParcel(parcel),
                    channelDetails = if (parcel.readInt() == 0) null else ChannelDetails.CREATOR.createFromParcel(parcel),
                    savedTime = parcel.readLong(),
                )
            }

            override fun newArray(size: Int): Array<ITGSavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
