/*
 * Holds a background with image, color, opacity, frame metadata and a modification stamp, and
 * readies it in two steps. initializeModel substitutes vars into the string fields.
 * invalidateModel then swaps an invalid color or opacity for fixed fallbacks. writeToParcel and
 * CREATOR share one field order, with a 0/1 marker before the optional frames.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.parseHexColorSafely
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

data class FlexiLaunchBackground(
    override val classId: String?,
    val image: String?,
    val color: String?,
    val opacity: String?,
    val frames: FlexiVideoMetadata?,
    var lastModified: String? = null
) : BaseFlexiP(), Parcelable, IFlexiDesign<FlexiLaunchBackground> {

    /**
     * Because this returns a copy, lastModified is kept, and null frames become
     * FlexiVideoMetadata.DEFAULT.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiLaunchBackground = copy(
        classId = VarsUtils.processVars(classId, vars),
        image = VarsUtils.processVars(image, vars),
        color = VarsUtils.processVars(color, vars),
        opacity = VarsUtils.processVars(opacity, vars),
        frames = frames ?: FlexiVideoMetadata.DEFAULT,
    )

    /**
     * defaultModel is not read, and lastModified falls back to its default of null. Example:
     * opacity "1.5" becomes "0", while "0.4" stays.
     */
    override fun invalidateModel(defaultModel: FlexiLaunchBackground?): FlexiLaunchBackground = FlexiLaunchBackground(
        classId = classId,
        image = image,
        color = if (validateColorValue(color)) color else "#000000",
        opacity = if (validateOpacityValue(opacity)) opacity else "0",
        frames = frames ?: FlexiVideoMetadata.DEFAULT,
    )

    /**
     * A value is valid only when it is non-null and parseHexColorSafely returns non-null for it.
     */
    private fun validateColorValue(value: String?): Boolean = value?.parseHexColorSafely() != null

    /**
     * The value must parse as a Float from 0 to 1 inclusive, so null, "abc" and "1.2" all fail.
     */
    private fun validateOpacityValue(value: String?): Boolean = value?.toFloatOrNull()?.let { it in 0f..1f } == true

    override fun invalidateActualSizes(screenWidth: Double) {
        //no-op
    }

    override fun invalidateActualSizes(containerWidth: Double, containerHeight: Double, screenWidth: Double, screenHeight: Double, portraitContainerWidth: Double?, portraitContainerHeight: Double?) {
        //no-op
    }

    /**
     * The other fields are carried over, but frames is set to FlexiVideoMetadata.DEFAULT instead
     * of being copied.
     */
    fun toBackground() = FlexiBackground(
        classId = classId,
        image = image,
        color = color,
        opacity = opacity,
        frames = FlexiVideoMetadata.DEFAULT
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(classId)
        out.writeString(image)
        out.writeString(color)
        out.writeString(opacity)
        // Marker 0 means null frames. Marker 1 is followed by the frames' own fields, which
        // CREATOR reads back only after a non-zero marker.
        frames.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(lastModified)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiLaunchBackground> {
            override fun createFromParcel(parcel: Parcel) = FlexiLaunchBackground(
                classId = parcel.readString(),
                image = parcel.readString(),
                color = parcel.readString(),
                opacity = parcel.readString(),
                frames = if (parcel.readInt() == 0) null else FlexiVideoMetadata.CREATOR.createFromParcel(parcel),
                lastModified = parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiLaunchBackground>(size)
        }

        /**
         * This is a getter, so each access builds a new instance.
         */
        val DEFAULT get() = FlexiLaunchBackground(
            classId = null,
            image = "",
            color = "#000000",
            opacity = "0",
            frames = FlexiVideoMetadata.DEFAULT,
        )
    }

    /**
     * Returns the parsed Double, or the Int 0 when opacity is null or not numeric.
     */
    fun getOpacityAsDouble(): Any =
        opacity?.toDoubleOrNull() ?: 0
}
