/*
 * Parcelled field by field, key then value, and the parcel constructor must read in the same order
 * that writeToParcel writes. The CREATOR companion lets Android rebuild it, and either field may
 * be null.
 */
package com.galneria.live.ads.modelo

import android.os.Parcel
import android.os.Parcelable

/** A custom targeting label of a section's ads: key and value. */
class CustomLabel() : Parcelable {

    var key: String? = null
    var value: String? = null

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        value = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "CustomLabel(key=$key, value=$value)"

    companion object CREATOR : Parcelable.Creator<CustomLabel> {
        override fun createFromParcel(parcel: Parcel): CustomLabel = CustomLabel(parcel)

        override fun newArray(size: Int): Array<CustomLabel?> = arrayOfNulls(size)
    }
}
