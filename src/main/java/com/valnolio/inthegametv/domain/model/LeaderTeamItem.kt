/*
 * Holds a team's name and numeric stat and carries them through an Android Parcel; the parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class LeaderTeamItem(
    val name: String,
    val stat: Long
) : Parcelable {
    /**
     * Only a stat of zero counts as empty, so a team whose real score is 0 also reports empty.
     */
    fun isEmpty(): Boolean = stat == 0L
    /**
     * The !! throws if the parcel holds null for the name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeLong(stat)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeaderTeamItem> {

        override fun createFromParcel(source: Parcel): LeaderTeamItem {
            return LeaderTeamItem(source)
        }

        override fun newArray(size: Int): Array<LeaderTeamItem?> {
            return arrayOfNulls(size)
        }
    }

}
