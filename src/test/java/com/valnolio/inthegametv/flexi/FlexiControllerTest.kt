/*
 * Drives FlexiController through a real FlexiRenderer in a Robolectric landscape activity and
 * checks when flexis are shown, replaced, refused and closed. The controller's callbacks write
 * into the shared closed, shown and refusals fields, and the tests wait on those through
 * idleUntil, because display finishes in the background and on the main looper. Each test starts
 * from setUp, which signs in on a loaded channel before building the views. It then builds a flexi
 * from inline JSON and passes it to display with options.
 */
package com.valnolio.inthegametv.flexi

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.valnolio.inthegametv.domain.model.CloseInitiator
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.data.model.FlexiModelResponse
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * FlexiController's display and close rules over a real renderer, as the overlay drives them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class FlexiControllerTest {
    /**
     * Each close the controller reports, as flexi id and initiator, in the order reported.
     */
    private val closed = mutableListOf<Pair<String, CloseInitiator>>()
    private val shown = mutableListOf<String>()
    private lateinit var renderer: FlexiRenderer
    private lateinit var controller: FlexiController
    private var refusals = 0

    @Before
    fun setUp() {
        signInOnLoadedChannel()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        renderer = FlexiRenderer(activity)
        root.addView(renderer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.setContentView(root)
        // Only the callbacks the tests observe do anything; canDisplayInteraction allows a flexi
        // only while nothing has been shown yet, and counts each refusal.
        controller = FlexiController(
            root = { root },
            lifecycleScope = renderer.lifecycleScope,
            flexiRenderer = { renderer },
            videoComponent = { root },
            onSoundChange = {},
            onSoundUndoChange = {},
            onResize = { _, _, _, _ -> },
            onUndoResize = {},
            onRevertOverlapVideoRect = {},
            vars = { emptyMap() },
            sendAnalyticsEvent = { _, _ -> },
            onFlexiCloseOrNotValid = { id, initiator -> closed += id to initiator },
            notifyFlexiShown = { id, _ -> shown += id },
            notifyFlexiClosed = {},
            canDisplayInteraction = { shown.isEmpty().also { if (!it) refusals++ } }
        )
    }

    /**
     * The duration entry goes into the screen JSON only when one is given, so a null duration
     * leaves the flexi with no duration of its own.
     */
    private fun flexi(id: String, closeable: Boolean, duration: String?): Flexi {
        val json = """{"name": "score", "screen": {"closable": $closeable, "waitOnReady": 0,
            ${duration?.let { "\"duration\": \"$it\"," } ?: ""} "sound": "1"},
            "objects": [{"class": "box", "rows": [{"class": "line", "height": "100%", "columns": [
                {"class": "left", "width": "100%", "element": {"class": "title", "type": "label", "value": "Goal"}}
            ]}]}]}"""
        // The !! makes a fixture that fails to map stop the test at once.
        val model = FlexiModelResponse.toDomain(Gson().fromJson(json, FlexiModelResponse::class.java))!!
        return Flexi(model, id, "score", null, null)
    }

    /**
     * Only the first argument varies; options(1) leads to a close timer of 1000 ms in the timer
     * test.
     */
    private fun options(time: Int) = InteractionOptions(time, false, false, false, null, isRawData = true)

    // Runs the main looper while the controller's background work goes on, until the condition holds.
    private fun idleUntil(condition: () -> Boolean) {
        // Up to 300 rounds of 50 ms of looper time plus a 10 ms real sleep give background
        // coroutines room to progress. After that, the final assert reports what was recorded.
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("condition not reached: shown=$shown closed=$closed", condition())
    }

    /**
     * Counts only rendered FlexiObjectComponent children, so a replaced flexi still gives one and
     * a full close gives zero.
     */
    private val objectsShown get() = (0 until renderer.childCount).count { renderer.getChildAt(it) is FlexiObjectComponent }

    @Test
    fun backPressClosesOnlyACloseableFlexi() {
        controller.display(flexi("f1", closeable = false, duration = "00:01:00"), options(0), true)
        idleUntil { shown == listOf("f1") && objectsShown == 1 }

        // A flexi that is not closable ignores back press and stays on screen.
        assertFalse(controller.handleBackPressIfNeeded(closeUnfocusable = true))
        assertTrue(controller.hasFlexi)

        controller.display(flexi("f2", closeable = true, duration = "00:01:00"), options(0), true)
        // The new flexi takes the place of the one on screen.
        idleUntil { shown == listOf("f1", "f2") && objectsShown == 1 }
        assertTrue(closed.isEmpty())
        // Back press on the closable flexi closes it, and the close is reported with TIME_OUT as
        // initiator.
        assertTrue(controller.handleBackPressIfNeeded(closeUnfocusable = true))
        idleUntil { objectsShown == 0 }
        assertFalse(controller.hasFlexi)
        assertEquals(listOf("f2" to CloseInitiator.TIME_OUT), closed)
    }

    @Test
    fun closeTimerCountsDownAndClosesTheFlexi() {
        // No duration and no time: the close timer would fire at once, so the flexi is refused.
        controller.display(flexi("f0", closeable = true, duration = null), options(0), true)
        idleUntil { closed.isNotEmpty() }
        // removeAt empties the record, so the second half of the test starts clean.
        assertEquals("f0" to CloseInitiator.FLEXI_ERROR, closed.removeAt(0))
        assertFalse(controller.hasFlexi)

        controller.display(flexi("f1", closeable = true, duration = null), options(1), true)
        idleUntil { controller.hasFlexi }
        // The timer state carries the 1000 ms duration before the close arrives.
        idleUntil { controller.timerState.value.duration == 1000L }
        idleUntil { closed.isNotEmpty() }
        assertEquals(listOf("f1" to CloseInitiator.TIME_OUT), closed)
        assertFalse(controller.hasFlexi)
    }

    @Test
    fun aFlexiRefusedWhileAnotherIsShownLeavesThatOneClosable() {
        controller.display(flexi("f1", closeable = true, duration = "00:01:00"), options(0), false)
        idleUntil { shown == listOf("f1") && objectsShown == 1 }

        // once one is shown, the next is refused by the block check
        controller.display(flexi("f2", closeable = true, duration = "00:01:00"), options(0), false)
        // shown already holds f1, so the block check refuses f2 and counts one refusal.
        idleUntil { refusals == 1 }
        assertTrue(controller.hasFlexi)
        // The refusal does not disturb f1, which still answers back press.
        assertTrue(controller.handleBackPressIfNeeded(closeUnfocusable = true))
    }
}
