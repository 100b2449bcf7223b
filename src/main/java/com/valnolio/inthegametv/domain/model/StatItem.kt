/*
 * Pairs a stat name with an integer value and makes the pair Parcelable by hand. writeToParcel
 * writes the name and then the value, and Creator reads them back in that same order.
 */
package com.valnolio.inthegametv.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class StatItem(val statName: String, val statValue: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statName)
        parcel.writeInt(statValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<StatItem> {
        override fun createFromParcel(parcel: Parcel): StatItem {
            return StatItem(
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<StatItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatItem> = Creator()
    }

}
