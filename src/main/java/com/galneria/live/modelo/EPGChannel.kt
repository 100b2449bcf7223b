package com.galneria.live.modelo

import android.os.Parcel
import android.os.Parcelable

/** A channel of the program guide: its name, logo and its programs, one list a day. */
class EPGChannel() : Parcelable {

    var name: String? = null
    var image: String? = null
    var days: List<ProgramsList>? = null

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        image = parcel.readString()
        days = parcel.createTypedArrayList(ProgramsList.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeTypedList(days)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EPGChannel> {
        override fun createFromParcel(parcel: Parcel): EPGChannel = EPGChannel(parcel)

        override fun newArray(size: Int): Array<EPGChannel?> = arrayOfNulls(size)
    }
}
