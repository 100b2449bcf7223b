/*
 * Models the mobile variant of a flexi layout as an optional portrait subtree and hands each
 * lifecycle step to that subtree. Initialization and invalidation return copies whose portrait is
 * replaced by its processed form, or by the portrait default when absent. Size updates and
 * class-id lookups are forwarded to the portrait. Parceling writes the class id and then a
 * presence flag ahead of the portrait, and CREATOR reads them back in that same order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiMobile(
    override val classId: String?,
    val portrait: FlexiPortrait?,
) : BaseFlexiP(), IFlexi<FlexiMobile>, Parcelable {

    /**
     * A null portrait is replaced by FlexiPortrait.DEFAULT rather than kept null.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiMobile = copy(
        portrait = portrait?.initializeModel(vars) ?: FlexiPortrait.DEFAULT
    )

    /**
     * defaultModel is not consulted; the portrait's own invalidation is used, with the same
     * default fallback.
     */
    override fun invalidateModel(defaultModel: FlexiMobile?): FlexiMobile {
        return copy(portrait = portrait?.invalidateModel() ?: FlexiPortrait.DEFAULT)
    }

    override fun invalidateActualSizes(
        containerWidth: Double, containerHeight: Double, screenWidth: Double, screenHeight: Double,
        portraitContainerWidth: Double?, portraitContainerHeight: Double?
    ) {
        // With a null portrait the call does nothing.
        portrait?.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )
    }

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        // Merges the base class's matches with the portrait's; concatenate receives null when
        // there is no portrait.
        return concatenate(super.findNodesByClassId(classId), portrait?.findNodesByClassId(classId))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiMobile> = object : Parcelable.Creator<FlexiMobile> {
            override fun createFromParcel(parcel: Parcel): FlexiMobile {
                return FlexiMobile(
                    parcel.readString(),
                    parcel.readInt().let { if (it == 0) null else FlexiPortrait.CREATOR.createFromParcel(parcel) }
                )
            }

            override fun newArray(size: Int): Array<FlexiMobile?> {
                return arrayOfNulls(size)
            }
        }

        // A fresh instance on every access
        val DEFAULT: FlexiMobile
            get() = FlexiMobile(null, FlexiPortrait.DEFAULT)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of class id, then flag, then portrait must mirror createFromParcel, or reading
     * would misalign.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        // Presence flag for the nullable portrait
        if (portrait == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            portrait.writeToParcel(parcel, flags)
        }
    }
}
