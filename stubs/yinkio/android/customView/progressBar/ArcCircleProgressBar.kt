// Stand-in for the JitPack-only ArcCircleProgressBar view (no registry serves it): a circular
// canal with an indicator arc drawn to a percentage, with the members the overlay calls.
package yinkio.android.customView.progressBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ArcCircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** One ring: its stroke width in pixels and its colour. */
    open class Stroke(color: Int) {
        var width: Int = 1
        var color: Int = color
    }

    /** The progress ring; progress runs 0 to 100. */
    class Indicator : Stroke(Color.DKGRAY) {
        var progress: Float = 0f
    }

    val canal = Stroke(Color.LTGRAY)
    val indicator = Indicator()

    var progress: Float
        get() = indicator.progress
        set(value) {
            indicator.progress = value
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        val inset = maxOf(canal.width, indicator.width) / 2f
        oval.set(inset, inset, width - inset, height - inset)
        paint.strokeWidth = canal.width.toFloat()
        paint.color = canal.color
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.strokeWidth = indicator.width.toFloat()
        paint.color = indicator.color
        canvas.drawArc(oval, -90f, 360f * indicator.progress.coerceIn(0f, 100f) / 100f, false, paint)
    }
}
