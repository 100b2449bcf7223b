/*
 * A parcelable model node that holds an optional FlexiVideoRect and passes the model lifecycle
 * calls on to it. initializeModel and invalidateModel return copies whose rect is never null,
 * because a missing rect falls back to FlexiVideoRect.DEFAULT. invalidateActualSizes changes the
 * rect in place and returns nothing. The parcel layout is the classId string, then an int presence
 * flag, then the rect's own fields only when that flag is 1.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiVertical(
    override val classId: String?,
    var rect: FlexiVideoRect?
) : BaseFlexiP(), IFlexi<FlexiVertical>, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiVertical> = Creator()

        /**
         * DEFAULT is a getter, so every access builds a new instance, and changing the var rect on
         * one result does not affect the others.
         */
        val DEFAULT: FlexiVertical
            get() = FlexiVertical(
                classId = null,
                rect = FlexiVideoRect.DEFAULT
            )
    }

    class Creator : Parcelable.Creator<FlexiVertical> {
        override fun createFromParcel(parcel: Parcel): FlexiVertical {
            return FlexiVertical(
                classId = parcel.readString(),
                rect = if (parcel.readInt() == 0) null else FlexiVideoRect.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FlexiVertical?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(classId)
        // Writing the flag first tells createFromParcel whether rect fields follow, so the two
        // methods must keep this order.
        if (rect == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            rect?.writeToParcel(dest, flags)
        }
    }

    override fun invalidateModel(defaultModel: FlexiVertical?): FlexiVertical {
        // defaultModel is not used here, and a null rect is replaced by FlexiVideoRect.DEFAULT.
        return copy(
            rect = rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT
        )
    }

    override fun initializeModel(vars: Map<String, Any?>): FlexiVertical {
        return copy(
            rect = rect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT
        )
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        // The sizes are applied to the existing rect in place, so nothing happens when rect is
        // null.
        rect?.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )
    }

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        // The qualified super call picks BaseFlexiP's implementation explicitly, and its matches
        // are then combined with any matches from rect.
        val nodesByClassId = super<BaseFlexiP>.findNodesByClassId(classId)
        return concatenate(nodesByClassId, rect?.findNodesByClassId(classId))
    }
}
