/*
 * Describes a border as colour, opacity and radius strings, and turns them into values the
 * renderer can use: a packed colour with opacity applied, a yes/no visibility flag and a corner
 * radius in pixels. The designer path runs initializeModel first, which substitutes template
 * variables into every field. Then invalidateModel replaces each field that fails its own check
 * with a fixed default. The derived getters re-parse the strings on every access.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.adjustAlpha
import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.parcelize.Parcelize
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

/**
 * Model data class for application of a border on Flexi project
 */
@Parcelize
data class FlexiBorder(
    override val classId: String?,
    val color: String?,
    val opacity: String?,
    val radius: String?
) : BaseFlexiP(), Parcelable, IFlexiDesign<FlexiBorder> {

    companion object {
        /**
         * A getter, so every access builds a new instance; opacity "0" means hasBorder is false
         * for it.
         */
        val DEFAULT: FlexiBorder
            get() = FlexiBorder(null, COLOR_DEFAULT, OPACITY_DEFAULT, RADIUS_DEFAULT)

        fun createRounded(colorHex: String): FlexiBorder {
            return FlexiBorder(null, colorHex, "1", "100%")
        }

        /**
         * Opacity "0" makes hasBorder false, so only the radius takes effect.
         */
        fun createRounded(): FlexiBorder {
            return FlexiBorder(null, "", "0", "100%")
        }

        private const val COLOR_DEFAULT = "#000000"
        private const val OPACITY_DEFAULT = "0"
        private const val RADIUS_DEFAULT = "0%"
    }

    val hasBorder: Boolean
        get() {
            // Both parts are needed: a parseable colour with opacity "0" still draws nothing.
            return (color.parseHexColorSafely() != null) && opacityAsFloat > 0
        }

    /**
     * Null or non-numeric opacity is read as 0, which hides the border.
     */
    val opacityAsFloat: Float
        get() = opacity?.toFloatOrNull() ?: 0F

    val argbColor: Int
        get() {
            val baseColor = color.parseHexColorSafely() ?: 0
            return baseColor.adjustAlpha(opacityAsFloat)
        }

    val rgbColor: Int
        get() {
            return color.parseHexColorSafely() ?: 0
        }

    /**
     * The percentage is of half the shorter side, so "100%" gives a full pill or circle; for
     * example "50%" with minSideLength 200 gives 200 / 2 * 50 / 100 = 50.
     */
    fun getBorderRadius(minSideLength: Int): Float {
        return radius?.replace("%", "")?.toFloatOrNull()?.let {
            minSideLength / 2F * it / 100F
        } ?: 0F
    }

    //region Designer
    override fun initializeModel(vars: Map<String, Any?>): FlexiBorder = copy(
        classId = VarsUtils.processVars(classId, vars),
        color = VarsUtils.processVars(color, vars),
        opacity = VarsUtils.processVars(opacity, vars),
        radius = VarsUtils.processVars(radius, vars)
    )

    /**
     * Each field is checked on its own and only invalid ones are reset, so "#FF0000" with opacity
     * "1.5" keeps its colour and gets opacity "0".
     */
    override fun invalidateModel(defaultModel: FlexiBorder?): FlexiBorder = FlexiBorder(
        classId,
        if (color.validateColorValue()) color else COLOR_DEFAULT,
        if (opacity.validateOpacityValue()) opacity else OPACITY_DEFAULT,
        if (radius.validateRadiusValue()) radius else RADIUS_DEFAULT
    )

    @Suppress("SameParameterValue")
    private fun String?.validateColorValue(): Boolean = this?.parseHexColorSafely() != null

    @Suppress("SameParameterValue")
    private fun String?.validateOpacityValue(): Boolean {
        // The non-safe let lets a null string reach the check and return false; the range 0 to 1
        // is inclusive.
        return this?.toFloatOrNull().let {
            (it != null) && (it in 0F..1F)
        }
    }

    @Suppress("SameParameterValue")
    private fun String?.validateRadiusValue(): Boolean {
        // The "%" is stripped, so "40" and "40%" are both accepted within 0 to 100.
        return this?.replace("%", "")?.toFloatOrNull().let {
            (it != null) && (it in 0F..100F)
        }
    }

    override fun invalidateActualSizes(screenWidth: Double) {}
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?,
    ) {

    }
    //endregion
}
