/*
 * Receives player and content lifecycle callbacks from page JavaScript, republishes each as a
 * JsPlayerIncoming event on events, and sends JsPlayerOutgoing events back to the page. Every
 * JavascriptInterface method is a one-line relay: it wraps its arguments in the matching event and
 * calls tryEmit, so the JavaScript thread does not wait on a collector. Outgoing events are
 * formatted into a window.eventDispatcher.dispatch call and loaded into the WebView on its own
 * thread under a time limit. Each one is also reported to the debug bridge.
 */
package com.syritia.adplayer.player.web

import android.webkit.JavascriptInterface

import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayer.utils.TIME_TO_AVOID_ANR_MILLI
import com.syritia.adplayer.utils.toDoubleOrNull
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.player.web.JsPlayerOutgoing
import com.syritia.adplayermp.utils.CoroutineContextProvider

import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import org.json.JSONObject

internal class PlayerJsBridge(private val webView: PlayerWebView, private val tagId: String) {
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock { di.inject(CoroutineContextProvider::class) }

    private val uiScope = CoroutineScope(coroutineContextProvider.main)

    /**
     * Every callback below emits on this flow with tryEmit, which never suspends. What each event
     * means is left entirely to whoever collects events.
     */
    private val _events: MutableSharedFlow<JsPlayerIncoming> = MutableSharedFlowConfigured()
    val events: Flow<JsPlayerIncoming> = _events

    private val debugBridge: DebugBridge by lock.lock.withLock { di.inject(DebugBridge::class) }

    @JavascriptInterface
    fun onInventory() {
        _events.tryEmit(JsPlayerIncoming.Inventory())
    }

    @JavascriptInterface
    fun onLoad() {
        _events.tryEmit(JsPlayerIncoming.Load())
    }

    @JavascriptInterface
    fun onPlay() {
        _events.tryEmit(JsPlayerIncoming.Play())
    }

    @JavascriptInterface
    fun onPlay25() {
        _events.tryEmit(JsPlayerIncoming.Play25())
    }

    @JavascriptInterface
    fun onPlay50() {
        _events.tryEmit(JsPlayerIncoming.Play50())
    }

    @JavascriptInterface
    fun onPlay75() {
        _events.tryEmit(JsPlayerIncoming.Play75())
    }

    @JavascriptInterface
    fun onPlay100() {
        _events.tryEmit(JsPlayerIncoming.Play100())
    }

    @JavascriptInterface
    fun onFullScreenRequest() {
        _events.tryEmit(JsPlayerIncoming.FullScreenRequest())
    }

    @JavascriptInterface
    fun onClickThrough() {
        _events.tryEmit(JsPlayerIncoming.ClickThrough())
    }

    @JavascriptInterface
    fun onSkip() {
        _events.tryEmit(JsPlayerIncoming.Skip())
    }

    @JavascriptInterface
    fun onSkipAvailable() {
        _events.tryEmit(JsPlayerIncoming.SkipAvailable())
    }

    @JavascriptInterface
    fun onClose() {
        _events.tryEmit(JsPlayerIncoming.Close())
    }

    @JavascriptInterface
    fun onAdPlaying() {
        _events.tryEmit(JsPlayerIncoming.AdPlaying())
    }

    @JavascriptInterface
    fun onAdPaused() {
        _events.tryEmit(JsPlayerIncoming.AdPaused())
    }

    @JavascriptInterface
    fun onContentPlaying(content: String?) {
        _events.tryEmit(JsPlayerIncoming.ContentPlaying(content))
    }

    @JavascriptInterface
    fun onContentPaused() {
        _events.tryEmit(JsPlayerIncoming.ContentPaused())
    }

    @JavascriptInterface
    fun onMute() {
        _events.tryEmit(JsPlayerIncoming.Mute())
    }

    /**
     * The level arrives as a Float converted directly from the JavaScript number argument.
     */
    @JavascriptInterface
    fun onUnmute(volume: Float) {
        _events.tryEmit(JsPlayerIncoming.Unmute(volume))
    }

    @JavascriptInterface
    fun onError(message: String?) {
        _events.tryEmit(JsPlayerIncoming.Error(message))
    }

