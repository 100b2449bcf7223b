/*
 * Describes one leaderboard row and turns its stored point strings into display text for a chosen
 * sort type. The parcel constructor and writeToParcel use the same field order, so a change to one
 * must be matched in the other.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.data.SortingType
import com.valnolio.inthegametv.utils.PointUtils

data class LeaderboardItem(
    val id: String,
    val rankingPosition: Int,
    val userName: String,
    val thumbnail: String?,
    val totalExpoints: String?,
    val totalCoins: String?,
) : Parcelable {

    /**
     * Uses totalExpoints for SortingType.EXPOINTS and totalCoins for any other type. A null, empty
     * or non-numeric string, or a null from PointUtils.formatPoints, gives "0". For example,
     * "1500" is parsed to 1500.0 before it is formatted.
     */
    fun pointsValue(sortingType: SortingType): String {
        val source = if (sortingType == SortingType.EXPOINTS) totalExpoints else totalCoins
        if (source.isNullOrEmpty()) return "0"
        val numericValue = source.toDoubleOrNull() ?: return "0"
        return PointUtils.formatPoints(numericValue) ?: "0"
    }

    /**
     * A null in the id or userName slot throws because of !!, while thumbnail and the two point
     * strings may stay null.
     */
    constructor(
        parcel: Parcel
    ) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(rankingPosition)
        parcel.writeString(userName)
        parcel.writeString(thumbnail)
        parcel.writeString(totalExpoints)
        parcel.writeString(totalCoins)
    }

    companion object CREATOR : Parcelable.Creator<LeaderboardItem> {
        override fun createFromParcel(parcel: Parcel): LeaderboardItem {
            return LeaderboardItem(parcel)
        }

        override fun newArray(size: Int): Array<LeaderboardItem?> {
            return arrayOfNulls(size)
        }
    }
}
