/*
 * Describes a video area as percentage strings for position and size and turns them into pixel
 * values. initializeModel substitutes variables, and invalidateModel replaces the whole rect with
 * 0%, 0%, 100%, 100% when any string is not a valid percentage. invalidateActualSizes then fills
 * the mutable pixel fields from a container size, and processAspectRatio shrinks one side to fit a
 * ratio. Only classId and the four strings go through a Parcel, so pixel fields come back as 0.0.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.Logger
import kotlin.math.min
import kotlin.math.roundToInt
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

/**
 * The four pixel fields default to 0.0 and are written only by invalidateActualSizes and
 * processAspectRatio.
 */
data class FlexiVideoRect(
    override val classId: String?,
    val x: String?,
    val y: String?,
    val width: String?,
    val height: String?,
    var xMarginPixels: Double = 0.0,
    var yMarginPixels: Double = 0.0,
    var widthPixels: Double = 0.0,
    var heightPixels: Double = 0.0,
) : BaseFlexiP(), IFlexi<FlexiVideoRect>, Parcelable {
    companion object {
        private const val X_DEFAULT = "0%"
        private const val Y_DEFAULT = "0%"
        private const val WIDTH_DEFAULT  = "100%"
        private const val HEIGHT_DEFAULT = "100%"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiVideoRect> {
            override fun createFromParcel(parcel: Parcel): FlexiVideoRect {
                return FlexiVideoRect(parcel)
            }

            override fun newArray(size: Int): Array<FlexiVideoRect?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each read returns a new instance, so callers can change its pixel fields without
         * affecting other readers.
         */
        @get:JvmName("DEFAULT") val DEFAULT: FlexiVideoRect get() = getDEFAULT()

        fun getDEFAULT(): FlexiVideoRect {
            return FlexiVideoRect(
                classId = null,
                x = X_DEFAULT,
                y = Y_DEFAULT,
                width = WIDTH_DEFAULT,
                height = HEIGHT_DEFAULT,
            )
        }
    }

    constructor(parcel: Parcel) : this(
        classId = parcel.readString(),
        x = parcel.readString(),
        y = parcel.readString(),
        width = parcel.readString(),
        height = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        parcel.writeString(x)
        parcel.writeString(y)
        parcel.writeString(width)
        parcel.writeString(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns a copy with each string passed through processVars using vars; the pixel fields are
     * carried over as they are.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiVideoRect {
        return this.copy(
            classId = VarsUtils.processVars(classId, vars),
            x = VarsUtils.processVars(x, vars),
            y = VarsUtils.processVars(y, vars),
            width = VarsUtils.processVars(width, vars),
            height = VarsUtils.processVars(height, vars)
        )
    }

    /**
     * One failing value discards all four, so valid values are never kept one by one; the result
     * always has non-null strings, which invalidateActualSizes needs.
     */
    override fun invalidateModel(defaultModel: FlexiVideoRect?): FlexiVideoRect {
        if (validatePercentValue(x) && validatePercentValue(y)
            && validatePercentValue(width) && validatePercentValue(height)
        ) {
            return this.copy()
        }
        return getDEFAULT()
    }

    /**
     * Uses the non-null assertion on all four strings, so calling it before the strings are
     * non-null throws.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        Logger.d(javaClass.simpleName, "invalidateActualSizes this=$this containerWidth=$containerWidth containerHeight=$containerHeight screenWidth=$screenWidth")
        // A portrait container size, when given, replaces the regular container size on that axis.
        val actualContainerWidth = portraitContainerWidth ?: containerWidth
        val actualContainerHeight = portraitContainerHeight ?: containerHeight
        // Example: x = "10%" with a container width of 1920 gives 10 * 1920 / 100 = 192 pixels;
        // text that does not parse counts as 0.
        xMarginPixels = IFlexi.asPercentage(x!!) * actualContainerWidth / 100
        yMarginPixels = IFlexi.asPercentage(y!!) * actualContainerHeight / 100
        widthPixels = IFlexi.asPercentage(width!!) * actualContainerWidth / 100
        heightPixels = IFlexi.asPercentage(height!!) * actualContainerHeight / 100
    }

    // Calculate the shortest side (which relies on the actual pixel values)
    fun getMinSideLength(): Int  = min(widthPixels, heightPixels).roundToInt()

    // Adjust the dimensions based on the desired aspect ratio
    fun processAspectRatio(desiredAspectRatio: Float) {
        val actualRatio = widthPixels.toFloat() / heightPixels

        // Example with a 1000 x 1000 area (ratio 1.0): a desired ratio of 1.5 sets height to 1000
        // / 1.5 ≈ 666.7, while 0.5 sets width to 1000 * 0.5 = 500.
        if ((desiredAspectRatio / actualRatio - 1) > 0) {
            // If the actual view is taller than the desired aspect ratio, adjust the height
            heightPixels = widthPixels / desiredAspectRatio
        } else {
            // If the actual view is wider than the desired aspect ratio, adjust the width
            widthPixels = heightPixels * desiredAspectRatio
        }
    }

    /**
     * Passes only strings that contain "%" and whose rest parses to a number from 0 to 100
     * inclusive; unparseable text becomes -1 and fails, so "50%" passes while "150%" and "50"
     * fail.
     */
    private fun validatePercentValue(value: String?): Boolean {
        return value?.contains("%") == true
                && value.replace("%","").toFloatOrNull().let { it ?: -1f } in 0f..100f
    }

    override fun toString(): String {
        return "FlexiVideoRect(x=$x, y=$y, width=$width, height=$height, xMarginPixels=$xMarginPixels, yMarginPixels=$yMarginPixels, widthPixels=$widthPixels, heightPixels=$heightPixels)"
    }
}
