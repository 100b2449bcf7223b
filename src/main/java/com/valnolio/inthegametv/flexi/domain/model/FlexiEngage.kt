/*
 * Holds optional coins and expoints amounts and makes them Parcelable. Each value is preceded by a
 * presence flag, so a null survives the round trip instead of being read back as a number.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiEngage(
    val coins: Double?,
    val expoints: Double?
) : Parcelable {

    /**
     * The layout is a flag, then the double only if the flag is 1, for coins and then expoints.
     * For example, coins 5.0 with expoints null writes 1, 5.0, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (coins == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(coins)
        }
        if (expoints == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(expoints)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiEngage> {
            override fun createFromParcel(parcel: Parcel) = FlexiEngage(
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiEngage>(size)
        }
    }
}
