/*
 * Tests two things. One is SdkConfigParser's field-by-field fallback to DEFAULT. The other is the
 * SdkConfigProvider refresh round trip with the local server. The refresh test expects a POST to
 * /config/sdk that carries the SDK version. It then polls the provider's config flow until the
 * tracking URL points at the server. Finally it rebuilds the dependencies to show that the
 * downloaded config is read back from storage.
 */
package com.syritia.adplayer

import com.syritia.adplayer.config.SdkConfigParser
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.standin.AdServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkConfigTest {
    @Test
    fun parsesServerValuesAndFallsBackToDefaults() {
        // A JSON object with some bad fields still yields a config; only text that is not JSON
        // gives null.
        val config = SdkConfigParser.parse(
            """{"analyticsRetries": 7, "defaultFloatingSize": 0.25, "crashReportEvents": [1, 3], "enableSplit": "maybe"}""")!!
        assertEquals(7, config.analyticsRetries)
        // 0.25 is exact in a Float, so a plain equality check works.
        assertEquals(0.25f, config.defaultFloatingSize)
        assertEquals(listOf(1, 3), config.crashReportEvents)
        // a value of the wrong type and a missing key both keep the default
        assertEquals(SdkConfigParser.DEFAULT.enableSplit, config.enableSplit)
        assertEquals(SdkConfigParser.DEFAULT.networkReadTimeoutMilli, config.networkReadTimeoutMilli)
        assertNull(SdkConfigParser.parse("not json"))
    }

    @Test
    fun refreshDownloadsStoresAndPublishesTheConfig() {
        AdServerStandIn().use { server ->
            initSdkDependencies(server)
            val provider = lock.lock { di.get(SdkConfigProvider::class) }
            provider.refreshConfig(lock.lock { di.get(AnalyticsDataProvider::class) })

            // The refresh runs in the background, so the test waits up to 10 s for the request to
            // reach the server.
            val request = server.awaitRequest("/config/sdk", 10_000)!!
            assertEquals("POST", request.method)
            // The body is the assertion message, so a mismatch shows what was actually sent.
            assertTrue(request.body, request.body.contains("\"sdkVersion\":\"1.5.0-current-publish\""))
            val deadline = System.currentTimeMillis() + 10_000
            // The config flow changes only after the response is handled, so it is polled every 20
            // ms for up to 10 s.
            while (provider.config.value.adServerTrackingUrl != server.baseUrl() + "/track" && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            assertEquals(server.baseUrl() + "/track", provider.config.value.adServerTrackingUrl)
            // a new start reads the stored config
            initSdkDependencies(server)
            // No refresh is started after the rebuild, so this URL can come only from what the
            // first run stored.
            assertEquals(server.baseUrl() + "/track", lock.lock { di.get(SdkConfigProvider::class) }.config.value.adServerTrackingUrl)
        }
    }
}
