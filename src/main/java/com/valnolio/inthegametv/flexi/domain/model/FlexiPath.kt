/*
 * Wraps one path string and makes it Parcelable by writing and reading just that string.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiPath(
    val path: String
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FlexiPath> = object : Parcelable.Creator<FlexiPath> {
            // The !! relies on writeToParcel, which always writes the non-null path at this
            // position.
            override fun createFromParcel(source: Parcel) = FlexiPath(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<FlexiPath?>(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }
}
