/*
 * Drives the TV seeking of DvrTimeBar with D-pad key presses and records the listener callbacks it
 * makes. A stub listener reports a 60 s timeline with the playhead at 5 s, and it can refuse
 * seeking. The tests show that each press steps 10 s from the pending position and is clamped at
 * the timeline's start. Enter confirms the seek and Back cancels it. A press made while seeking is
 * refused drops the pending seek without any cancel event.
 */
package am.mediastre.mediastreamplatformsdkandroid.utils

import android.view.KeyEvent

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DvrTimeBarTest {

    private class Listener(var allowed: Boolean = true) : DvrTimeBar.TvSeekListener {
        val events = mutableListOf<String>()
        override val durationMs = 60_000L
        override val positionMs = 5_000L
        override val isSeekAllowed: Boolean get() = allowed
        override fun onSeekStarted() { events += "started" }
        override fun onPendingPositionChanged(pendingMs: Long) { events += "pending $pendingMs" }
        override fun onSeekConfirmed(targetMs: Long) { events += "confirmed $targetMs" }
        override fun onSeekCancelled() { events += "cancelled" }
    }

    /**
     * Sends a key-down event straight to the bar's onKeyDown, with no focus or dispatch involved.
     */
    private fun DvrTimeBar.press(keyCode: Int) = onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test
    fun dpadStepsFromThePendingPositionWithinTheTimelineAndConfirms() {
        val bar = DvrTimeBar(RuntimeEnvironment.getApplication())
        val listener = Listener()
        bar.setTvSeekEnabled(true)
        bar.setTvSeekListener(listener)

        bar.press(KeyEvent.KEYCODE_DPAD_LEFT)
        bar.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        bar.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        bar.press(KeyEvent.KEYCODE_ENTER)
        // Left from 5000 gives -5000, which is clamped to 0. Each Right then adds 10000 to the
        // pending value rather than to the playhead, so Enter confirms 20000.
        assertEquals(listOf("started", "pending 0", "pending 10000", "pending 20000", "confirmed 20000"), listener.events)
    }

    @Test
    fun backCancelsAPendingSeekAndADisallowedSeekDropsItSilently() {
        val bar = DvrTimeBar(RuntimeEnvironment.getApplication())
        val listener = Listener()
        bar.setTvSeekEnabled(true)
        bar.setTvSeekListener(listener)

        bar.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        bar.press(KeyEvent.KEYCODE_BACK)
        bar.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        listener.allowed = false
        bar.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        listener.allowed = true
        bar.press(KeyEvent.KEYCODE_ENTER)
        // After Back, the next seek starts again from the playhead: 5000 + 10000 gives 15000. The
        // refused press ends that seek with no event, so the final Enter confirms nothing.
        assertEquals(listOf("started", "pending 15000", "cancelled", "started", "pending 15000"), listener.events)
    }
}
