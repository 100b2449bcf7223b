/*
 * Checks that with isOffline set, session requests are kept instead of sent.
 * core.sendAllOfflineEvents later posts them in batches to /offlineEvents, each batch a JSON array
 * of requests. A second send finds nothing left and posts no new batch.
 */
package com.npaw

import com.npaw.core.options.AnalyticsOptions
import com.npaw.standin.AnalyticsServers
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfflineEventsTest {
    private val servers = AnalyticsServers()

    @After
    fun tearDown() = servers.close()

    @Test
    fun eventsKeptOfflineAreSentTogetherLater() {
        NpawPlugin.httpClient = servers.client()
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1", AnalyticsOptions().apply { isOffline = true })

        plugin.session.start()
        plugin.session.event("opened", mutableMapOf("screen" to "home"))
        // The events go to the store, none to NQS.
        Thread.sleep(1000)
        assertTrue(servers.on("/infinity/session/start").isEmpty())

        // The send is expected to finish within 10 seconds with 0 as its result.
        assertEquals(0, plugin.core.sendAllOfflineEvents().get(10, TimeUnit.SECONDS))
        // An event stored while a batch is sent goes in the next batch.
        val requests = servers.on("/offlineEvents").flatMap { batch ->
            JSONArray(batch.body).let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
        }
        // Flattened across batches, the start comes before the event, in the order the calls were
        // made.
        assertEquals(listOf("start", "event"), requests.map { it.getString("request") })
        assertEquals("opened", requests[1].getString("name"))
        val sent = servers.on("/offlineEvents").size
        // Nothing stored is left, so a second send posts no new batch.
        assertEquals(0, plugin.core.sendAllOfflineEvents().get(10, TimeUnit.SECONDS))
        assertEquals(sent, servers.on("/offlineEvents").size)
        plugin.destroy()
    }
}
