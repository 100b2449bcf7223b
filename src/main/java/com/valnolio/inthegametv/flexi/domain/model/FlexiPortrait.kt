/*
 * Models a portrait layout with an optional class id, a CLASSIC or VERTICAL type and an optional
 * FlexiVertical, passing model setup, sizing and class-id lookup on to that vertical.
 * invalidateModel and initializeModel return copies in which a missing vertical becomes
 * FlexiVertical.DEFAULT, while invalidateActualSizes acts on the existing vertical in place.
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

public data class FlexiPortrait(
    override val classId: String?,
    val type: FlexiPortraitType,
    val vertical: FlexiVertical?
) : BaseFlexiP(), IFlexi<FlexiPortrait>, Parcelable {

    override fun invalidateModel(defaultModel: FlexiPortrait?): FlexiPortrait {
        // Type and classId carry over through copy, and a null vertical is replaced, so the
        // returned copy always has a vertical.
        return copy(vertical = vertical?.invalidateModel() ?: FlexiVertical.DEFAULT)
    }

    override fun initializeModel(vars: Map<String, Any?>): FlexiPortrait {
        return copy(vertical = vertical?.initializeModel(vars) ?: FlexiVertical.DEFAULT)
    }

    /**
     * When vertical is null, the elvis yields Unit and no sizes are computed.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) = vertical?.invalidateActualSizes(
        containerWidth,
        containerHeight,
        screenWidth,
        screenHeight,
        portraitContainerWidth,
        portraitContainerHeight
    ) ?: Unit

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        // Matches from BaseFlexiP come first, then those under the vertical; a null vertical hands
        // concatenate a null list.
        val list = super.findNodesByClassId(classId)

        return concatenate(
            list,
            this.vertical?.findNodesByClassId(classId)
        )
    }

    public companion object {
        /**
         * A getter, so each access builds a fresh instance.
         */
        public val DEFAULT: FlexiPortrait
            get() = FlexiPortrait(
                classId = null,
                type = FlexiPortraitType.CLASSIC,
                vertical = FlexiVertical.DEFAULT
            )

        @JvmField
        public val CREATOR: Parcelable.Creator<FlexiPortrait> =
            object : Parcelable.Creator<FlexiPortrait> {
                // Reads classId, the type name, the presence flag and then the vertical data when
                // the flag is nonzero, the order writeToParcel uses; valueOf throws on an unknown
                // name and !! throws on a null one.
                override fun createFromParcel(parcel: Parcel) = FlexiPortrait(
                    classId = parcel.readString(),
                    type = FlexiPortraitType.valueOf(parcel.readString()!!),
                    vertical = if (parcel.readInt() == 0) null else FlexiVertical.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int) = arrayOfNulls<FlexiPortrait>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(classId)
        out.writeString(type.name)
        // The 0/1 flag tells the reader whether vertical data follows.
        if (vertical == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            vertical.writeToParcel(out, flags)
        }
    }
}
