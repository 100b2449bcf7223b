/*
 * Checks how PlacementRank orders two placements through compareTo. A visible Inread placement
 * beats a visible Floating one whatever their exposure. Otherwise exposure percent times priority
 * decides, and the placement type breaks a tie. Each rank is built by the rank helper with
 * SdkConfigParser.DEFAULT, a null argument and the type's name held fixed, so a test varies just
 * percent, priority, visibility, type and hidden offset.
 */
package com.syritia.adplayer

import com.syritia.adplayer.config.SdkConfigParser
import com.syritia.adplayer.placements.Exposure
import com.syritia.adplayer.placements.HiddenOffset
import com.syritia.adplayer.placements.PlacementRank
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.utils.Percent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlacementRankTest {
    private fun rank(percent: Int, priority: Int, visible: Boolean, type: PlacementType, hidden: HiddenOffset = HiddenOffset()) =
        PlacementRank(Exposure(Percent(percent), hidden), priority, visible, type, SdkConfigParser.DEFAULT, null, type.name)

    @Test
    fun visibleInreadBeatsFloatingThenExposureTimesPriorityThenType() {
        // a visible in-layout placement takes the player back from the floating one
        assertEquals(1, rank(10, 1, true, PlacementType.Inread).compareTo(rank(100, 1, true, PlacementType.Floating())))
        // Both directions are asserted: 10% Inread against 100% Floating gives 1, and the swapped
        // call gives -1.
        assertEquals(-1, rank(100, 1, true, PlacementType.Floating()).compareTo(rank(10, 1, true, PlacementType.Inread)))
        // exposure times priority: 60% x 1 loses to 40% x 2
        assertTrue(rank(60, 1, true, PlacementType.Inread) < rank(40, 2, true, PlacementType.Inread))
        // same combined rank: fullscreen outranks in-layout
        assertTrue(rank(50, 1, true, PlacementType.Fullscreen) > rank(50, 1, true, PlacementType.Inread))
        // A nonzero left hidden offset alone is enough to mark the placement as side scrolling.
        assertTrue(rank(50, 1, true, PlacementType.Inread, HiddenOffset(left = 5)).isSideScrolling)
    }

    @Test
    fun ofTwoVisibleFloatingPlacementsTheHigherRankWinsInEitherOrder() {
        val more = rank(80, 1, true, PlacementType.Floating())
        val less = rank(40, 1, true, PlacementType.Floating())
        // Both are Floating at priority 1, so 80 against 40 decides, whichever side calls
        // compareTo.
        assertEquals(1, more.compareTo(less))
        assertEquals(-1, less.compareTo(more))
    }
}
