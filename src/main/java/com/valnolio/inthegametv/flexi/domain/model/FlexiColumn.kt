/*
 * Models one horizontal column of a Flexi element, holding a width string and an optional nested
 * element that most calls recurse into. The designer path substitutes variables, validates the
 * nested element, fixes the width with invalidateWidth and then converts it to pixels in
 * invalidateActualSizes. Pixel sizes flow down the tree, since this column's computed width
 * becomes the container width of its element.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.math.floor
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

/**
 * Model data class for items which represents the horizontal columns
 * inside of an element of Flexi project
 */
@Parcelize
data class FlexiColumn(
    override val classId: String?,
    val width: String?,
    val element: FlexiElement?
) : BaseFlexiP(), IFlexi<FlexiColumn>, Parcelable {

    /**
     * Not written to the parcel, so it is 0.0 after unparcelling until invalidateActualSizes runs
     * again.
     */
    @IgnoredOnParcel
    var widthPixels: Double = 0.0

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        return concatenate(
            super.findNodesByClassId(classId),
            element?.findNodesByClassId(classId)
        )
    }

    override fun indexElements(lastIndex: Int): Int {
        // A column without an element consumes no index and returns lastIndex unchanged.
        return element?.indexElements(lastIndex) ?: lastIndex
    }

    //region Designer
    override fun initializeModel(vars: Map<String, Any?>): FlexiColumn {
        val classId = VarsUtils.processVars(classId, vars)
        val width = VarsUtils.processVars(width, vars)
        return this.copy(
            classId = classId,
            width = width,
            element = element?.initializeModel(vars)
        )
    }

    /**
     * Returns null when there is no element or the element is rejected, so the caller can drop the
     * whole column.
     */
    override fun invalidateModel(defaultModel: FlexiColumn?): FlexiColumn? {
        return element?.invalidateModel(null)?.let {
            copy(element = it)
        }
    }

    fun invalidateWidth(
        columns: Int,
        forceAutoSize: Boolean
    ): FlexiColumn {
        // A null or out-of-range width gets an equal share, floored, for example 3 columns give
        // 33.33, floored to "33.0%".
        val widthValue = if (forceAutoSize || !width.validateHeightValue()) {
            ((100F / columns.toFloat())
                .let { floor(it) } // Round down
                .toFloat()).toString() + "%"
        } else width

        return copy(width = widthValue)
    }


    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?,
    ) {
        val containerWidth = portraitContainerWidth ?: containerWidth
        // The width must be non-null here; invalidateWidth guarantees that, so it has to run
        // first. For example, "25%" of an 800 container gives 200.
        widthPixels = (IFlexi.asPercentage(width!!).times(containerWidth))
            .div(100.0)
        // Portrait sizes are passed as null, so the nested element sizes against this column's own
        // pixel width.
        element?.invalidateActualSizes(
            containerWidth = widthPixels,
            containerHeight = containerHeight,
            screenWidth = screenWidth,
            screenHeight = screenHeight,
            portraitContainerWidth = null,
            portraitContainerHeight = null
        )
    }

    @Suppress("SameParameterValue")
    private fun String?.validateHeightValue(): Boolean {
        return this?.replace("%", "")?.toFloatOrNull().let {
            (it != null) && (it in 0F..100F)
        }
    }
    //endregion
}
