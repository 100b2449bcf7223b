// Stand-in for the JitPack-only RoundedProgressBar view (no registry serves it): a bar filled to a
// percentage, with the members the overlay's flexi progress bar calls.
package com.mackhartley.roundedprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RoundedProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val rect = RectF()
    private var cornerRadius = 0f

    var progressPercentage = 0.0
        private set

    /** The stand-in draws no text. */
    fun showProgressText(show: Boolean) {}

    /** Sets the fill, 0 to 100. The stand-in does not animate. */
    fun setProgressPercentage(percentage: Double, shouldAnimate: Boolean = true) {
        progressPercentage = percentage.coerceIn(0.0, 100.0)
        invalidate()
    }

    fun setBackgroundDrawableColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressDrawableColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)
        rect.right = (width * progressPercentage / 100.0).toFloat()
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, progressPaint)
    }
}
