/*
 * Checks with Robolectric that block flags written through one ITGSettings instance are read back
 * by fresh instances on the same application context, and that clearAll resets them for every
 * later instance.
 */
package com.valnolio.inthegametv

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ITGSettingsTest {

    @Test
    fun blocksStayForLaterSettingsUntilClearAll() {
        val context = RuntimeEnvironment.getApplication()
        val settings = ITGSettings(context)
        assertTrue(settings.setBlockMenu(true))
        assertTrue(settings.setBlockNotifications(true))

        val later = ITGSettings(context)
        assertTrue(later.getBlockMenu())
        assertTrue(later.getBlockNotifications())
        // Sidebar and slip were never set, so they must still read false.
        assertFalse(later.getBlockSidebar())
        assertFalse(later.getBlockSlip())

        later.clearAll()
        assertFalse(ITGSettings(context).getBlockMenu())
        assertFalse(ITGSettings(context).getBlockNotifications())
    }
}
