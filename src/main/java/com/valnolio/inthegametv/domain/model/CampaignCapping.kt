/*
 * Parcelable pair of a play limit and its period, so a capping rule can travel through Android
 * Parcels; CREATOR rebuilds it through the private constructor.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class CampaignCapping(
    val perPeriodCount: Int, // the number of times campaign can play in a  period
    val times: Long // period
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(perPeriodCount)
        parcel.writeLong(times)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CampaignCapping> {
        override fun createFromParcel(parcel: Parcel): CampaignCapping {
            return CampaignCapping(parcel)
        }

        override fun newArray(size: Int): Array<CampaignCapping?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the Int before the Long, mirroring writeToParcel; changing the order on either side
     * alone would corrupt both fields.
     */
    private constructor(parcel: Parcel) :this(parcel.readInt(),parcel.readLong())
}
