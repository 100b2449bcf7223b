/*
 * Finds the first child of a horizontal scroll view's inner container whose right edge reaches the
 * scroll offset.
 */
package com.valnolio.inthegametv.utils

import android.view.ViewGroup
import android.widget.HorizontalScrollView

object ScrollUtils {

    fun HorizontalScrollView.getFirstVisibleItemIndex(): Int {
        val viewGroup = getChildAt(0) as ViewGroup
        for (index in 0 until viewGroup.childCount) {
            if (viewGroup.getChildAt(index).x + viewGroup
                    .getChildAt(index).width >= scrollX
            ) return index
        }
        // Also 0 when the container is empty.
        return 0
    }
}
