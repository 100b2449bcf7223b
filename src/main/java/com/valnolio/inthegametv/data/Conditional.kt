/*
 * Groups a named list of Condition entries parsed by Gson, and parcels them as a count, then each
 * condition, then the name.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Conditional(
    @SerializedName("conditions")
    val conditions: List<Condition>,
    @SerializedName("name")
    val name: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Conditional> {
        override fun createFromParcel(parcel: Parcel): Conditional {
            // The count that writeToParcel writes first says how many nested Condition records to
            // read before the name. A wrong count shifts every later read.
            val conditionsSize = parcel.readInt()
            val conditions = ArrayList<Condition>(conditionsSize)

            repeat(conditionsSize) {
                conditions += Condition.createFromParcel(parcel)
            }

            return Conditional(
                conditions,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Conditional?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order in step with createFromParcel: size, each condition through its own
        // writer, then name.
        parcel.writeInt(conditions.size)
        conditions.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(name)
    }
}
