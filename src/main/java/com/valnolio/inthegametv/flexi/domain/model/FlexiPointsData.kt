/*
 * Holds optional engage and view points and moves them through a Parcel. Each one is written as an
 * int presence flag, 0 for absent and 1 for present. When present, the flag is followed by that
 * object's own parcel data.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Data model that represents the points for "Engage" and "View".
 *
 * @param engage The engage points, if any.
 * @param view The view points, if any.
 */
data class FlexiPointsData(
    val engage: FlexiEngage?,
    val view: FlexiView?
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FlexiPointsData> = object : Parcelable.Creator<FlexiPointsData> {
            // Reads must follow the write order exactly: the engage flag and its data first, then
            // the view flag and its data. Each readInt decides whether the nested creator reads
            // any bytes, so a mismatch would shift every later read.
            override fun createFromParcel(source: Parcel) = FlexiPointsData(
                    if (source.readInt() == 0) null else FlexiEngage.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else FlexiView.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int) = arrayOfNulls<FlexiPointsData?>(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing the flag before the nested data lets the reader tell null apart from a present
        // object without any sentinel value.
        if (engage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            engage.writeToParcel(dest, flags)
        }
        if (view == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            view.writeToParcel(dest, flags)
        }
    }
}
