/*
 * Bundles a leaderboard row list with an optional row for the current user and carries both
 * through a Parcel. The list goes first as a count followed by each row, then a 0 or 1 flag for
 * whether myself is present.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class LeaderboardPayload(
    val items: List<LeaderboardItem>,
    val myself: LeaderboardItem?,
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: for example, two rows and no myself read as 2, two
     * rows, then 0.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { LeaderboardItem.CREATOR.createFromParcel(parcel) },
        // a leading 0 marks a missing item
        if (parcel.readInt() == 0) null else LeaderboardItem.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(parcel, flags)
        }
        if (myself == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            myself.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LeaderboardPayload> {
        override fun createFromParcel(parcel: Parcel): LeaderboardPayload = LeaderboardPayload(parcel)
        override fun newArray(size: Int): Array<LeaderboardPayload?> = arrayOfNulls(size)
    }
}
