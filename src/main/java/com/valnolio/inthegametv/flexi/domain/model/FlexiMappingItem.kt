/*
 * Pairs one mapping destination with a list of sources, and can derive an AutomaticVastMappingItem
 * from the first source. In the parcel form, the destination's fields are written inline, then a
 * source count, then each source through writeParcelable, so the concrete subclass is restored on
 * read.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVastMappingItem.Companion.asAutomaticVastMappingItem

data class FlexiMappingItem(
    val destination: FlexiMappingDestination,
    val source: List<BaseFlexiMappingSource>,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        destination.writeToParcel(out, flags)
        out.writeInt(source.size)
        source.forEach { out.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiMappingItem> {
            override fun createFromParcel(parcel: Parcel) = FlexiMappingItem(
                destination = FlexiMappingDestination.CREATOR.createFromParcel(parcel),
                source = parcel.readInt().let { size ->
                    ArrayList<BaseFlexiMappingSource>(size).apply {
                        repeat(size) {
                            add(parcel.readParcelable<BaseFlexiMappingSource>(FlexiMappingItem::class.java.classLoader))
                        }
                    }
                },
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiMappingItem>(size)
        }
    }

    /**
     * Computed once, on first access. It throws if source is empty, and is null when the first
     * source is not a FlexiMappingSource or its path chain yields null.
     */
    val autoVastItem by lazy {
        (source.first() as? FlexiMappingSource).let {
            it?.paths?.path?.asAutomaticVastMappingItem()
        }
    }
}
