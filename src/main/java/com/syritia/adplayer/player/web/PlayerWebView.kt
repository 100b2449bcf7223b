/*
 * A WebView that hosts the ad player page. On construction it configures JavaScript, autoplay and
 * DOM storage, and registers two JS bridges under fixed names. It then posts the HTML load to the
 * view's message queue, so the load runs after the constructor returns. Player events from one
 * bridge are collected on a coroutine scope that lives until releasePlayer cancels it. Network
 * filter JSON can arrive later and is parsed on the UI thread into the custom WebViewClient.
 */
package com.syritia.adplayer.player.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.web.AVNetworkFilter
import com.syritia.adplayer.web.HtmlProvider
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.PlayerDisplayData
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.debugbridge.performance.TagEvent
import java.util.concurrent.locks.Lock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

// Resolves a lazy dependency while holding the DI lock
private inline fun <reified T : DiProvidable> inject(): Lazy<T> {
    val diLock = lock.lock as Lock
    diLock.lock()
    try {
        return di.inject(T::class)
    } finally {
        diLock.unlock()
    }
}

internal class PlayerWebView(
    context: Context,
    script: HtmlProvider,
    tagId: String,
    displayData: PlayerDisplayData,
    onLoaded: (() -> Unit)? = null
) : WebView(context) {

    internal val nativeJsBridge = NativeJsBridge(this, tagId)
    internal val playerJsBridge = PlayerJsBridge(this, tagId)
    private val coroutineContextProvider: CoroutineContextProvider by inject()
    /**
     * Property initializers run in declaration order, so coroutineContextProvider's delegate
     * already exists here. Reading it resolves that dependency during construction.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    private val performanceRecorder by inject<PerformanceRecorder>()
    private val analytics: Analytics by inject()
    private val customWebViewClient = AdServerWebClient(onLoaded)

    internal var label: String? = null
    internal val initTimeMilli = SystemClock.elapsedRealtime()
    /**
     * The tag is computed on every read, so it follows later label assignments. During init, label
     * is still null, so those log tags end in "_null".
     */
    private val tag get() = "${PlayerWebView::class.simpleName}_$label"
    private var lastFrameTime = 0L

    init {
        log(tag, "init() called")
        performanceRecorder.traceTag(tagId).event(TagEvent.WebviewCreated())
        setupWebView()
        addJavascriptInterface(playerJsBridge, PLAYER_JS_INTERFACE)
        addJavascriptInterface(nativeJsBridge, NATIVE_JS_INTERFACE)
        setVerticalScrollBarEnabled(false)
        setHorizontalScrollBarEnabled(false)
        // Deferring through post gives the caller time to finish constructing and configuring the
        // view before the page loads. Load failures are logged and reported, not rethrown.
        this.post {
            try {
                this.loadDataWithBaseURL(
                    VALUE_JS_BASE_URL,
                    script.getFullHtml(displayData.width, displayData.height),
                    "text/html",
                    "UTF-8",
                    ""
                )
            } catch (e: Throwable) {
                log(tag, "loadDataWithBaseURL() failed: ${e.message}")
                analytics.onAnalyticsEvent(AnalyticsEvent.Error("WebViewLoadFailed", e.message))
            }
        }
        coroutineScope.launch {
            // collectLatest cancels a still-running handler when a newer event arrives. Because
            // the handler only logs, this loses at most a log line.
            playerJsBridge.events.collectLatest { event ->
                log(tag, "onPlayerEvent() called with: event = $event")
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        lastFrameTime = SystemClock.elapsedRealtime()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        try {
            this.webViewClient = customWebViewClient
            this.webChromeClient = PlayerChromeClient()
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.domStorageEnabled = true
            // Rendering uses a hardware layer, which covers video playback drawn inside the page.
            setLayerType(LAYER_TYPE_HARDWARE, null)
        } catch (e: Throwable) {
            e.printStackTrace()
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("WebViewSetupFailed", e.message))
        }
    }

    fun onNetFilter(netFilterJson: String) {
        log(tag, "onNetFilter() called with: netFilterJson = [$netFilterJson]")
        // Parsing runs on the UI thread, where the WebViewClient is used. Only JSONException is
        // caught here.
        this.post {
            try {
                customWebViewClient.setNetworkFilter(AVNetworkFilter.process(JSONObject(netFilterJson)))
            } catch (e: JSONException) {
                e.printStackTrace()
                analytics.onAnalyticsEvent(AnalyticsEvent.Error("WebViewNetFilterFailed", e.message))
            }
        }
    }

    fun releasePlayer() {
        log(tag, "releasePlayer() called")
        try {
            // The posted teardown blanks the page, pauses the view and then destroys it, all on
            // the UI thread. The scope is cancelled right away, before that teardown runs, so no
            // more events are logged. The view must not be used after destroy.
            this.post {
                this.clearHistory()
                this.clearCache(false)
                this.loadUrl("about:blank")
                this.onPause()
                this.removeAllViews()
                this.destroy()
            }
            coroutineScope.cancel("released")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        log(tag, "onTouchEvent() called with: event = $event")
        // A MOVE action returns false, so drags are not consumed by the WebView. Taps and other
        // actions still reach the page.
        return if (event?.action == MotionEvent.ACTION_MOVE) {
            false
        } else super.onTouchEvent(event)
    }

    // Try to disable the user interaction with the webview
    override fun canGoBack() = false
    override fun canGoForward(): Boolean = false
    override fun canGoBackOrForward(steps: Int): Boolean = false

    companion object {
        /**
         * These are the global object names that page scripts use to call the two bridges. The
         * base URL sets the origin of the loaded HTML for relative URLs and same-origin checks.
         */
        const val PLAYER_JS_INTERFACE = "MobileCallback"
        const val NATIVE_JS_INTERFACE = "NativeMediation"
        const val VALUE_JS_BASE_URL = "https://aniview.com"
    }
}
