/*
 * Runs an app session of NpawPlugin against the local AnalyticsServers. start is expected to fetch
 * the configuration and send a start carrying the account code, the given parameter and a device
 * UUID. stop is expected to send a beat and then a stop, both under the same session id.
 */
package com.npaw

import com.npaw.standin.AnalyticsServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSessionTest {
    private val servers = AnalyticsServers()

    @After
    fun tearDown() = servers.close()

    @Test
    fun appSessionStartsWithItsConfigThenBeatsAndStops() {
        // Set before the plugin is built, so its requests go to the local servers.
        NpawPlugin.httpClient = servers.client()
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1")

        plugin.session.start(mapOf("param1" to "first"))
        val start = servers.await("/infinity/session/start").single()
        // The start's session id, used below to tie the beat and the stop to it.
        val token = start.query["sessionId"]
        assertTrue(servers.on("/configuration").isNotEmpty())
        assertEquals("account1", start.query["accountCode"])
        assertEquals("first", start.query["param1"])
        assertTrue(start.query["deviceUUID"]!!.isNotEmpty())

        plugin.session.stop()
        val beat = servers.await("/infinity/session/beat").single()
        val stop = servers.await("/infinity/session/stop").single()
        // Both the beat and the stop are expected under the start's session id.
        assertEquals(token, beat.query["sessionId"])
        assertEquals(token, stop.query["sessionId"])
        plugin.destroy()
    }
}
