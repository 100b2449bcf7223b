/*
 * Sizes and positions a view from a FlexiVideoRect by applying its width, height and x/y margins
 * as new margin layout params, which replace the view's existing params.
 */
package com.valnolio.inthegametv.flexi.utils

import android.view.View
import android.view.ViewGroup
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import kotlin.math.roundToInt

object FlexiRectUtils {

    fun setupFlexiRect(view: View, flexiVideoRect: FlexiVideoRect) {

        // Each pixel value is rounded to the nearest whole pixel, e.g. 99.5 becomes 100.
        val videoWidth = flexiVideoRect.widthPixels.roundToInt()

        val videoHeight = flexiVideoRect.heightPixels.roundToInt()

        val xMargin = flexiVideoRect.xMarginPixels.roundToInt()

        val yMargin = flexiVideoRect.yMarginPixels.roundToInt()

        val videoLayoutParams = ViewGroup.MarginLayoutParams(videoWidth, videoHeight).apply {
            leftMargin = xMargin
            topMargin = yMargin
        }
        view.layoutParams = videoLayoutParams
    }
}