    @JavascriptInterface
    fun onAdError(message: String?) {
        _events.tryEmit(JsPlayerIncoming.AdError(message))
    }

    @JavascriptInterface
    fun onContentStarted() {
        _events.tryEmit(JsPlayerIncoming.ContentStarted())
    }

    @JavascriptInterface
    fun onContentPlay25() {
        _events.tryEmit(JsPlayerIncoming.ContentPlay25())
    }

    @JavascriptInterface
    fun onContentPlay50() {
        _events.tryEmit(JsPlayerIncoming.ContentPlay50())
    }

    @JavascriptInterface
    fun onContentPlay75() {
        _events.tryEmit(JsPlayerIncoming.ContentPlay75())
    }

    @JavascriptInterface
    fun onContentPlay100() {
        _events.tryEmit(JsPlayerIncoming.ContentPlay100())
    }

    @JavascriptInterface
    fun onContentPauseClicked() {
        _events.tryEmit(JsPlayerIncoming.ContentPauseClicked())
    }

    @JavascriptInterface
    fun onContentPlayClicked() {
        _events.tryEmit(JsPlayerIncoming.ContentPlayClicked())
    }

    @JavascriptInterface
    fun onPlayerClicked() {
        _events.tryEmit(JsPlayerIncoming.PlayerClicked())
    }

    /**
     * netFilterJson is forwarded as the raw string; no JSON parsing happens here.
     */
    @JavascriptInterface
    fun onNetFilter(netFilterJson: String?) {
        _events.tryEmit(JsPlayerIncoming.NetFilter(netFilterJson))
    }

    @JavascriptInterface
    fun onDebugItem(name: String?, value: String?) {
        _events.tryEmit(JsPlayerIncoming.DebugItem(name, value))
    }

    @JavascriptInterface
    fun onDebugItemsEnded() {
        _events.tryEmit(JsPlayerIncoming.DebugItemsEnded())
    }

    @JavascriptInterface
    fun onAdFetchingCompleted() {
        _events.tryEmit(JsPlayerIncoming.AdFetchingCompleted())
    }
    @JavascriptInterface
    fun onPlayerDisplayCompleted() {
        _events.tryEmit(JsPlayerIncoming.PlayerDisplayCompleted())
    }

    @JavascriptInterface
    fun onAdVolumeChanged(level: String?) {
        _events.tryEmit(JsPlayerIncoming.AdVolumeChanged(level?.toDoubleOrNull()))
    }

    @JavascriptInterface
    fun onContentVolumeChanged(level: String?) {
        _events.tryEmit(JsPlayerIncoming.ContentVolumeChanged(level?.toDoubleOrNull()))
    }

    @JavascriptInterface
    fun onContentNextClicked() {
        _events.tryEmit(JsPlayerIncoming.ContentNextClicked())
    }

    @JavascriptInterface
    fun onContentPrevClicked() {
        _events.tryEmit(JsPlayerIncoming.ContentPrevClicked())
    }

    fun dispatchEventToJs(event: JsPlayerOutgoing) {
        // The work is posted to the WebView's thread. There, formatting and loadUrl run inside
        // runBlocking under withTimeout(TIME_TO_AVOID_ANR_MILLI), and a
        // TimeoutCancellationException is caught so it never escapes the posted block.
        webView?.post {
            try {
                runBlocking {
                    withTimeout(TIME_TO_AVOID_ANR_MILLI) {
                        // The first and second elements of the eventName pair become the first two
                        // dispatch arguments, and eventData becomes the third. All three are
                        // quoted by jsString, so eventData reaches the page as a string; a null
                        // eventData becomes "null".
                        val js = String.format("window.eventDispatcher.dispatch(%s, %s, %s);", jsString(event.eventName.first), jsString(event.eventName.second), jsString(event.eventData))
                        webView.loadUrl("javascript:$js")
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // dispatch took too long; the event is dropped
            }
        }
        // Runs on the caller's thread before the posted block, so the debug bridge sees the event
        // even when the timeout drops it.
        debugBridge.onWebViewEvent(tagId, event)
    }

    private fun jsString(value: Any?): String =
        JSONObject.quote(value.toString()).replace("%", "\\u0025")
}
