/*
 * Follows a fetched tag into PlayerWebView and checks the page HTML it loads, its page-finished
 * callback and its two JavaScript bridges. The tag comes first through ScriptFetcherImpl from the
 * local server. The web view is then put in an activity window, which makes it load the page with
 * VALUE_JS_BASE_URL. The page's calls come out of the bridges as JsPlayerIncoming and
 * JsNativeIncoming flows, which are collected into blocking queues. An initAd call whose JSON
 * cannot be read is answered with an error event sent back into the page.
 */
package com.syritia.adplayer

import android.app.Activity
import android.os.Looper
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.player.web.PlayerJsBridge
import com.syritia.adplayer.player.web.NativeJsBridge
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.web.ScriptFetcherImpl
import com.syritia.adplayer.web.TagData
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.player.PlayerDisplayData
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.standin.AdServerStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WebPlayerTest {
    @Test
    fun loadsTheTagsPlayerAndPassesThePageCallsOn() {
        AdServerStandIn().use { server ->
            val context = initSdkDependencies(server)
            PerformanceRecorder.init()
            System.setProperty("com.syritia.adplayer.tagScriptUrl", server.tagScriptUrl())
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val fetched = LinkedBlockingQueue<PlayerResult<TagData, NetworkError>>()
            // No user parameters or ref1 are given, so the page's ref1 is empty.
            ScriptFetcherImpl(scope).fetch(AdPlayerParameters("tag1", "pub1")) { fetched.put(it) }
            val tag = (fetched.poll(10, TimeUnit.SECONDS) as PlayerResult.Success).value

            var loaded = false
            // The last argument runs when the page finishes loading; PlayerDisplayData supplies
            // the 640 x 360 that is written into the page.
            val webView = PlayerWebView(context, tag.script, "tag1", PlayerDisplayData(640, 360)) { loaded = true }
            // the page loads once the player is in a window, as in its placement
            Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(webView)
            shadowOf(Looper.getMainLooper()).idle()
            val page = shadowOf(webView).lastLoadDataWithBaseURL
            assertEquals(PlayerWebView.VALUE_JS_BASE_URL, page.baseUrl)
            assertTrue(page.data, page.data.contains("scriptId: \"script-tag1\", ref1: \"\", expectedWidth: 640, expectedHeight: 360"))
            assertTrue(page.data, page.data.contains("window.playerReady = true;"))
            assertTrue(webView.settings.javaScriptEnabled)
            // Robolectric does not run the page, so the finish is reported by hand to reach the
            // callback.
            webView.webViewClient.onPageFinished(webView, PlayerWebView.VALUE_JS_BASE_URL)
            assertTrue(loaded)

            // the page calls the bridges by the names it knows them under
            val playerEvents = LinkedBlockingQueue<JsPlayerIncoming>()
            val nativeEvents = LinkedBlockingQueue<JsNativeIncoming>()
            // MobileCallback and NativeMediation are the names the page script uses for the two
            // bridges.
            val playerBridge = shadowOf(webView).getJavascriptInterface("MobileCallback") as PlayerJsBridge
            val nativeBridge = shadowOf(webView).getJavascriptInterface("NativeMediation") as NativeJsBridge
            val collecting = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            playerBridge.events.onEach { playerEvents.put(it) }.launchIn(collecting)
            nativeBridge.events.onEach { nativeEvents.put(it) }.launchIn(collecting)
            // Gives both collectors time to start before the first bridge call is made.
            Thread.sleep(200)
            playerBridge.onPlay()
            // The volume arrives from the page as a string and comes out as the number 0.5.
            playerBridge.onAdVolumeChanged("0.5")
            assertTrue(playerEvents.poll(5, TimeUnit.SECONDS) is JsPlayerIncoming.Play)
            assertEquals(JsPlayerIncoming.AdVolumeChanged(0.5), playerEvents.poll(5, TimeUnit.SECONDS))
            nativeBridge.initAd("c1", "vast", "{\"tagUrl\":\"${server.baseUrl()}/vast\"}")
            // The bridge takes tagUrl out of the JSON and fills in 10000L itself, since the JSON
            // holds nothing else.
            assertEquals(JsNativeIncoming.InitAd("c1", "vast", "${server.baseUrl()}/vast", 10000L), nativeEvents.poll(5, TimeUnit.SECONDS))

            // a request it can't read is answered on the page's event dispatcher, for its ad
            nativeBridge.initAd("c1", "vast", "{}")
            // The error answer is posted to the main looper, so the looper is idled before the URL
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            val answer = shadowOf(webView).lastLoadedUrl
            // The answer is a javascript: URL loaded into the web view that dispatches an error
            // event for content id c1.
            assertTrue(answer, answer.startsWith("javascript:window.eventDispatcher.dispatch(\"c1\", \"error\", \"{\\\"error\\\":"))
            collecting.cancel()
            scope.cancel()
        }
    }
}
