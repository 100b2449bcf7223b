/*
 * Checks that ScriptFetcherImpl merges two concurrent fetches with the same parameters into one
 * request to the server's player endpoint, and gives each callback the result. Each result's
 * player config is checked, and so is the HTML it generates. In that HTML, the [USER_ID]
 * placeholder in ref1 must be replaced by the id from UserParameters, and the width passed to
 * getFullHtml must appear.
 */
package com.syritia.adplayer

import com.syritia.adplayer.web.ScriptFetcherImpl
import com.syritia.adplayer.web.TagData
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.standin.AdServerStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TagFetchTest {
    @Test
    fun downloadsTheTagOnceForAllWaitingCallers() {
        AdServerStandIn().use { server ->
            initSdkDependencies(server)
            // Points the fetcher at the server's tag script URL through a system property.
            System.setProperty("com.syritia.adplayer.tagScriptUrl", server.tagScriptUrl())
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val results = LinkedBlockingQueue<PlayerResult<TagData, NetworkError>>()
            val fetcher = ScriptFetcherImpl(scope)
            val params = AdPlayerParameters("tag1", "pub1", userParams = UserParameters("user7"), ref1 = "u=[USER_ID]")
            // Both fetches start back to back with equal parameters, before either can finish.
            fetcher.fetch(params) { results.put(it) }
            fetcher.fetch(params) { results.put(it) }

            repeat(2) {
                // If poll times out it returns null, and that fails the cast just as a non-success
                // result would.
                val data = (results.poll(10, TimeUnit.SECONDS) as PlayerResult.Success).value
                assertEquals("script-tag1", data.playerConfig.scriptId)
                assertEquals(Position.BOTTOM_LEFT, data.playerConfig.objFloating!!.position)
                assertEquals("cms1", data.playerConfig.objContent!!.cmsId)
                val html = data.script.getFullHtml(320, 180)
                // u=[USER_ID] becomes u=user7, and 320 is the width given to getFullHtml.
                assertTrue(html, html.contains("scriptId: \"script-tag1\", ref1: \"u=user7\", expectedWidth: 320"))
                assertTrue(html, html.contains("window.playerReady = true;"))
            }
            // Exactly one request for tag1 shows that the second caller shared the first download.
            assertEquals(1, server.requests().count { it.path == "/player?tag=tag1&publisher=pub1" })
            scope.cancel()
        }
    }
}
