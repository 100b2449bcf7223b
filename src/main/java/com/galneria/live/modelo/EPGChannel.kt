package com.galneria.live.modelo

import android.os.Parcel
import android.os.Parcelable

/** A channel of the program guide, as the guide's list carries it; nothing reads its fields, so it has none. */
class EPGChannel() : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EPGChannel> {
        override fun createFromParcel(parcel: Parcel): EPGChannel = EPGChannel()

        override fun newArray(size: Int): Array<EPGChannel?> = arrayOfNulls(size)
    }
}
