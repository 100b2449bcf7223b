/*
 * Covers two things. One is RetryOperation's cap on tries, with RetryStrategy.EXPONENTIAL delays.
 * The other is PlaylistDataManagerImpl loading a playlist from the local server and moving its
 * playing index. The playlist test first sets the config URL property and stores the server's SDK
 * config in PersistentStorage. It then loads the playlist and polls playlistData until it is
 * filled. Index steps wrap around both ends of the two-item list. A content id reported by the
 * page changes the index only when it names a known item.
 */
package com.syritia.adplayer

import com.syritia.adplayermp.player.playlist.PlaylistDataManagerImpl
import com.syritia.adplayermp.player.web.JsPlayerContentId
import com.syritia.adplayermp.utils.RetryOperation
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.standin.AdServerStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RetryAndPlaylistTest {
    @Test
    fun retriesCapTheTotalTriesAndDoubleTheWait() {
        AdServerStandIn().use { initSdkDependencies(it) }
        // The delay doubles per attempt from the 100 ms base: attempts 1, 2 and 3 give 100, 200
        // and 400 ms.
        assertEquals(listOf(100L, 200L, 400L), (1..3).map { RetryStrategy.EXPONENTIAL.calculateDelay(it, 100L) })
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // Created for 3 tries in all. The first two failures return true, meaning another try
        // remains, and the third returns false.
        val operation = RetryOperation(3, 100L, RetryStrategy.EXPONENTIAL) {}
        assertTrue(operation.operationFailed(scope))
        assertTrue(operation.operationFailed(scope))
        assertFalse(operation.operationFailed(scope))
        scope.cancel()
    }

    @Test
    fun playlistLoadsFromTheServerAndStepsAroundIt() {
        AdServerStandIn().use { server ->
            initSdkDependencies(server)
            server.playlists["cms1"] = PLAYLIST
            // This system property carries the config URL, which points the SDK at the local
            // server.
            System.setProperty("com.syritia.adplayer.configUrl", server.configUrl())
            com.syritia.adplayermp.di.lock.lock {
                com.syritia.adplayermp.di.di.get(com.syritia.adplayermp.storage.PersistentStorage::class)
            }.putString(com.syritia.adplayer.config.StoredSdkConfigProviderObject.KEY_SDK_CONFIG, server.sdkConfig())
            val manager = PlaylistDataManagerImpl("cms1")
            manager.loadPlaylistData(false)
            val deadline = System.currentTimeMillis() + 10_000
            // loadPlaylistData returns before the data arrives, so the flow is polled for up to 10
            // s.
            while (manager.playlistData.value == null && System.currentTimeMillis() < deadline) Thread.sleep(20)

            assertEquals(listOf("First", "Second"), manager.playlistData.value!!.playlistItems.map { it.title })
            // The request names the CMS type and the id given to the manager.
            assertTrue(server.requests().any { it.path == "/playlist?cmsType=playlist&id=cms1" })
            // Two steps forward from index 0 over two items wrap back to 0.
            manager.onNextContent()
            manager.onNextContent()
            assertEquals(0, manager.playingContentIndex.value)
            // One step back from 0 wraps to the last index, 1.
            manager.onPrevContent()
            assertEquals(1, manager.playingContentIndex.value)
            // the page's content ids: an unknown one changes nothing, a known one rules over index steps
            manager.onPlayingContentChanged(JsPlayerContentId("c9"))
            assertEquals(1, manager.playingContentIndex.value)
            manager.onPlayingContentChanged(JsPlayerContentId("c1"))
            manager.onNextContent()
            // Stepping from the index that c1 set lands on 0, so the id replaced index 1 with its
            // own position.
            assertEquals(0, manager.playingContentIndex.value)
        }
    }
}
