/*
 * Checks that AdServerAnalyticsProvider holds tracking events back until SessionManager has a
 * default publisher id, and then sends each one as a request on the server's /track path with its
 * fields as query parameters. Each test starts a fresh server and wires the SDK's dependencies to
 * it with initSdkDependencies. It stores the server's SDK config in PersistentStorage before the
 * provider is initialized, then feeds events and reads the requests the server recorded. Every
 * dependency comes from the shared di container, looked up under lock.
 */
package com.syritia.adplayer

import android.net.Uri
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.adserver.AdServerAnalyticsProvider
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.SessionManager
import com.syritia.standin.AdServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdServerTrackingTest {
    @Test
    fun sendsTrackingPixelOnceThereIsADefaultPublisher() {
        AdServerStandIn().use { server ->
            val context = initSdkDependencies(server)
            // Written before provider.init below, so the server's config is already in storage
            // when the provider starts.
            lock.lock { di.get(PersistentStorage::class) }.putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, server.sdkConfig())
            val sessionManager = lock.lock { di.get(SessionManager::class) }
            val provider = AdServerAnalyticsProvider()
            provider.init(context)

            // without a default publisher the event waits
            provider.onAnalyticsEvent(AnalyticsEvent.PlacementCreated(PlacementId("p1"), TagId("t1"), PlacementType.Inread))
            // awaitRequest gives null when no /track request arrives within 300 ms, so a null here
            // shows the event was held back.
            assertNull(server.awaitRequest("/track", 300))

            // Setting the default publisher releases the held PlacementCreated, and the
            // PlacementHidden sent next is expected to follow it.
            sessionManager.defaultPublisherId = PublisherId("pub1")
            provider.onAnalyticsEvent(AnalyticsEvent.PlacementHidden(PlacementId("p1"), TagId("t1"), PlacementType.Floating(), 1500))

            // The first /track request must be the held PlacementCreated. It carries the publisher
            // set afterwards (pid=pub1), its tag id as stagid, its placement type name as d45 and
            // the session id as d50.
            val first = Uri.parse(server.awaitRequest("/track", 10_000)!!.path)
            assertEquals("placementCreated", first.getQueryParameter("e"))
            assertEquals("pub1", first.getQueryParameter("pid"))
            assertEquals("t1", first.getQueryParameter("stagid"))
            assertEquals("Inread", first.getQueryParameter("d45"))
            assertEquals(sessionManager.sessionId.value, first.getQueryParameter("d50"))
            // Polls every 20 ms for up to 10 s until two /track requests are recorded. If the
            // deadline passes, the [1] lookup below fails instead of the test hanging.
            val deadline = System.currentTimeMillis() + 10_000
            while (server.requests().count { it.path.startsWith("/track") } < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            val second = Uri.parse(server.requests().filter { it.path.startsWith("/track") }[1].path)
            assertEquals("placementHidden", second.getQueryParameter("e"))
            // The 1500 given to PlacementHidden comes back as d42.
            assertEquals("1500", second.getQueryParameter("d42"))
        }
    }

    @Test
    fun eventsThatWaitForADefaultPublisherAreAllSentOnceThereIsOne() {
        AdServerStandIn().use { server ->
            val context = initSdkDependencies(server)
            lock.lock { di.get(PersistentStorage::class) }.putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, server.sdkConfig())
            val provider = AdServerAnalyticsProvider()
            provider.init(context)
            provider.onAnalyticsEvent(AnalyticsEvent.PlacementCreated(PlacementId("p1"), TagId("t1"), PlacementType.Inread))
            provider.onAnalyticsEvent(AnalyticsEvent.PlacementCreated(PlacementId("p2"), TagId("t1"), PlacementType.Inread))

            // Both PlacementCreated events, for p1 and p2, were queued while no publisher existed.
            lock.lock { di.get(SessionManager::class) }.defaultPublisherId = PublisherId("pub1")
            provider.onAnalyticsEvent(AnalyticsEvent.PlacementHidden(PlacementId("p1"), TagId("t1"), PlacementType.Inread, 1500))
            // Waits for three /track requests, then compares the event names sorted, so the order
            // of sending is not checked: sorted, the two placementCreated come before
            // placementHidden.
            val deadline = System.currentTimeMillis() + 10_000
            while (server.requests().count { it.path.startsWith("/track") } < 3 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            // the first event waits too, not only the last one before the publisher
            assertEquals(listOf("placementCreated", "placementCreated", "placementHidden"),
                server.requests().filter { it.path.startsWith("/track") }.map { Uri.parse(it.path).getQueryParameter("e") }.sorted())
        }
    }
}
