/*
 * Holds one interaction's id, type, options, retry flag and timestamp, and carries them across a
 * Parcel. writeToParcel and CREATOR must use the same field order: id, type, options, retry as an
 * int, then timestamp.
 */
package com.valnolio.inthegametv.itg

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.InteractionOptions

data class InteractionSetup(
    var id: String,
    var type: String,
    var options: InteractionOptions,
    var isRetry: Boolean = false,
    val timestamp: Long
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type)
        options.writeToParcel(out, flags)
        // True is stored as 1 and false as 0; CREATOR treats any nonzero int as true.
        out.writeInt(if (isRetry) 1 else 0)
        out.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InteractionSetup> {
            override fun createFromParcel(parcel: Parcel): InteractionSetup {
                // The readString() results are forced non-null with !!, so a parcel holding a null
                // id or type throws NullPointerException here.
                return InteractionSetup(
                    id = parcel.readString()!!,
                    type = parcel.readString()!!,
                    options = InteractionOptions.CREATOR.createFromParcel(parcel),
                    isRetry = parcel.readInt() != 0,
                    timestamp = parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<InteractionSetup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
