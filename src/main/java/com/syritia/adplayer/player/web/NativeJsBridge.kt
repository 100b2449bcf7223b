/*
 * Exposes methods that page JavaScript in the player WebView calls to drive a native ad, and sends
 * native events back into that page. Each control call checks its arguments, parses any JSON
 * payload, and emits a JsNativeIncoming event on events for a collector elsewhere to act on. A
 * missing argument or a bad payload instead produces a JsNativeOutgoing.Error reply through
 * dispatchEventToJs. The getter calls answer synchronously from nativeVideoPlayer and fall back to
 * zero or false while it is null. dispatchEventToJs turns an event into a
 * window.eventDispatcher.dispatch call, runs it on the WebView's thread and reports it to the
 * debug bridge.
 */
package com.syritia.adplayer.player.web

import android.webkit.JavascriptInterface

import com.syritia.adplayer.player.native_.NativeAdsPresenter
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing

import kotlin.concurrent.withLock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

import org.json.JSONException
import org.json.JSONObject

internal class NativeJsBridge(private val webView: PlayerWebView, private val tagId: String) {
    private val TAG: String = NativeJsBridge::class.simpleName.toString()

    companion object {
        private const val JSON_TAG = "tagUrl"
        private const val JSON_TIMEOUT = "loadTimeout"
        private const val JSON_VOLUME = "volume"
    }

    /**
     * The JavascriptInterface methods below run on a WebView background thread, not the main
     * thread, so they emit with tryEmit, which returns at once instead of suspending.
     */
    private val _events: MutableSharedFlow<JsNativeIncoming> = MutableSharedFlowConfigured()
    val events: Flow<JsNativeIncoming> = _events

    /**
     * Assigned from outside this class; while it is null every getter answers 0, 0.0, 0f or false.
     */
    var nativeVideoPlayer: NativeAdsPresenter? = null

    /**
     * Obtained from di while holding lock.lock; it only receives a copy of each outgoing event.
     */
    private val debugBridge: DebugBridge by lock.lock.withLock { di.inject(DebugBridge::class) }

    @JavascriptInterface
    fun initAd(contextId: String?, type: String?, data: String?) {
        log(TAG, "initAd() called with: contextId = $contextId, type = $type, data = $data")

        // The null checks run in the order contextId, type, data, and each replies with an Error
        // and returns before any parsing. The Error for a null contextId carries the text "null"
        // as its context ID, because jsString stringifies null.
        if (contextId == null) {
            log(TAG, "initAd: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "initAd: null contextId"
                )
            )
            return
        }

