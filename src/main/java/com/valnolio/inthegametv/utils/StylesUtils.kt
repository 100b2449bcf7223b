/*
 * Restyles a TextView as a button label using dimension, integer and drawable resources, and in
 * portrait also limits its text length.
 */
package com.valnolio.inthegametv.utils

import android.text.InputFilter
import android.util.TypedValue
import android.widget.TextView
import com.airbnb.paris.utils.getLayoutDimension
import com.valnolio.inthegametv.R

object StylesUtils {

    fun TextView.applyTextButtonStyle() {
        // Reassigning layoutParams after changing them makes the view take the new size.
        layoutParams = layoutParams.apply {
            height = resources.getLayoutDimension(R.dimen.button_label_height)
            width = resources.getLayoutDimension(R.dimen.button_label_width)
        }

        minWidth = resources.getLayoutDimension(R.dimen.button_label_min_width)
        setPaddingRelative(
            resources.getDimensionPixelSize(R.dimen.button_label_padding_horizontally),
            paddingTop,
            resources.getDimensionPixelSize(R.dimen.button_label_padding_horizontally),
            paddingBottom
        )

        // getDimension already returns pixels, so the size is set in px to avoid scaling it twice.
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.button_label_text_size)
        )
        maxLines = resources.getInteger(R.integer.max_button_lines)
        if (context.isPortrait()) {
            // Replaces any existing input filters with this one length limit.
            filters = arrayOf(
                InputFilter.LengthFilter(
                    resources.getInteger(R.integer.mobile_max_button_length)
                )
            )
        }
        setBackgroundResource(R.drawable.button_answer_kidoodle_rounded_selector)
    }
}
