/*
 * Draws a red anti-aliased diagonal line, 6 pixels wide, over the view's normal text.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

class ObliqueStrikeTextView : TextView {

    private var dividerColor = Color.RED
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {

        paint.apply {
            color = dividerColor
            strokeWidth = 6f
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // super.onDraw runs first so the line sits on top of the text. For example, a height of
        // 100 gives slope 80, so the line runs from (0, 20) to (width, 80), going downward from
        // left to right.
        val slope = height*.8f
        canvas.drawLine(0f, height - slope, width.toFloat(), slope, paint)
    }
}
