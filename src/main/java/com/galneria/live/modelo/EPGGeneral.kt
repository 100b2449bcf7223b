/*
 * Wraps an EPG channel list so it can be passed between Android components as a Parcelable.
 */
package com.galneria.live.modelo

import android.os.Parcel
import android.os.Parcelable

class EPGGeneral() : Parcelable {

    var channelsList : List<EPGChannel>? = null

    constructor(parcel: Parcel) : this() {
        // EPGChannel here is its companion object, which must act as EPGChannel's
        // Parcelable.Creator. A null list written by writeTypedList reads back as null.
        channelsList = parcel.createTypedArrayList(EPGChannel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(channelsList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EPGGeneral> {
        override fun createFromParcel(parcel: Parcel): EPGGeneral {
            return EPGGeneral(parcel)
        }

        override fun newArray(size: Int): Array<EPGGeneral?> {
            return arrayOfNulls(size)
        }
    }
}
