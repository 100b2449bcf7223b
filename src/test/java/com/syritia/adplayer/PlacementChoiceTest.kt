/*
 * Checks how PlacementsManagerImpl.pickPlacements picks one placement per tag from allPlacements
 * and publishes it in placementsByTag. The nested Placement class is a minimal PlayerPlacement.
 * Its rank is built once from its starting exposure, a priority, a more-than-50-percent flag, its
 * type and its id, while its visibility follows the live exposure flow. The test changes
 * allPlacements and one exposure between calls and reads the pick after each call, so a pick can
 * depend on the one made before it.
 */
package com.syritia.adplayer

import android.view.ViewGroup
import com.syritia.adplayer.config.SdkConfigParser
import com.syritia.adplayer.placements.Exposure
import com.syritia.adplayer.placements.HiddenOffset
import com.syritia.adplayer.placements.PlacementRank
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlacementsManagerImpl
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.utils.Percent
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.standin.AdServerStandIn
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlacementChoiceTest {
    /**
     * Every instance has tag1, so all of them compete for the same entry in placementsByTag.
     * Priority defaults to 100.
     */
    private class Placement(
        id: String,
        percent: Int,
        priority: Int = 100,
        override val type: PlacementType = PlacementType.Inread,
        override val parentPlacementId: PlacementId? = null,
        override var parentHiddenOffset: HiddenOffset? = null,
    ) : PlayerPlacement {
        override val placementId = PlacementId(id)
        override val tagId: TagId? = TagId("tag1")
        override val playerTag: PlayerTag? = null
        override val who = id
        override val exposure = MutableStateFlow(Exposure(Percent(percent)))
        /**
         * Built from the exposure value at construction. The later change to full's exposure
         * updates placementVisible but does not rebuild this rank.
         */
        override val rank = MutableStateFlow(
            PlacementRank(exposure.value, priority, percent > 50, type, SdkConfigParser.DEFAULT, null, id))
        override val floatingScope = MutableStateFlow<ViewGroup?>(null)
        override var floatingScopeIdBeforeConfigChange: Int? = null
        override var allowFloatingAbove = false
        /**
         * Visible means more than 50 percent exposed: half at 60 counts as visible, hidden at 10
         * does not.
         */
        override val placementVisible get() = exposure.value.visiblePercent > 50
        override var appearOnPlay = false
        override val isInInitialState = false
        override var allowedGuiState = PlayerGuiState()
        override val animateTransition = false
        override fun getDisplayDuration() = 0L
        override fun onTagAvailable(tag: PlayerTag) {}
        override fun reportExposureExternal() {}
        override fun onChildPlacementCreated(placementId: PlacementId) {}
        override fun onChildPlacementDestroyed(placementId: PlacementId) {}
        override fun onParentOutOfView(hiddenOffset: HiddenOffset) {}
        override fun onParentInView() {}
    }

    @Test
    fun picksTheVisiblePlacementOfHighestRankAndKeepsItWhileAttached() {
        AdServerStandIn().use { server ->
            initSdkDependencies(server)
            val manager = PlacementsManagerImpl()
            // hidden has the highest priority in the first set but only 10 percent exposure, so
            // half, the only visible one, is picked.
            val hidden = Placement("hidden", 10, priority = 1000)
            val half = Placement("half", 60)
            val full = Placement("full", 100)
            // a floating child of "full" whose parent is scrolled off its top edge
            val floating = Placement("floating", 100, priority = 9999, type = PlacementType.Floating(),
                parentPlacementId = full.placementId, parentHiddenOffset = HiddenOffset(bottom = 40))

            // associateBy keys each placement by its placementId, which gives the map shape
            // allPlacements holds.
            manager.allPlacements.value = listOf(hidden, half).associateBy { it.placementId }
            manager.pickPlacements()
            assertEquals("half", manager.placementsByTag.value[TagId("tag1")]?.who)

            // a better visible one takes over; the floating one above its parent never does
            manager.allPlacements.value = listOf(hidden, half, full, floating).associateBy { it.placementId }
            manager.pickPlacements()
            assertEquals("full", manager.placementsByTag.value[TagId("tag1")]?.who)

            // with nothing visible left, the picked placement stays while it is attached
            full.exposure.value = Exposure(Percent.ZERO)
            manager.allPlacements.value = listOf(hidden, full).associateBy { it.placementId }
            // full is now at 0 percent and hidden at 10, so neither is visible, and the pick stays
            // on full instead of moving to hidden.
            manager.pickPlacements()
            assertEquals("full", manager.placementsByTag.value[TagId("tag1")]?.who)
            // hidden's 10 percent exposure is below the 50 percent threshold, so the manager
            // reports it as not visible.
            assertFalse(manager.isVisible(hidden))
        }
    }
}
