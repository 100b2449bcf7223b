/*
 * Watches the web player's page loading and filters its requests. onLoaded runs only after the
 * first onPageFinished; later loads are just logged. A request whose URL the set network filter
 * blocks gets an empty text/plain response instead of going to the network. With no filter or no
 * URL, WebView loads the request as usual.
 */
package com.syritia.adplayer.player.web

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syritia.adplayer.web.AVNetworkFilter
import com.syritia.adplayermp.platform.log
import java.io.ByteArrayInputStream

/**
 * The web player's client: tells once that the player page has loaded, and answers empty the
 * requests that the page's network filter blocks.
 */
internal class AdServerWebClient(private val onLoaded: (() -> Unit)?) : WebViewClient() {
    private val TAG = AdServerWebClient::class.simpleName.toString()

    /**
     * WebView calls shouldInterceptRequest on a background thread, so the filter is read there.
     */
    @Volatile
    private var networkFilter: AVNetworkFilter? = null
    private var loaded = false

    fun setNetworkFilter(filter: AVNetworkFilter) {
        networkFilter = filter
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        log(TAG, "onPageStarted() called with: url = $url")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        log(TAG, "onPageFinished() called with: url = $url")
        super.onPageFinished(view, url)
        if (!loaded) {
            loaded = true
            onLoaded?.invoke()
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString() ?: return null
        if (networkFilter?.isBlocked(url) == true) {
            log(TAG, "shouldInterceptRequest: blocked $url")
            // Returning a response, even an empty one, keeps WebView from fetching the URL itself.
            return WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream(ByteArray(0)))
        }
        return null
    }
}
