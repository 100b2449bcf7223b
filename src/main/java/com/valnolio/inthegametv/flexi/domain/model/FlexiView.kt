/*
 * Carries two optional numbers, coins and expoints, through a Parcel. Each value is written as a
 * presence flag, 1 or 0, followed by the double only when it is present. The constructor reads the
 * flag first and reads a double only when the flag is nonzero, so a null comes back as null rather
 * than 0.0.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiView(
    val coins: Double?,
    val expoints: Double?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiView> {
            override fun createFromParcel(parcel: Parcel): FlexiView {
                return FlexiView(parcel)
            }

            override fun newArray(size: Int): Array<FlexiView?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
        coins = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        expoints= parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        coins?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?:parcel.writeInt(0)
        expoints?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?:parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
