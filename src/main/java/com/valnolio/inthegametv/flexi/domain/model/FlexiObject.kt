/*
 * Holds one flexi object, made of an optional background, border, rect and animations plus a list
 * of rows, and runs each tree-wide pass by recursing into those parts and its rows.
 * initializeModel substitutes variables and fills in defaults for missing parts. invalidateModel
 * cleans the rows and checks their summed heights. invalidateActualSizes converts the rect to
 * pixels before sizing the rows inside it. The Parcelable code writes and reads the fields in one
 * fixed order, so the constructor and writeToParcel must change together.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import kotlinx.parcelize.parcelableCreator

data class FlexiObject(
    override val classId: String?,
    val background: FlexiObjectBackground?,
    val border: FlexiBorder?,
    val rect: FlexiVideoRect?,
    val animations: FlexiObjectAnimations?,
    val rows: List<FlexiRow>
) : BaseFlexiP(), IFlexi<FlexiObject>, Parcelable {
    /**
     * Threads a running index through the rows in list order: each row receives the index left by
     * the previous row and returns the next one, and the last value is returned.
     */
    override fun indexElements(lastIndex: Int): Int {
        var index = lastIndex
        rows.forEach {
            index = it.indexElements(index)
        }
        return index
    }

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        // Combines this node's own matches with those found in animations and in every row.
        return concatenate(
            super.findNodesByClassId(classId),
            animations?.findNodesByClassId(classId),
            rows.flatMap {
                it.findNodesByClassId(classId)
            }
        )
    }

    override fun initializeModel(vars: Map<String, Any?>): FlexiObject {
        // Missing background, border, rect or animations become their DEFAULT values, and rows
        // whose initialization yields null are dropped.
        return copy(
            classId = VarsUtils.processVars(classId, vars),
            background = background?.initializeModel(vars) ?: FlexiObjectBackground.DEFAULT,
            border = border?.initializeModel(vars) ?: FlexiBorder.DEFAULT,
            rect = rect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT,
            animations = animations?.initializeModel(vars) ?: FlexiObjectAnimations.DEFAULT,
            rows = rows.mapNotNull {
                it.initializeModel(vars)
            }
        )
    }

    override fun invalidateModel(defaultModel: FlexiObject?): FlexiObject? {
        val newRows = rows.mapNotNull {
            it.invalidateModel()
        }
        // Row heights are percentages; unparsable or missing heights count as 0
        val sum = newRows.sumByDouble {
            it.height?.replace("%", "")?.toDoubleOrNull() ?: 0.0
        }
        // For example, heights "60%", "50%" and "abc" sum to 110.0, so the flag is true and each
        // row is told there are three rows and that the total overflows.
        val hasHeightWithWrongSum = sum > 100.0
        val fixedRows = newRows.map {
            it.invalidateHeight(newRows.size, hasHeightWithWrongSum)
        }

        // An object left with no rows is discarded by returning null rather than a copy.
        return if (fixedRows.isEmpty()) {
            null
        } else {
            copy(
                classId = classId,
                background = background?.invalidateModel() ?: FlexiObjectBackground.DEFAULT,
                border = border?.invalidateModel() ?: FlexiBorder.DEFAULT,
                rect = rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT,
                animations = animations?.invalidateModel() ?: FlexiObjectAnimations.DEFAULT,
                rows = fixedRows
            )
        }
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        // The rect is sized first because the rows are then laid out against its pixel width and
        // height, with the screen size passed through and no portrait sizes. rect must be non-null
        // here, as both model passes leave it after substituting a default.
        rect?.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )
        rows.forEach {
            it.invalidateActualSizes(
                rect!!.widthPixels,
                rect.heightPixels,
                screenWidth,
                screenHeight,
                null,
                null
            )
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Each nullable part is preceded
     * by an int that is 0 when the part is absent, and the rows are preceded by their count.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let {
            FlexiObjectBackground.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().takeIf { it != 0 }?.let {
            parcelableCreator<FlexiBorder>().createFromParcel(parcel)
        },
        parcel.readInt().takeIf { it != 0 }?.let {
            FlexiVideoRect.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().takeIf { it != 0 }?.let {
            FlexiObjectAnimations.CREATOR.createFromParcel(parcel)
        },
        List(parcel.readInt()) {
            parcelableCreator<FlexiRow>().createFromParcel(parcel)
        }
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        background?.let {
            // A 1 marks a present part so that the constructor knows to read it back.
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        border?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        rect?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        animations?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        // The count is written before the rows so that the reader knows how many rows to create.
        parcel.writeInt(rows.size)
        rows.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<FlexiObject> {
        override fun createFromParcel(parcel: Parcel): FlexiObject {
            return FlexiObject(parcel)
        }

        override fun newArray(size: Int): Array<FlexiObject?> {
            return arrayOfNulls(size)
        }
    }
}
