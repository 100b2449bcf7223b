/*
 * Names a destination by classId plus an ordered list of segments, grows that list one segment at
 * a time, and carries both through a Parcel in a fixed order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiMappingDestination(
    val classId: String,
    val segments: List<String>,
) : Parcelable {

    /**
     * A null or empty segment returns this instance unchanged. Otherwise the copy gets a new list
     * with the segment at the end.
     */
    fun addSegment(segment: String?) = if (segment.isNullOrEmpty()) this else copy(
        classId = classId,
        segments = segments + segment
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(classId)
        out.writeStringList(segments)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiMappingDestination> {
            override fun createFromParcel(parcel: Parcel) = FlexiMappingDestination(
                classId = parcel.readString()!!,
                segments = parcel.createStringArrayList()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiMappingDestination>(size)
        }
    }
}
