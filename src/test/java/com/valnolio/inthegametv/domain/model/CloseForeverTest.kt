/*
 * Checks how each CloseOption sets closedTill and whether the result counts as closed.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.CloseOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CloseForeverTest {

    @Test
    fun closeOptionsSetTheirPeriods() {
        val open = CloseForever("user")
        assertFalse(open.isClosed())

        val now = System.currentTimeMillis()
        val day = open.setCloseOption(CloseOption.DAY)
        assertTrue(day.isClosed())
        // 86,400,000 ms is 24 hours and 28,800,000 ms is 8 hours; the one-minute slack covers time
        // spent between reading now and setting the option.
        assertTrue(day.closedTill - now in 86_400_000L..86_460_000L)
        val eightHours = open.setCloseOption(CloseOption.EIGHT_HOURS)
        assertTrue(eightHours.closedTill - now in 28_800_000L..28_860_000L)

        // NEXT reopens a state that was closed.
        assertFalse(day.setCloseOption(CloseOption.NEXT).isClosed())
        val forever = open.setCloseOption(CloseOption.FOREVER)
        // FOREVER stores -1 yet still counts as closed.
        assertEquals(-1L, forever.closedTill)
        assertTrue(forever.isClosed())
        assertEquals(CloseOption.FOREVER, forever.closeOption)
    }
}
