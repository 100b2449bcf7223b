/*
 * Draws a fixed, fully played timeline with the scrubber pinned at the right end, and reports
 * touches through a callback instead of seeking. Drawing happens only in live mode; after
 * setLiveMode(false) the view draws nothing. Touch-down and move events are consumed and trigger
 * onUserInteraction, so the view never moves a playback position itself.
 */
package am.mediastre.mediastreamplatformsdkandroid.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

// ── View для плоского timeline ─────────────────────────────────────────────────

class FakeTimelineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val playedPaint = Paint().apply {
        color     = Color.parseColor("#4CAF50")
        isAntiAlias = true
    }
    private val unplayedPaint = Paint().apply {
        color     = Color.parseColor("#E8F5E8")
        isAntiAlias = true
    }
    private val scrubberPaint = Paint().apply {
        color     = Color.parseColor("#2E7D32")
        isAntiAlias = true
    }

    private var isLiveMode: Boolean = true

    private val scrubberRadius = 12f
    private val timelineHeight = 6f

    /** Callback коли є будь-яка взаємодія (дотик, drag) */
    var onUserInteraction: (() -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Live mode is the default, so a newly created view draws the bar until told otherwise.
        if (!isLiveMode) return

        val centerY = height / 2f
        val startX = 20f
        val endX = width - 20f
        // The scrubber always sits at the right inset, so the played bar drawn next covers the
        // whole track.
        val scrubberX = endX

        // фон timeline
        canvas.drawRoundRect(
            startX, centerY - timelineHeight / 2,
            endX, centerY + timelineHeight / 2,
            timelineHeight / 2, timelineHeight / 2,
            unplayedPaint
        )

        // played частина (повністю)
        canvas.drawRoundRect(
            startX, centerY - timelineHeight / 2,
            scrubberX, centerY + timelineHeight / 2,
            timelineHeight / 2, timelineHeight / 2,
            playedPaint
        )

        // scrubber
        canvas.drawCircle(scrubberX, centerY, scrubberRadius, scrubberPaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event or any other action, such as ACTION_UP, goes to View's default handling and
        // does not invoke the callback.
        if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_MOVE) {
            onUserInteraction?.invoke()
            return true  // поглинаємо event, не передаємо далі
        }
        return super.onTouchEvent(event)
    }

    fun setLiveMode(isLive: Boolean) {
        isLiveMode = isLive
        invalidate()
    }
}
