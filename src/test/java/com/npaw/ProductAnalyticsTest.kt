/*
 * Checks the productAnalytics part of NpawPlugin. initialize is expected to start an app session.
 * trackEvent is then expected to send an event named "Custom " plus the event name, under that
 * session's id, with its dimensions as JSON in the query. After productAnalytics is destroyed,
 * which stops the session, newSession is expected to start no new one.
 */
package com.npaw

import com.npaw.analytics.product.ProductAnalyticsSettings
import com.npaw.standin.AnalyticsServers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductAnalyticsTest {
    private val servers = AnalyticsServers()

    @After
    fun tearDown() = servers.close()

    @Test
    fun customEventIsSentInTheAppSession() {
        NpawPlugin.httpClient = servers.client()
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1")

        plugin.productAnalytics.initialize("Home", ProductAnalyticsSettings())
        plugin.productAnalytics.trackEvent("purchase", mutableMapOf("item" to "hat"))

        val start = servers.await("/infinity/session/start").single()
        val event = servers.await("/infinity/session/event").single()
        assertEquals("Custom purchase", event.query["name"])
        // The event is expected to carry the session id of the start before it.
        assertEquals(start.query["sessionId"], event.query["sessionId"])
        // The dimensions parameter is a JSON string, and item is read back from it.
        assertEquals("hat", JSONObject(event.query["dimensions"]!!).getString("item"))
        plugin.destroy()
    }

    @Test
    fun aDestroyedInstanceStartsNoNewSession() {
        NpawPlugin.httpClient = servers.client()
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1")
        plugin.productAnalytics.initialize("Home", ProductAnalyticsSettings())
        servers.await("/infinity/session/start")

        plugin.productAnalytics.destroy()
        // Waits for the stop, so the newSession call below comes after the destroy has taken
        // effect.
        servers.await("/infinity/session/stop")
        plugin.productAnalytics.newSession()
        // Waits up to one second for a second start and expects to see only the first.
        assertEquals(1, servers.await("/infinity/session/start", count = 2, timeoutMs = 1000).size)
        plugin.destroy()
    }
}
