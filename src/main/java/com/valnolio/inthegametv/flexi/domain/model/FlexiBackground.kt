/*
 * Describes a flexi element's background as an optional image, a hex color string and an opacity
 * string, plus optional frame metadata, and is Parcelable. initializeModel substitutes vars into
 * the string fields and fills in missing frames. invalidateModel validates color and opacity,
 * falling back first to a supplied default model and then to the companion constants, and builds a
 * fresh instance without lastModified or manifest. The derived getters turn the stored strings
 * into numbers for drawing, and useMC decides from the image path and frame metadata whether the
 * background is drawn from frames. Companion getters supply preset backgrounds for several states.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.net.Uri
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import com.valnolio.inthegametv.utils.adjustAlpha
import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.parcelize.Parcelize
import com.valnolio.inthegametv.flexi.utils.VarsUtils

/**
 * Resolved flexi background model.
 *
 * This class represents fully resolved background properties for flexi elements,
 * supporting an image and a solid color with opacity settings.
 */
@Parcelize
data class FlexiBackground(
    override val classId: String?,
    val image: String?,
    val color: String?,
    val opacity: String?,
    var frames: FlexiVideoMetadata?,
    var lastModified: String? = null,
    var manifest: FlexiFrameResolver.Manifest? = null,
) : BaseFlexiP(),
    Parcelable,
    IFlexiDesign<FlexiBackground> {
    /**
     * A missing or unparseable opacity reads as 0f, so "0.5" gives 0.5f and "abc" gives 0f.
     */
    val opacityAsFloat: Float
        get() = opacity?.toFloatOrNull() ?: 0f

    /**
     * A null or unparseable color falls back to 0 before adjustAlpha applies opacityAsFloat.
     */
    val argbColor: Int
        get() = (color.parseHexColorSafely() ?: 0).adjustAlpha(opacityAsFloat)

    /**
     * This is typed Any: the result is a Double when opacity parses and the Int 0 otherwise, so
     * callers may receive either type.
     */
    val opacityAsDouble: Any
        get() = opacity?.toDoubleOrNull() ?: 0

    /**
     * lastModified and manifest pass through copy untouched.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiBackground =
        copy(
            classId = VarsUtils.processVars(str = classId, vars = vars),
            image = VarsUtils.processVars(str = image, vars = vars),
            color = VarsUtils.processVars(str = color, vars = vars),
            opacity = VarsUtils.processVars(str = opacity, vars = vars),
            frames = frames ?: FlexiVideoMetadata.DEFAULT,
        )

    override fun invalidateModel(defaultModel: FlexiBackground?): FlexiBackground {
        // Only this model's color is validated; the default model's color is used as given, with
        // null replaced by COLOR_DEFAULT. For example, color "xyz" with a default of "#FFFFFF"
        // yields "#FFFFFF".
        val colorInvalidated =
            when {
                validateColorValue(this.color) -> this.color
                defaultModel != null -> defaultModel.color ?: COLOR_DEFAULT
                else -> COLOR_DEFAULT
            }

        // For example, "0.3" is kept, while "1.5" falls outside 0..1 and takes the default model's
        // opacity, or "1" when there is no default model.
        val opacityInvalidated =
            when {
                validateOpacityValue(this.opacity) -> this.opacity
                defaultModel != null -> defaultModel.opacity ?: OPACITY_DEFAULT
                else -> OPACITY_DEFAULT
            }

        val framesInvalidated = this.frames ?: FlexiVideoMetadata.DEFAULT

        // lastModified and manifest are reset to their defaults
        return FlexiBackground(
            classId = classId,
            image = image,
            color = colorInvalidated,
            opacity = opacityInvalidated,
            frames = framesInvalidated,
        )
    }

    /**
     * Returns true when this background should be rendered with MC frames.
     * This is valid only when:
     * - The last path segment of the image URL ends with .gif
     * - Frames metadata exists and is enabled (either provided or from this.frames)
     */
    fun useMC(_frames: FlexiVideoMetadata? = null): Boolean {
        // A null image is treated as an empty URL, and when no last path segment is found the
        // result is false.
        val url = image ?: ""
        val path = Uri.parse(url).lastPathSegment ?: return false
        // The query is not part of lastPathSegment, so "clip.GIF?v=2" still counts as a gif.
        val isGif = path.endsWith(".gif", ignoreCase = true)
        // A non-null argument takes precedence over the stored frames.
        val metadata = _frames ?: this.frames
        return isGif && metadata?.enabled == true
    }

    private fun validateColorValue(color: String?): Boolean = color != null && color.parseHexColorSafely() != null

    // A background has no sizes of its own to compute.
    override fun invalidateActualSizes(screenWidth: Double) {}

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?,
    ) {}

    /**
     * The bounds are inclusive, so "0" and "1" pass, while NaN fails the range test.
     */
    private fun validateOpacityValue(opacity: String?): Boolean {
        val opacityFloat = opacity?.toFloatOrNull()
        return opacityFloat != null && opacityFloat in 0.0f..1.0f
    }

    companion object {
        /**
         * Each preset is a getter that returns a new instance, so changing the var fields on one
         * does not affect later callers.
         */
        val DEFAULT: FlexiBackground
            get() =
                FlexiBackground(
                    classId = null,
                    image = "",
                    color = COLOR_DEFAULT,
                    opacity = OPACITY_DEFAULT,
                    frames = FlexiVideoMetadata.DEFAULT,
                )

        val DEFAULT_PROGRESS_BAR
            get() =
                FlexiBackground(
                    classId = null,
                    image = "",
                    color = COLOR_DEFAULT_PROGRESS_BAR,
                    opacity = OPACITY_DEFAULT,
                    frames = FlexiVideoMetadata.DEFAULT,
                )

        val DEFAULT_TRANSPARENT
            get() =
                FlexiBackground(
                    classId = null,
                    image = "",
                    color = COLOR_DEFAULT,
                    opacity = OPACITY_TRANSPARENT,
                    frames = FlexiVideoMetadata.DEFAULT,
                )

        val DEFAULT_FOCUSED
            get() =
                FlexiBackground(
                    classId = null,
                    image = "",
                    color = COLOR_DEFAULT_FOCUSED,
                    opacity = OPACITY_DEFAULT,
                    frames = FlexiVideoMetadata.DEFAULT,
                )

        val DEFAULT_SELECTED
            get() =
                FlexiBackground(
                    classId = null,
                    image = "",
                    color = COLOR_DEFAULT_SELECTED,
                    opacity = OPACITY_DEFAULT,
                    frames = FlexiVideoMetadata.DEFAULT,
                )

        val DEFAULT_UNFOCUSED
            get() =
                FlexiBackground(
                    classId = null,
                    image = "",
                    color = COLOR_DEFAULT_UNFOCUSED,
                    opacity = OPACITY_DEFAULT,
                    frames = FlexiVideoMetadata.DEFAULT,
                )

        private const val COLOR_DEFAULT_PROGRESS_BAR = "#E61D2A"
        private const val COLOR_DEFAULT = "#000000"
        private const val COLOR_DEFAULT_FOCUSED = "#FFC709"
        private const val COLOR_DEFAULT_SELECTED = "#FFC709"
        private const val COLOR_DEFAULT_UNFOCUSED = "#3B3B3B"
        private const val OPACITY_DEFAULT = "1"
        private const val OPACITY_TRANSPARENT = "0"

        /**
         * Leaves image and frames null; initializeModel or invalidateModel later puts the default
         * frame metadata in place of the null frames.
         */
        fun create(colorHex: String) =
            FlexiBackground(
                classId = null,
                image = null,
                color = colorHex,
                opacity = OPACITY_DEFAULT,
                frames = null,
            )
    }
}
