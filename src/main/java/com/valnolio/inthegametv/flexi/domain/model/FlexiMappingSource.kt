/*
 * Wraps a single FlexiPath as a mapping source. It is parcelled by writing the path's own fields
 * inline with no marker, and CREATOR reads them straight back through FlexiPath.CREATOR.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiMappingSource(
    val paths: FlexiPath
) : BaseFlexiMappingSource(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        paths.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiMappingSource> {
            override fun createFromParcel(parcel: Parcel) = FlexiMappingSource(
                paths = FlexiPath.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiMappingSource>(size)
        }
    }
}
