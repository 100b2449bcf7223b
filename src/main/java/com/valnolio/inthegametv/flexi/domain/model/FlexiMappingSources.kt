/*
 * Wraps a list of FlexiPath values as one mapping source, parcelled as a count followed by each
 * path's own fields.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiMappingSources(
    val paths: List<FlexiPath>
) : BaseFlexiMappingSource(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count must come first, since CREATOR reads it to know how many paths follow. Paths
        // are then read back in list order.
        out.writeInt(paths.size)
        paths.forEach { it.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiMappingSources> {
            override fun createFromParcel(parcel: Parcel) = FlexiMappingSources(
                paths = parcel.readInt().let { size ->
                    ArrayList<FlexiPath>(size).apply {
                        repeat(size) {
                            add(FlexiPath.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiMappingSources>(size)
        }
    }
}
