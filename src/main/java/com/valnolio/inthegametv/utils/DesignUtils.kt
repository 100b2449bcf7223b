/*
 * Decides whether a design setting string should fall back to an inherited value, using the
 * inherit and not_inherit keys plus optional checks for the kind of value. It also parses JSON
 * override text and names the device design type as "TV" or "mobile".
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject

object DesignUtils {
    private const val INHERIT_KEY: String = "inherit"
    const val NOT_INHERIT_KEY: String = "not_inherit"

    /**
     * Returns null both for null input and for any text Gson cannot parse into a JsonObject, so
     * callers get either a usable object or nothing.
     */
    fun asOverrides(str: String?): JsonObject? {
        if (str == null) return null

        return try {
            Gson().fromJson(str, JsonObject::class.java)
        } catch (_: Exception) {
            null
        }
    }


    fun Context.deviceDesignType(): String {
        return if (DeviceUtils.isTV(this)) {
            ("TV")
        } else {
            ("mobile")
        }
    }

    /**
     * True means inherit. A background image, a null gradient, a strict boolean ("true" or
     * "false") or the not_inherit key always returns false. Otherwise it returns true for null,
     * empty, the inherit key, or a value failing an enabled check. Example: "#12G" with isColor
     * fails the hex pattern and returns true, while "#abc" returns false.
     */
    fun String?.shouldBeInherited(
        isColor: Boolean = false,
        isNumeric: Boolean = false,
        isGradient: Boolean = false,
        isBackgroundImage: Boolean = false,
        isFontWeight: Boolean = false,
        isBorderRadius: Boolean = false,
        isOpacity: Boolean = false
    ): Boolean {
        val mustChooseFromGallery = isGradient && this == null
        // Lazy, so each check runs only if the short-circuiting return expression reaches it.
        val isEmpty by lazy { this == null || this.isEmpty() }
        val isBoolean by lazy { this?.toBooleanStrictOrNull() != null }
        val isSetNotInherit by lazy { this == NOT_INHERIT_KEY }
        val isSetInherit by lazy { this == INHERIT_KEY }
        val isInvalidColor by lazy { isColor && !isValidColor(this) }
        val isInvalidNumeric by lazy { isNumeric && !isNumeric(this) }
        val isInvalidFontWeight by lazy { isFontWeight && !isValidFontWeight(this) }
        val isInvalidBorderRadius by lazy { isBorderRadius && !isValidBorderRadius(this) }
        val isInvalidOpacity by lazy { isOpacity && !isValidOpacity(this) }
        return !isBackgroundImage && !mustChooseFromGallery && !isBoolean && !isSetNotInherit && (
                isEmpty || isSetInherit || isInvalidColor || isInvalidNumeric || isInvalidFontWeight || isInvalidBorderRadius || isInvalidOpacity
                )
    }

    private fun isValidOpacity(value: String?): Boolean {
        if (value == null) return false

        val numericValue = value.toDoubleOrNull()
        // The range is inclusive: "1.0" is valid, "1.5" and non-numbers are not.
        return numericValue?.let { it in 0.0..1.0 } ?: false
    }

    private fun isValidBorderRadius(value: String?): Boolean {
        if (value == null) return false

        // Removes every percent sign, so "25%" and "25" both pass; 0 to 100 inclusive.
        val cleaned = value.replace("%", "")
        val numeric = cleaned.toDoubleOrNull()

        return numeric?.let { it >= 0 && it <= 100 } ?: false
    }

    private fun isValidFontWeight(value: String?): Boolean {
        if (value == null) return false

        // Compares without case against each RemoteFontManager.FontStyle entry's style string.
        for (style in RemoteFontManager.FontStyle.entries) {
            if (style.style.lowercase() == value.lowercase()) {
                return true
            }
        }

        return false
    }

    private fun isNumeric(toCheck: String?): Boolean {
        // Matches only plain decimals with an optional leading minus; "1e3", ".5" and "+2" fail.
        val regex = "-?\\d+(\\.\\d+)?".toRegex()
        return toCheck?.matches(regex) == true
    }

    private fun isValidColor(toCheck: String?): Boolean {
        // Accepts only #RGB or #RRGGBB hex, with no alpha digits.
        val regex = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$".toRegex()
        return toCheck?.matches(regex) == true
    }
}
