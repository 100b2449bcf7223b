/*
 * Parcelable sequence activity. mode resolves the activitiesToShow text on each read, and the
 * parcel round-trip writes and reads id, the mode text, the item count and each item in one fixed
 * order.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.SequenceManager

/**
 * A sequence of activities. activitiesToShow names how its items are shown, as a [SequenceManager.Mode]
 * ("all", "all_random" or "allRandom", "one", "one_random", "rotation"); anything else shows them all
 * in order.
 */
data class Sequence(
    override val id: String,
    val activitiesToShow: String,
    val items: List<SequenceItem>,
) : Parcelable, IActivity {

    override fun getActivityType(): ActivityType = ActivityType.SEQUENCE

    override fun isAnswerEditable(): Boolean = false

    /**
     * Underscores are removed from both sides and case is ignored, so "one_random" and "ONERANDOM"
     * both match a constant named ONE_RANDOM. The value is recomputed on every access.
     */
    val mode: SequenceManager.Mode
        get() = SequenceManager.Mode.values()
            .firstOrNull { it.name.replace("_", "").equals(activitiesToShow.replace("_", ""), true) }
            ?: SequenceManager.Mode.ALL

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(activitiesToShow)
        // The count goes before the items so createFromParcel knows how many SequenceItems to read
        // back.
        parcel.writeInt(items.size)
        items.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sequence> = object : Parcelable.Creator<Sequence> {
            // Reads must mirror writeToParcel's order exactly. readString()!! throws if either
            // string comes back null.
            override fun createFromParcel(parcel: Parcel) = Sequence(
                parcel.readString()!!,
                parcel.readString()!!,
                List(parcel.readInt()) { SequenceItem.CREATOR.createFromParcel(parcel) },
            )

            override fun newArray(size: Int): Array<Sequence?> = arrayOfNulls(size)
        }
    }
}
