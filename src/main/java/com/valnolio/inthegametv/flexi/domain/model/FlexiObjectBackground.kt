/*
 * Describes a flexi object's background as image, color and opacity strings plus optional video
 * frame metadata, and carries it through an Android Parcel. initializeModel substitutes vars into
 * the string fields through VarsUtils.processVars. invalidateModel then replaces a color or
 * opacity that fails validation with black and "0". frames gets default metadata at both steps
 * when it is null. writeToParcel and CREATOR must keep the same field order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.parseHexColorSafely
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

data class FlexiObjectBackground(
    override val classId: String?,
    val image: String?,
    val color: String?,
    val opacity: String?,
    val frames: FlexiVideoMetadata?,
    var lastModified: String? = null
) : BaseFlexiP(), Parcelable, IFlexiDesign<FlexiObjectBackground> {

    override fun initializeModel(vars: Map<String, Any?>): FlexiObjectBackground {
        return copy(
            classId = VarsUtils.processVars(classId, vars),
            image = VarsUtils.processVars(image, vars),
            color = VarsUtils.processVars(color, vars),
            opacity = VarsUtils.processVars(opacity, vars),
            frames = frames ?: FlexiVideoMetadata.getDEFAULT()
        )
    }

    /**
     * Built with the constructor rather than copy, passing lastModified through explicitly. A null
     * color, or one for which parseHexColorSafely returns null, becomes "#000000".
     */
    override fun invalidateModel(defaultModel: FlexiObjectBackground?): FlexiObjectBackground {
        return FlexiObjectBackground(
            classId = classId,
            image = image,
            color = if (validateColorValue(color)) color else COLOR_DEFAULT,
            opacity = if (validateOpacityValue(opacity)) opacity else OPACITY_DEFAULT,
            frames = frames ?: FlexiVideoMetadata.getDEFAULT(),
            lastModified = lastModified
        )
    }

    override fun invalidateActualSizes(screenWidth: Double) {
        //empty
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        //empty
    }

    private fun validateColorValue(colorValue: String?) : Boolean {
        return colorValue != null && colorValue.parseHexColorSafely() != null
    }

    /**
     * Accepts only numbers from 0 to 1 inclusive: "0.5" passes, while "1.5" and "abc" fail and are
     * later replaced by "0".
     */
    private fun validateOpacityValue(opacityValue: String?) : Boolean {
        return opacityValue?.toFloatOrNull()?.let { it in 0.0f..1.0f } ?: false
    }

    fun getOpacityAsDouble() = opacity?.toDoubleOrNull() ?: 0

    /**
     * Copies the four text fields and attaches fresh default video metadata; lastModified is not
     * passed on.
     */
    fun toBackground(): FlexiBackground {
        return FlexiBackground(classId, image, color, opacity, FlexiVideoMetadata.getDEFAULT())
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(classId)
        writeString(image)
        writeString(color)
        writeString(opacity)
        // Nested metadata is written in place after a presence Int, and CREATOR reads it back
        // through FlexiVideoMetadata.CREATOR only when that Int is 1.
        if (frames == null) {
            writeInt(0)
        } else {
            writeInt(1)
            frames.writeToParcel(dest, flags)
        }
        writeString(lastModified)
    }

    companion object {

        private const val OPACITY_DEFAULT = "0"
        private const val COLOR_DEFAULT = "#000000"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiObjectBackground> {
            override fun createFromParcel(source: Parcel): FlexiObjectBackground = FlexiObjectBackground(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else FlexiVideoMetadata.CREATOR.createFromParcel(source),
                source.readString()
            )
            override fun newArray(size: Int): Array<FlexiObjectBackground?> = arrayOfNulls(size)
        }

        @get:JvmName("DEFAULT") val DEFAULT: FlexiObjectBackground get() = getDEFAULT()
        /**
         * Returns a new instance on each call, with an empty image, a black color and opacity "0".
         */
        fun getDEFAULT() = FlexiObjectBackground(null, "", COLOR_DEFAULT, OPACITY_DEFAULT, FlexiVideoMetadata.getDEFAULT())
    }
}
