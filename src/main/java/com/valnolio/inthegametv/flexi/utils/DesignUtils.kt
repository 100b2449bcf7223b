/*
 * Applies Flexi font and background settings to Android views. setupFontProperties sets text
 * colour, gravity and size at once. It then loads the font in a coroutine on the owner's lifecycle
 * scope, so the typeface may arrive after the call returns. setBackground builds a rectangular
 * GradientDrawable with optional fill, corner radius and stroke, and sets it as the view
 * background.
 */
package com.valnolio.inthegametv.flexi.utils

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.valnolio.inthegametv.flexi.domain.model.AlignHorizontal
import com.valnolio.inthegametv.flexi.domain.model.AlignVertical
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiFont
import com.valnolio.inthegametv.utils.RemoteFontManager
import com.valnolio.inthegametv.utils.adjustAlpha
import com.valnolio.inthegametv.utils.dpToPixel
import com.valnolio.inthegametv.utils.parseHexColorSafely

import kotlinx.coroutines.launch
import com.valnolio.inthegametv.utils.RemoteFontManager.applyFont

object DesignUtils {
    const val DEFAULT_STROKE_WIDTH = 2

    internal fun TextView.setupFontProperties(font: FlexiFont, lifecycleOwner: LifecycleOwner) {
        // Colours are changed only when the hex string parses; otherwise the view keeps its
        // current colours.
        parseHexColorSafely(font.color)?.let { color ->
            setTextColor(ColorStateList.valueOf(color))
            setHintTextColor(color)
        }

        // Vertical and horizontal flags are OR-ed together, e.g. CENTER with RIGHT gives
        // CENTER_VERTICAL|RIGHT.
        val gravity = when (font.alignVerticalAsEnum) {
            AlignVertical.TOP -> Gravity.TOP
            AlignVertical.CENTER -> Gravity.CENTER_VERTICAL
            AlignVertical.BOTTOM -> Gravity.BOTTOM
        } or when (font.alignHorizontalAsEnum) {
            AlignHorizontal.LEFT -> Gravity.LEFT
            AlignHorizontal.CENTER -> Gravity.CENTER_HORIZONTAL
            AlignHorizontal.RIGHT -> Gravity.RIGHT
        }
        this.gravity = gravity
        // The size is given in raw pixels, so the system font scale does not change it.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.sizePixels.toFloat())

        lifecycleOwner.lifecycleScope.launch {
            (this@setupFontProperties).applyFont(font)
        }
    }

    internal fun View.setBackground(
        flexiBackground: FlexiBackground,
        borderColor: Int? = null,
        borderColorOpacity: Float? = null,
        radius: Float = 0F,
    ) {
        val color = flexiBackground.color
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius

            if (!color.isNullOrEmpty()) {
                // An unparsable colour becomes 0, and a missing opacity means full alpha.
                val colorInt = parseHexColorSafely(color) ?: 0
                setColor(colorInt.adjustAlpha(flexiBackground.opacity?.toFloat() ?: 1f))
            }

            val strokeAlpha = borderColorOpacity ?: 1f
            // && binds tighter than ||, so any radius above zero draws a 2 dp stroke even without
            // a border colour, using colour 0. With no radius, a stroke needs a nonzero colour and
            // positive alpha.
            if (radius > 0F || strokeAlpha > 0F && borderColor != null && borderColor != 0) {
                val strokeWidthPx = DEFAULT_STROKE_WIDTH.dpToPixel(context)
                setStroke(strokeWidthPx, (borderColor ?: 0).adjustAlpha(strokeAlpha))
            }
        }

        background = drawable
    }
}
