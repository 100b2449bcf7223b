/*
 * Checks that a user's campaign capping allows a campaign until enough views fall inside the
 * period, ignores views outside it, and keeps campaigns apart.
 */
package com.valnolio.inthegametv.domain.model

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CappingTest {

    /**
     * Builds a user that differs only in its capping items, with campaignCappingCount kept equal
     * to the list size.
     */
    private fun user(items: List<CampaignCappingItem>) = User(
        id = "u", token = null, name = "n", email = "e", phone = null, userRole = "user",
        thumbnail = "", type = null, level = 0, language = "EN", active = true,
        visibleActivities = VisibleActivities(poll = true, quiz = true), foreignId = "f",
        activities = emptyList(), stats = emptyList(), viewedSequenceItemIds = emptyList(),
        viewedActivityIds = emptyList(), lastChannelsTS = emptyMap(), geoData = null,
        campaignCappingItems = items, campaignCappingCount = items.size,
    )

    @Test
    fun campaignIsCappedAfterItsViewsInThePeriod() {
        val twoHours = 2 * 3600 * 1000L
        // With times = 2, one fresh view plus the expired one leaves one view in the period, so c
        // still passes; a second fresh view makes two, and c is refused.
        val capping = CampaignCapping(perPeriodCount = 1, times = 2)
        // a view older than the one-hour period does not count
        val old = CampaignCappingItem("c", System.currentTimeMillis() - twoHours)
        val viewedOnce = user(listOf(old)).addCampaignCappingView("c")
        assertTrue(viewedOnce.checkCapping("c", capping))
        // Views of c do not count against a different campaign id.
        assertTrue(viewedOnce.checkCapping("other", capping))

        val viewedTwice = viewedOnce.addCampaignCappingView("c")
        assertFalse(viewedTwice.checkCapping("c", capping))
    }
}
