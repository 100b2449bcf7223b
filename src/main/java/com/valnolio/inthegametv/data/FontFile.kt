/*
 * Pairs a font style label with an optional file path, parcelled as two strings, and offers path
 * forms that are never null.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable

data class FontFile(val style: String, val path: String?) : Parcelable {

    val pathNotNull get() = path ?: ""

    /**
     * Replaces slashes with '#', so "fonts/a.ttf" becomes "fonts#a.ttf". A null path gives an
     * empty string.
     */
    val pathToSave get() = path?.replace("/", "#") ?: ""

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(style)
        dest.writeString(path)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FontFile> = object : Parcelable.Creator<FontFile> {
            // Style must be non-null in the parcel, because !! throws otherwise. Path may be null.
            override fun createFromParcel(source: Parcel) = FontFile(
                source.readString()!!,
                source.readString()
            )
            override fun newArray(size: Int): Array<FontFile?> = arrayOfNulls(size)
        }
    }
}
