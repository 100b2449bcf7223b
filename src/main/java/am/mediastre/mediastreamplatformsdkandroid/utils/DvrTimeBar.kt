/*
 * Extends Media3's DefaultTimeBar with two separate features: dpad seeking for TV and a red
 * vertical line marking the live edge in DVR mode. In dpad seeking, LEFT/RIGHT move a pending
 * position held in tvPendingPos, CENTER/ENTER hand it to the listener as confirmed, and BACK or
 * focus loss cancel it. While a position is pending, setPosition drops player updates so the bar
 * stays on the chosen target. The listener supplies the current position, the duration and whether
 * seeking is allowed on each key press. The DVR line is drawn after the default bar and is scaled
 * by the DVR window length, not by the bar's own duration.
 */
package am.mediastre.mediastreamplatformsdkandroid.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.media3.ui.DefaultTimeBar
import java.util.concurrent.TimeUnit

/** Time bar with TV dpad seeking and a DVR live position indicator. */
class DvrTimeBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : DefaultTimeBar(context, attrs) {

    // ── TV dpad seek ──────────────────────────────────────────────────────────

    interface TvSeekListener {
        /**
         * Read on every LEFT/RIGHT press; a negative duration is treated as zero, which pins every
         * target to 0.
         */
        val durationMs: Long
        val positionMs: Long
        val isSeekAllowed: Boolean
        /**
         * Called only on the first step of a seek, when no position was pending yet.
         */
        fun onSeekStarted()
        fun onPendingPositionChanged(pendingMs: Long)
        fun onSeekConfirmed(targetMs: Long)
        fun onSeekCancelled()
    }

    /** Enables TV-mode dpad seeking. */
    private var tvSeekEnabled: Boolean = false

    /** Listener notified about seek lifecycle events. */
    private var tvSeekListener: TvSeekListener? = null

    /** Step per LEFT/RIGHT key press in ms (default 10 s). */
    private var tvStepMs: Long = TV_STEP_MS_DEFAULT

    // Pending seek position while a seek is in progress; -1 when none.
    private var tvPendingPos: Long = -1L

    companion object {
        const val TV_STEP_MS_DEFAULT = 10_000L
    }

    fun setTvSeekEnabled(enabled: Boolean) {
        tvSeekEnabled = enabled
        if (!enabled) resetPending()
    }

    fun setTvSeekListener(listener: TvSeekListener?) {
        tvSeekListener = listener
    }

    fun setTvStepMs(stepMs: Long) {
        tvStepMs = stepMs
    }

    /** Clears any in-progress seek position without notifying the listener. */
    fun reset() {
        tvPendingPos = -1L
    }

    // ── Position override ─────────────────────────────────────────────────────

    override fun setPosition(positionMs: Long) {
        // If TV seek is pending, ignore position updates except the exact target
        val pending = tvPendingPos
        // Example: with 40_000 pending, a player update of 41_000 is dropped, while 40_000 itself
        // passes, which lets the key handler's own setPosition(target) through.
        if (pending < 0 || positionMs == pending) {
            super.setPosition(positionMs)
        }
    }

    private fun resetPending() {
        if (tvPendingPos >= 0) {
            tvPendingPos = -1L
            // Fires only when something was pending, so repeated disables or focus losses do not
            // report duplicate cancellations.
            tvSeekListener?.onSeekCancelled()
        }
    }

    // ── Key handling ──────────────────────────────────────────────────────────

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!tvSeekEnabled) return super.onKeyDown(keyCode, event)
        val listener = tvSeekListener ?: return super.onKeyDown(keyCode, event)

        // Seeking not allowed: drop the pending position silently and fall back to default handling.
        if (!listener.isSeekAllowed) {
            // Unlike resetPending, this clears the pending position without calling
            // onSeekCancelled.
            if (tvPendingPos >= 0) {
                tvPendingPos = -1L
            }
            return super.onKeyDown(keyCode, event)
        }

        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Steps accumulate from the pending position. Example: position 50_000, step
                // 10_000, duration 55_000: LEFT gives 40_000, then two RIGHT presses give 50_000
                // and then 60_000 clamped to 55_000.
                val base = if (tvPendingPos >= 0) tvPendingPos else listener.positionMs
                val dur = listener.durationMs.coerceAtLeast(0L)
                val delta = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -tvStepMs else tvStepMs
                val target = (base + delta).coerceIn(0L, dur)
                if (tvPendingPos < 0) listener.onSeekStarted()
                tvPendingPos = target
                // Must follow the assignment above, or setPosition would reject the target for
                // differing from the old pending value.
                setPosition(target)
                listener.onPendingPositionChanged(tvPendingPos)
                true
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (tvPendingPos >= 0) {
                    // Pending is cleared before the callback, so player position updates caused by
                    // the confirmed seek are no longer filtered by setPosition.
                    val target = tvPendingPos; tvPendingPos = -1L
                    listener.onSeekConfirmed(target); true
                } else super.onKeyDown(keyCode, event)
            }
            // BACK cancels a pending seek; otherwise it falls through to default handling.
            KeyEvent.KEYCODE_BACK -> {
                if (tvPendingPos >= 0) {
                    tvPendingPos = -1L
                    listener.onSeekCancelled(); true
                } else super.onKeyDown(keyCode, event)
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (!gainFocus && tvSeekEnabled && tvPendingPos >= 0) {
            resetPending()
        }
    }

    // ── DVR extension: live indicator ──────────────────────────────────────────────

    private var isDvrMode = false
    private var dvrDuration: Long = TimeUnit.HOURS.toMillis(24)
    private var livePosition: Long = 0

    private val liveIndicatorPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 4f
    }

    fun setDvrMode(enabled: Boolean, dvrWindowHours: Int = 24) {
        isDvrMode = enabled
        // dvrDuration is updated even when disabling, but the bar's duration is overridden only
        // when enabling.
        dvrDuration = TimeUnit.HOURS.toMillis(dvrWindowHours.toLong())
        if (enabled) {
            setDuration(dvrDuration)
        }
        invalidate()
    }

    fun updateLivePosition(positionMs: Long) {
        livePosition = positionMs
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isDvrMode) {
            val availableWidth = width - paddingLeft - paddingRight
            // Example: a 24 h window, live at 12 h, a 1000 px content width and 20 px left padding
            // put the line at x = 520; positions beyond the window land past the content area.
            val x = paddingLeft + (livePosition.toFloat() / dvrDuration) * availableWidth
            canvas.drawLine(x, 0f, x, height.toFloat(), liveIndicatorPaint)
        }
    }
}
