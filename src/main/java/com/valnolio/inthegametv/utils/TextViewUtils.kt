package com.valnolio.inthegametv.utils

import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.ViewTreeObserver
import android.widget.TextView
import com.valnolio.inthegametv.utils.ticker.TickerView

object TextViewUtils {

    /**
     * Does nothing when the view or the color is null. An unparseable color is logged and leaves
     * the current color as it was.
     */
    fun TextView?.setTextHexColor(color: String?) {
        if (color != null && this != null) {
            try {
                this.setTextColor(Color.parseColor(color))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun TickerView?.setTextHexColor(color: String?) {
        if (color != null && this != null) {
            try {
                this.setTextColor(Color.parseColor(color))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun TextView?.setTextHintHexColor(color: String?) {
        if (color != null && this != null) {
            try {
                this.setHintTextColor(Color.parseColor(color))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keep the returned listener, because unregisterAutoMaxLinesListener needs the same instance
     * to detach it.
     */
    fun TextView.registerAutoMaxLinesListener(): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = globalTextViewLayoutListener(this)
        viewTreeObserver?.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun TextView.unregisterAutoMaxLinesListener(listener: ViewTreeObserver.OnGlobalLayoutListener) {
        viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }

    private fun globalTextViewLayoutListener(textView: TextView?) =
        ViewTreeObserver.OnGlobalLayoutListener {
            textView?.let {
                val textViewLineHeight =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val r = Rect()
                        it.getLineBounds(0, r)
                        r.bottom - r.top
                    } else {
                        it.lineHeight
                    }
                val viewHeight = it.height
                // Sets how many whole lines fit, for example height 100 and line height 30 gives
                // 3. A zero line height would divide by zero, so the raw height is used instead.
                // Set only on a change: setMaxLines always asks for a new layout, which would call
                // this listener again on every frame.
                val maxLines = if (textViewLineHeight != 0) viewHeight / textViewLineHeight else viewHeight
                if (it.maxLines != maxLines) it.maxLines = maxLines
            }
        }
}
