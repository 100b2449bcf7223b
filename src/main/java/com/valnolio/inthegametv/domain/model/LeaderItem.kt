/*
 * Pairs a named statistic with its home and away team values and makes the pair Parcelable.
 * writeToParcel writes paramName and then lets each team write itself, and CREATOR reads
 * paramName, then home, then away in that same order. isEmpty is true only when both teams report
 * empty.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

 internal data class LeaderItem(
     val paramName: String,
     val homeTeam: LeaderTeamItem,
     val awayTeam: LeaderTeamItem
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LeaderItem> = object : Parcelable.Creator<LeaderItem> {
            override fun createFromParcel(parcel: Parcel): LeaderItem {
                // paramName is non-null, so the !! throws NullPointerException if a null string is
                // read.
                return LeaderItem(
                    parcel.readString()!!,
                    LeaderTeamItem.CREATOR.createFromParcel(parcel),
                    LeaderTeamItem.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<LeaderItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun isEmpty(): Boolean = homeTeam.isEmpty() && awayTeam.isEmpty()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paramName)
        homeTeam.writeToParcel(dest, flags)
        awayTeam.writeToParcel(dest, flags)
    }
}
