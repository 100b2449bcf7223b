/*
 * Keeps a TextView's maxLines equal to how many lines fit in its current height, recomputed on
 * every global layout pass. The listener returned by registration must be passed back to
 * unregister it, or it stays attached.
 */
package com.valnolio.inthegametv.flexi.utils

import android.graphics.Rect
import android.os.Build
import android.view.ViewTreeObserver
import android.widget.TextView

object TextViewUtils {
    fun TextView.registerAutoMaxLinesListener(): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = globalTextViewLayoutListener(this)
        viewTreeObserver?.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun TextView.unregisterAutoMaxLinesListener(listener: ViewTreeObserver.OnGlobalLayoutListener) {
        viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }

    private fun globalTextViewLayoutListener(textView: TextView?): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            textView?.let { textView ->
                val lineHeight =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Rect().let {
                            textView.getLineBounds(0, it)
                            it.bottom - it.top
                        }
                    } else {
                        textView.lineHeight
                    }
                // Integer division drops partial lines, e.g. 100 px / 30 px gives 3; a zero line
                // height falls back to the height itself as the line count.
                textView.maxLines = textView.height.takeIf { lineHeight != 0 }?.div(lineHeight)
                    ?: textView.height
            }
        }
    }
}
