package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The channel's "modules" settings, as the server sends them; kept whole across a saved state.
 */
class Modules() : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Modules> = object : Parcelable.Creator<Modules> {
            override fun createFromParcel(parcel: Parcel) = Modules()

            override fun newArray(size: Int): Array<Modules?> = arrayOfNulls(size)
        }
    }
}
