/*
 * Holds a row's background settings and prepares them in two steps: initializeModel substitutes
 * variables into the text fields and fills missing frames, then invalidateModel replaces an
 * unparseable color or an out-of-range opacity with defaults and clears lastModified. toBackground
 * converts the result into a FlexiBackground.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.parcelize.Parcelize
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

@Parcelize
data class FlexiRowBackground(
	override val classId: String?,
	val image: String?,
	val color: String?,
	val opacity: String?,
	val frames: FlexiVideoMetadata?,
	var lastModified: String? = null,
) : BaseFlexiP(), Parcelable, IFlexiDesign<FlexiRowBackground> {

	/**
	 * Falls back to the Int 0, not 0.0, when opacity is null or not numeric.
	 */
	val opacityAsDouble: Any
		get() = opacity?.toDoubleOrNull() ?: 0

	override fun initializeModel(vars: Map<String, Any?>): FlexiRowBackground {
		val classId = VarsUtils.processVars(this.classId, vars)
		val image = VarsUtils.processVars(this.image, vars)
		val color = VarsUtils.processVars(this.color, vars)
		val opacity = VarsUtils.processVars(this.opacity, vars)

		return copy(
			classId = classId,
			image = image,
			color = color,
			opacity = opacity,
			frames = this.frames ?: FlexiVideoMetadata.DEFAULT,
		)
	}

	/**
	 * Builds a fresh instance rather than a copy, so lastModified is always reset; an opacity of
	 * "1.5" becomes "0".
	 */
	override fun invalidateModel(defaultModel: FlexiRowBackground?): FlexiRowBackground =
		FlexiRowBackground(
			classId = classId,
			image = image,
			color = if (validateColorValue(color)) color else COLOR_DEFAULT,
			opacity = if (validateOpacityValue(opacity)) opacity else OPACITY_DEFAULT,
			frames = frames ?: FlexiVideoMetadata.DEFAULT,
			lastModified = null,
		)

	private fun validateColorValue(value: String?): Boolean {
		return value?.parseHexColorSafely() != null
	}

	private fun validateOpacityValue(value: String?): Boolean {
		return value?.toFloatOrNull()?.let { it in 0f..1f } ?: false
	}

	/**
	 * Frames are always reset to the default here, whatever this background holds.
	 */
	fun toBackground(): FlexiBackground =
		FlexiBackground(
			classId = classId,
			image = image,
			color = color,
			opacity = opacity,
			frames = FlexiVideoMetadata.DEFAULT,
		)

	/**
	 * A background has no sizes of its own, so both size callbacks do nothing.
	 */
	override fun invalidateActualSizes(screenWidth: Double) {}

	override fun invalidateActualSizes(
		containerWidth: Double,
		containerHeight: Double,
		screenWidth: Double,
		screenHeight: Double,
		portraitContainerWidth: Double?,
		portraitContainerHeight: Double?,
	) {}

	companion object {
		private const val COLOR_DEFAULT = "#000000"
		private const val OPACITY_DEFAULT = "0"

		/**
		 * A getter, so every access yields a new instance.
		 */
		val DEFAULT: FlexiRowBackground
			get() =
				FlexiRowBackground(
					classId = null,
					image = "",
					color = COLOR_DEFAULT,
					opacity = OPACITY_DEFAULT,
					frames = FlexiVideoMetadata.DEFAULT,
				)
	}
}
