/*
 * Holds one condition of a Conditional. Gson fills it through the SerializedName keys, and it
 * moves between Android components as a Parcelable, so the creator and writeToParcel must use the
 * same field order.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Condition(
    @SerializedName("answer")
    val answer: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("module")
    val module: String,
    @SerializedName("name")
    val name: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Condition> {

        override fun createFromParcel(parcel: Parcel): Condition {
            // Reads answer, id, module and name in the order writeToParcel wrote them; each !!
            // throws if the parcel holds a null string there.
            return Condition(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Condition?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answer)
        parcel.writeString(id)
        parcel.writeString(module)
        parcel.writeString(name)
    }
}