        if (type == null) {
            log(TAG, "initAd: null type")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "initAd: null type"
                )
            )
            return
        }

        if (data == null) {
            log(TAG, "initAd: null data")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "initAd: null data"
                )
            )
            return
        }

        try {
            // Invalid JSON in data throws JSONException here, and so does a missing tagUrl on the
            // next line. Both land in the catch and reach JavaScript as an Error that keeps the
            // same contextId.
            val json = JSONObject(data)

            val tagUrl = json.getString(JSON_TAG)
            // Falls back to 10000 when the key is missing or its value cannot be read as a number.
            // For example, {"tagUrl":"u"} yields 10000, while {"tagUrl":"u","loadTimeout":5000}
            // yields 5000.
            val loadTimeout = json.optLong(JSON_TIMEOUT, 10000L)

            _events.tryEmit(
                JsNativeIncoming.InitAd(
                    contextId = contextId,
                    type = type,
                    tagUrl = tagUrl,
                    loadTimeout = loadTimeout,
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "failed to parse payload data: ${e.message}"
                )
            )
        }
    }

    /**
     * startAd, pauseAd, resumeAd and stopAd share one shape. Each rejects a null contextId with an
     * Error; otherwise it emits the matching event and returns without waiting for it to be
     * handled.
     */
    @JavascriptInterface
    fun startAd(contextId: String?) {
        log(TAG, "startAd() called with: contextId = $contextId")

        if (contextId == null) {
            log(TAG, "startAd: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "startAd: null contextId"
                )
            )
            return
        }
        _events.tryEmit(JsNativeIncoming.StartAd(contextId))
    }

    @JavascriptInterface
    fun pauseAd(contextId: String?) {
        log(TAG, "pauseAd() called with: contextId = $contextId")

        if (contextId == null) {
            log(TAG, "pauseAd: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "pauseAd: null contextId"
                )
            )
            return
        }
        _events.tryEmit(JsNativeIncoming.PauseAd(contextId))
    }

    @JavascriptInterface
    fun resumeAd(contextId: String?) {
        log(TAG, "resumeAd() called with: contextId = $contextId")

        if (contextId == null) {
            log(TAG, "resumeAd: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "resumeAd: null contextId"
                )
            )
            return
        }
        _events.tryEmit(JsNativeIncoming.ResumeAd(contextId))
    }

    @JavascriptInterface
    fun stopAd(contextId: String?) {
        log(TAG, "stopAd() called with: contextId = $contextId")

        if (contextId == null) {
            log(TAG, "stopAd: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "stopAd: null contextId"
                )
            )
            return
        }
        _events.tryEmit(JsNativeIncoming.StopAd(contextId))
    }

    @JavascriptInterface
    fun setAdVolume(contextId: String?, data: String?) {
        if (contextId == null) {
            log(TAG, "setAdVolume: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "setAdVolume: null contextId"
                )
            )
            return
        }

        if (data == null) {
            log(TAG, "setAdVolume: null data")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "setAdVolume: null data"
                )
            )
            return
        }
        try {
            // getDouble throws when volume is missing or not numeric, and the result is narrowed
            // to Float, so {"volume":0.5} emits 0.5f.
            val volume: Float = JSONObject(data)
                .getDouble(JSON_VOLUME)
                .toFloat()
            _events.tryEmit(JsNativeIncoming.SetAdVolume(contextId, volume))
        } catch (e: JSONException) {
            e.printStackTrace()
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "failed to parse volume data: ${e.message}"
                )
            )
        }
    }

    /**
     * The getters return straight to the JavaScript caller. A null contextId still gets the zero
     * default, and the Error reply arrives later as an event. Any non-null contextId reads the
     * same nativeVideoPlayer.
     */
    @JavascriptInterface
    fun getAdVolume(contextId: String?): Double {
        return if (contextId == null) {
            log(TAG, "getAdVolume: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "getAdVolume: null contextId"
                )
            )
            0.0
        } else nativeVideoPlayer?.adVolume ?: 0.0
    }

    @JavascriptInterface
    fun getAdSkippableState(contextId: String?): Boolean {
        log(TAG, "getAdSkippableState() called with: contextId = $contextId")
        return if (contextId == null) {
            log(TAG, "getAdSkippableState: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "getAdSkippableState: null contextId"
                )
            )
            false
        } else {
            nativeVideoPlayer?.skippableState ?: false
        }
    }

    @JavascriptInterface
    fun getAdWidth(contextId: String?): Int {
        log(TAG, "getAdWidth() called with: contextId = $contextId")
        return if (contextId == null) {
            log(TAG, "getAdWidth: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "getAdWidth: null contextId"
                )
            )
            0
        } else nativeVideoPlayer?.adWidth ?: 0
    }

    @JavascriptInterface
    fun getAdHeight(contextId: String?): Int {
        log(TAG, "getAdHeight() called with: contextId = $contextId")
        return if (contextId == null) {
            log(TAG, "getAdHeight: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "getAdHeight: null contextId"
                )
            )
            0
        } else nativeVideoPlayer?.adHeight ?: 0
    }

    @JavascriptInterface
    fun getAdRemainingTime(contextId: String?): Float {
        return if (contextId == null) {
            log(TAG, "getAdRemainingTime: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "getAdRemainingTime: null contextId"
                )
            )
            0f
        } else nativeVideoPlayer?.adRemainingTime ?: 0f
    }

    /**
     * The presenter's duration is divided by 1000, so 15000 becomes 15.0; a null player gives 0f.
     */
    @JavascriptInterface
    fun getDuration(contextId: String?): Float {
        log(TAG, "getDuration() called with: contextId = $contextId")

        return if (contextId == null) {
            log(TAG, "getDuration: null context ID")
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    contextId = contextId,
                    message = "getDuration: null contextId"
                )
            )
            0f
        } else nativeVideoPlayer?.duration?.div(1000f) ?: 0f
    }

    fun dispatchEventToJs(event: JsNativeOutgoing) {
        // eventData is itself JSON text. Error quotes its message so embedded quotes stay valid,
        // AdProgress and SkippableStateChanged insert their values unquoted, Generic passes its
        // payload through unchanged, and any other event type sends {}.
        val eventData: String = when (event) {
            is JsNativeOutgoing.AdProgress -> "{\"adRemainingTime\":${event.remainingTimeSec}, \"currentTime\":${event.currentTimeSec}}"
            is JsNativeOutgoing.Error -> "{\"error\":${JSONObject.quote(event.message.toString())}}"
            is JsNativeOutgoing.SkippableStateChanged -> "{\"state\":${event.isSkippable}}"
            is JsNativeOutgoing.Generic -> event.payload
            else -> "{}"
        }

        // All three arguments go through jsString, so the page receives eventData as a string of
        // JSON rather than as an object. For example, an Error with message bad "x" arrives as the
        // string {"error":"bad \"x\""}.
        val js = String.format("javascript:window.eventDispatcher.dispatch(%s, %s, %s);", jsString(event.contextId), jsString(event.name), jsString(eventData))
        log(TAG, "dispatchEventToJs: $js")
        // loadUrl is posted because this method is reached from the JavascriptInterface error
        // paths off the main thread, while the WebView must be driven from its own thread. The
        // method therefore returns before the script runs.
        webView.post {
            webView.loadUrl(js)
        }
        // The debug bridge is notified at once on the calling thread, before the posted script has
        // run.
        debugBridge.onWebViewEvent(tagId, event)
    }

    private fun jsString(value: Any?): String =
        JSONObject.quote(value.toString()).replace("%", "\\u0025")
}
