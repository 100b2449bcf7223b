/*
 * Holds one sequence step: its position, id, stay time, module, a Conditional, delay and feedback
 * times, and delay and pause flags. It is made Parcelable by hand. writeToParcel writes the fields
 * in a fixed order and Creator reads them back in that same order, so the two must change
 * together. The Conditional is written inline through its own writeToParcel and read back through
 * Conditional.CREATOR.
 */
package com.valnolio.inthegametv.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.data.Conditional

@SuppressLint("ParcelCreator")
data class SequenceItem(
    val index: Int,
    val id: String,
    val timeToStay: Int,
    val module: String,
    val conditional: Conditional,
    val delayTime: Long,
    val feedbackTime: Long,
    val isDelay: Boolean,
    val isPause: Boolean,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(id)
        parcel.writeInt(timeToStay)
        parcel.writeString(module)
        conditional.writeToParcel(parcel, flags)
        parcel.writeLong(delayTime)
        parcel.writeLong(feedbackTime)
        // Booleans are stored as the ints 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isDelay) 1 else 0)
        parcel.writeInt(if (isPause) 1 else 0)

    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SequenceItem> {
        // Reads the fields in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): SequenceItem {
            return SequenceItem(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                Conditional.CREATOR.createFromParcel(parcel),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SequenceItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SequenceItem> = Creator()
    }

}
