/*
 * Tests the balancer inside NpawPlugin through its OkHttp client. The AnalyticsServers serve a
 * small HLS playlist and two segments, and also answer decisions with a CDN list the test can
 * change. A manifest request sets off a decision request. Once the core's DECISION_FINISHED common
 * variable is true, segments are expected to go to the first CDN's host, or to the next when that
 * one fails, with LAST_USED_CDN naming the CDN that served. Further cases check that non-media
 * requests keep their host, that a failed decision leaves requests unchanged, and that a destroyed
 * plugin asks for no more decisions.
 */
package com.npaw

import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.standin.AnalyticsServers
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BalancerTest {
    private val servers = AnalyticsServers().apply {
        // Two 4-second segments, named as the requests below ask for them.
        files["/live/master.m3u8"] = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nsegment1.ts\n#EXTINF:4.0,\nsegment2.ts\n#EXT-X-ENDLIST\n"
        files["/live/segment1.ts"] = "segment 1"
        files["/live/segment2.ts"] = "segment 2"
    }

    @After
    fun tearDown() = servers.close()

    /**
     * Runs one request on the balancer's client, closes the response and returns its status code.
     */
    private fun get(plugin: NpawPlugin, url: String) =
        plugin.balancer.client.newCall(Request.Builder().url(url).build()).execute().use { it.code }

    @Test
    fun segmentsFollowTheDecisionAndSkipAFailingCdn() {
        NpawPlugin.httpClient = servers.client()
        // Both CDNs reach the same local servers under different host names, so the host each
        // request arrives with shows which CDN served it.
        servers.cdns = listOf(AnalyticsServers.Cdn("CDN_A", "localhost"), AnalyticsServers.Cdn("CDN_B", "127.0.0.1"))
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1")

        assertEquals(200, get(plugin, "https://origin.example/live/master.m3u8"))
        val decision = servers.await("/decision").single()
        // The reported resource is the local address and port, not the origin URL the request
        // used.
        assertEquals("http://127.0.0.1:${servers.port}/live/master.m3u8", decision.query["resource"])
        // Waits up to 5 seconds for the decision to be marked finished.
        val end = System.currentTimeMillis() + 5000
        while (plugin.core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.DECISION_FINISHED) != true &&
            System.currentTimeMillis() < end) Thread.sleep(10)

        assertEquals(200, get(plugin, "https://origin.example/live/segment1.ts"))
        // CDN_A is first in the list, so its host, localhost, is expected.
        assertEquals("localhost", servers.on("/live/segment1.ts").last().host)
        assertEquals("CDN_A", plugin.core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.LAST_USED_CDN))

        // CDN_A now fails, so segment2 is expected to reach localhost first and then 127.0.0.1.
        servers.cdns = listOf(AnalyticsServers.Cdn("CDN_A", "localhost", failing = true), AnalyticsServers.Cdn("CDN_B", "127.0.0.1"))
        assertEquals(200, get(plugin, "https://origin.example/live/segment2.ts"))
        assertEquals(listOf("localhost", "127.0.0.1"), servers.on("/live/segment2.ts").map { it.host })
        assertEquals("CDN_B", plugin.core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.LAST_USED_CDN))

        // A destroyed plugin's balancer asks for no more decisions: the manifest just goes through.
        plugin.destroy()
        assertEquals(200, get(plugin, "https://origin.example/live/master.m3u8"))
        // Waits up to one second for a second decision and expects to see only the first.
        assertEquals(1, servers.await("/decision", count = 2, timeoutMs = 1000).size)
    }

    @Test
    fun manifestBalancingLeavesOtherRequestsAlone() {
        NpawPlugin.httpClient = servers.client()
        servers.cdns = listOf(AnalyticsServers.Cdn("CDN_A", "localhost"), AnalyticsServers.Cdn("CDN_B", "127.0.0.1"))
        // balanceManifests is on, and the licence request below checks that other paths are still
        // left alone.
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1", balancerOptions = BalancerOptions().apply { balanceManifests = true })

        assertEquals(200, get(plugin, "https://origin.example/live/master.m3u8"))
        servers.await("/decision")
        val end = System.currentTimeMillis() + 5000
        while (plugin.core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.DECISION_FINISHED) != true &&
            System.currentTimeMillis() < end) Thread.sleep(10)

        // A licence request is no media: it goes to its own host, not to the CDN.
        assertEquals(200, get(plugin, "https://origin.example/drm/license"))
        assertEquals("127.0.0.1", servers.on("/drm/license").single().host)
        plugin.destroy()
    }

    @Test
    fun aFailedDecisionEndsTheWaitAndLeavesRequestsAsTheyAre() {
        NpawPlugin.httpClient = servers.client()
        // The servers give no decision, so the balancer has nothing to apply.
        servers.decisionAvailable = false
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1")

        assertEquals(200, get(plugin, "https://origin.example/live/master.m3u8"))
        servers.await("/decision")
        val end = System.currentTimeMillis() + 5000
        while (plugin.core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.DECISION_FINISHED) != true &&
            System.currentTimeMillis() < end) Thread.sleep(10)
        // Even a failed decision is expected to be marked finished, so anything waiting on it is
        // released.
        assertEquals(true, plugin.core.getCommonVariable(Balancer.PRODUCT_KEY, Balancer.DECISION_FINISHED))

        assertEquals(200, get(plugin, "https://origin.example/live/segment1.ts"))
        // With no decision, the segment is expected once, at the unbalanced host.
        assertEquals("127.0.0.1", servers.on("/live/segment1.ts").single().host)
        plugin.destroy()
    }
}
