package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVarsAsNonNull

data class FlexiData(
    val sourceUrl: String,
    val sourceType: String,
    val mapping: List<FlexiMappingItem>,
    val path: BaseFlexiMappingSource?,
) : IFlexi<FlexiData>, Parcelable {
    /**
     * The enum name is matched ignoring case; an unknown or empty sourceType falls back to XML
     * instead of throwing.
     */
    val sourceTypeAsEnum: FlexiSourceType
        get() = FlexiSourceType.values().find { it.name.equals(sourceType, ignoreCase = true) }
            ?: FlexiSourceType.XML

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        // nothing to do here
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing the order on either
     * side misreads every later field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        mutableListOf<FlexiMappingItem>().apply {
            repeat(parcel.readInt()) {
                add(FlexiMappingItem.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readParcelable(FlexiData::class.java.classLoader),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceUrl)
        parcel.writeString(sourceType)
        // The count goes first so the reader knows how many items follow; each item is written
        // inline and read back with FlexiMappingItem.createFromParcel.
        parcel.writeInt(mapping.size)
        mapping.forEach { it.writeToParcel(parcel, flags) }
        // path may be null; readParcelable then gives null back.
        parcel.writeParcelable(path, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun invalidateModel(defaultModel: FlexiData?): FlexiData {
        // nothing to do here. FlexiData does not contain any child models it is only holding
        // the source and the mapping
        return this
    }

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        return emptyList()
    }

    /**
     * Returns a new copy; this instance keeps its placeholders unreplaced.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiData {
        // Only variable replacement. mapping is not to be touched
        return copy(
            sourceUrl = VarsUtils.processVarsAsNonNull(sourceUrl, vars, true),
            sourceType = VarsUtils.processVarsAsNonNull(sourceType, vars, true)
        )
    }

    override fun applyMapping(destination: FlexiMappingDestination, value: String, node: IFlexiP?) {
        // nothing to do here. FlexiData does not contain any child models it is only holding
        // the source and the mapping
    }

    override fun applyMappingList(
        destination: FlexiMappingDestination,
        values: List<String>,
        node: IFlexiP?
    ) {
        // nothing to do here. FlexiData does not contain any child models it is only holding
        // the source and the mapping
    }

    companion object CREATOR : Parcelable.Creator<FlexiData> {
        override fun createFromParcel(parcel: Parcel): FlexiData {
            return FlexiData(parcel)
        }

        override fun newArray(size: Int): Array<FlexiData?> {
            return arrayOfNulls(size)
        }
    }
}
