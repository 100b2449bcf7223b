/*
 * Describes a text style whose size, weight, color, family and alignment arrive as strings, often
 * from a design file with variables. initializeModel substitutes variables into every string
 * field, and invalidateModel swaps each invalid size, weight, color or alignment for a default.
 * One of the two invalidateActualSizes overloads then resolves sizePixels from a pixel size
 * (scaled by screen width) or a percent size (of screen height). sizePixels is left out of the
 * parcel, so it starts at 0.0 after unparcelling until an overload sets it again.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

@Parcelize
data class FlexiFont(
  override val classId: String?,
  val size: String?,
  val weight: String?,
  val color: String?,
  val family: String?,
  val alignHorizontal: String?,
  val alignVertical: String?,
  @IgnoredOnParcel
  var sizePixels: Double = 0.0
) : Parcelable, IFlexiDesign<FlexiFont>, BaseFlexiP() {

  /**
   * Matches enum names ignoring case, so "left" gives LEFT; a null or unknown value falls back to
   * CENTER.
   */
  @IgnoredOnParcel
  val alignHorizontalAsEnum
    get() = AlignHorizontal.values().firstOrNull { it.name.equals(alignHorizontal, ignoreCase = true) }
      ?: AlignHorizontal.CENTER

  @IgnoredOnParcel
  val alignVerticalAsEnum
    get() = AlignVertical.values().firstOrNull { it.name.equals(alignVertical, ignoreCase = true) }
      ?: AlignVertical.CENTER

  /**
   * Null unless the size is pixel-based: "22px" gives 22.0, while "50%" keeps its "%" and fails to
   * parse.
   */
  @IgnoredOnParcel
  val sizeAsPx get() = size?.replace("px", "")?.toDoubleOrNull()
  @IgnoredOnParcel
  val sizeAsPercent get() = size?.replace("%", "")?.toDoubleOrNull()
  /**
   * Matching ignores case here, but validateWeightValue only accepts lowercase.
   */
  @IgnoredOnParcel
  val weightAsEnum get() = FontWeight.values().firstOrNull { it.name.equals(weight, true) } ?: FontWeight.NORMAL

  /**
   * Substitutes variables in all string values
   */
  override fun initializeModel(vars: Map<String, Any?>): FlexiFont {
    return copy(
      classId = VarsUtils.processVars(classId, vars),
      weight = VarsUtils.processVars(this.weight, vars),
      size = VarsUtils.processVars(this.size, vars),
      color = VarsUtils.processVars(this.color, vars),
      family = VarsUtils.processVars(this.family, vars),
      alignHorizontal = VarsUtils.processVars(this.alignHorizontal, vars),
      alignVertical = VarsUtils.processVars(this.alignVertical, vars),
      sizePixels = this.sizePixels
    )
  }

  override fun invalidateActualSizes(screenWidth: Double) {
    // font_size value in design is related to 1920px, so its needed to scale it for different screen width
    sizeAsPx?.let {
      // For example, 36px at width 1280 gives 36 × 0.666 = 23.976. Any width outside the four
      // listed keeps the design size. Percent sizes leave sizePixels unchanged here because
      // sizeAsPx is null.
      val scale = when (screenWidth) {
        1280.0 -> 0.666
        1920.0 -> 1.0
        3840.0 -> 2.0
        7680.0 -> 4.0
        else -> 1.0
      }

      // store only actual height of font in pixels for the screen
      sizePixels = it * scale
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
    // percent size is relative to the screen height
    sizeAsPercent?.let { sizePixels = it * screenHeight / 100.0 }
  }

  override fun invalidateModel(defaultModel: FlexiFont?): FlexiFont {
    // classId, family and sizePixels carry over unchanged. "150px" falls outside 0..100, so it
    // becomes "22px".
    return copy(
      size = if (size.validatePixelValue() || size.validatePercentValue()) size else SIZE_DEFAULT,
      weight = if (weight.validateWeightValue()) weight else WEIGHT_DEFAULT,
      color = if (color.validateColorValue()) color else COLOR_DEFAULT,
      alignHorizontal = if (alignHorizontal.validateAlignHorizontalValue()) alignHorizontal else ALIGN_HORIZONTAL_DEFAULT,
      alignVertical =  if (alignVertical.validateAlignVerticalValue()) alignVertical else ALIGN_VERTICAL_DEFAULT,
    )
  }

  /**
   * Both ends of 0..100 are allowed. Text that does not parse becomes -1, so it fails the check.
   */
  private fun String?.validatePixelValue()
    = this?.contains("px") == true && ((this.replace("px", "").toFloatOrNull() ?: -1f) in (0f..100f))

  private fun String?.validatePercentValue()
      = this?.contains("%") == true && ((this.replace("%", "").toFloatOrNull() ?: -1f) in (0f..100f))

  private fun String?.validateColorValue() = this != null && parseHexColorSafely(this) != null

  /**
   * This check is case-sensitive, so "Bold" is replaced with "normal".
   */
  private fun String?.validateWeightValue() = this != null && (this == "normal" || this == "bold")

  private val String.lc get() = this.lowercase()
  /**
   * Lowercasing makes this check ignore case, so the uppercase "CENTER" default passes.
   */
  private fun String?.validateAlignHorizontalValue() = this != null && (this.lc == "left" || this.lc == "center" || this.lc == "right")
  private fun String?.validateAlignVerticalValue() = this != null && (this.lc == "top" || this.lc == "center" || this.lc == "bottom")

  override fun toString(): String =
    "FlexiFont(classId=$classId, size=$size, weight=$weight, color=$color, family=$family, " +
      "alignHorizontal=$alignHorizontal, alignVertical=$alignVertical, sizeAsPx=$sizeAsPx, sizePixels=$sizePixels)"

  companion object {

    private const val SIZE_DEFAULT    = "22px"
    private const val WEIGHT_DEFAULT  = "normal"
    private const val COLOR_DEFAULT   = "#FFFFFF"
    private val ALIGN_HORIZONTAL_DEFAULT = "CENTER"
    private val ALIGN_VERTICAL_DEFAULT   = "CENTER"

    /**
     * A getter builds a new instance on each read, so setting sizePixels on one result does not
     * change later defaults.
     */
    val DEFAULT get() = FlexiFont(null, SIZE_DEFAULT, WEIGHT_DEFAULT, COLOR_DEFAULT, "", ALIGN_HORIZONTAL_DEFAULT, ALIGN_VERTICAL_DEFAULT)
  }

}
