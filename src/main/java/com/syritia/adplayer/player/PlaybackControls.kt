/*
 * Forwards player commands from native code to a JavaScript `window.avSdkApi` object loaded in a
 * PlayerWebView. Each public method checks the released flag, logs the call, then posts a
 * `javascript:` URL to the view, so the script runs later from the view's queue rather than
 * inline. `release()` is terminal: it sets the flag and drops the view reference, and from then on
 * every method, including `release()` itself, only logs a warning. Before release, a null view
 * makes a command a silent no-op after logging.
 */
package com.syritia.adplayer.player

import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.logw

/**
 * Holds a nullable view so that `release()` can drop it.
 */
internal class PlaybackControls(private var webView: PlayerWebView?) {

    /**
     * Set only by `release()` and never cleared; every public method checks it before doing
     * anything else.
     */
    private var isReleased = false

    /**
     * Recomputed on each access, so it follows the view's current label, and after release it
     * reads "PlaybackControls_null".
     */
    private val TAG: String
        get() = "PlaybackControls_${webView?.label ?: "null"}"

    private fun warn(functionName: String) {
        // The `%s` is replaced by the method name, for example "Accessing released AVWebview
        // PlaybackControls : mute".
        val str = "Accessing released AVWebview PlaybackControls : %s"
        logw(TAG, str.format(functionName))
    }

    fun resize() {
        if (isReleased) {
            warn("resize")
            return
        }

        log(TAG, "resize() called")
        // Inside `run`, `this` is the non-null view, so a command already posted still reaches
        // that view even if `release()` nulls the field before the post runs.
        webView?.run {
            post {
                // The `javascript:` scheme makes `loadUrl` evaluate the script in the current
                // page, which must already define `window.avSdkApi`, or the call has no effect
                // there.
                loadUrl("javascript:window.avSdkApi.resize();")
            }
        }
    }

    fun mute() {
        if (isReleased) {
            warn("mute")
            return
        }

        log(TAG, "mute() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.mute();")
            }
        }
    }

    fun unmute() {
        if (isReleased) {
            warn("unmute")
            return
        }

        log(TAG, "unmute() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.unmute();")
            }
        }
    }

    fun setVolume(volume: Float) {
        if (isReleased) {
            warn("setVolume")
            return
        }

        // The float is written into the script with Kotlin's default formatting, so 0.5f becomes
        // `setVolume(0.5);`.
        log(TAG, "setVolume($volume) called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.setVolume($volume);")
            }
        }
    }

    fun pause() {
        if (isReleased) {
            warn("pause")
            return
        }

        log(TAG, "pause() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.pause();")
            }
        }
    }

    fun resume() {
        if (isReleased) {
            warn("resume")
            return
        }

        log(TAG, "resume() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.resume();")
            }
        }
    }

    fun startAd() {
        if (isReleased) {
            warn("startAd")
            return
        }

        log(TAG, "startAd() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.startAd();")
            }
        }
    }

    fun skipAd() {
        if (isReleased) {
            warn("skipAd")
            return
        }

        log(TAG, "skipAd() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.skipAd();")
            }
        }
    }

    fun pauseWaterfall() {
        if (isReleased) {
            warn("pauseWaterfall")
            return
        }

        log(TAG, "pauseWaterfall() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.pauseWaterfall();")
            }
        }
    }

    fun resumeWaterfall() {
        if (isReleased) {
            warn("resumeWaterfall")
            return
        }

        log(TAG, "resumeWaterfall() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.resumeWaterfall();")
            }
        }
    }

    fun close() {
        if (isReleased) {
            warn("close")
            return
        }

        log(TAG, "close() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.close();")
            }
        }
    }

    fun onExternalDetach() {
        if (isReleased) {
            warn("onExternalDetach")
            return
        }

        log(TAG, "onExternalDetach() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.onExternalDetach();")
            }
        }
    }

    fun onExternalAttach() {
        if (isReleased) {
            warn("onExternalAttach")
            return
        }

        log(TAG, "onExternalAttach() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.onExternalAttach();")
            }
        }
    }

    /**
     * The native name differs from the script function: a value of 75 is sent as
     * `setViewability(75);`, with no clamping to 0..100.
     */
    fun onNewExposure(percentageShown: Int) {
        if (isReleased) {
            warn("onNewExposure")
            return
        }

        log(TAG, "onNewExposure() called with: percent = [$percentageShown]")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.setViewability($percentageShown);")
            }
        }
    }

    /**
     * Both values go into the script unchanged and comma-separated, so 320 and 180 produce
     * `setSize(320,180);`.
     */
    fun setSize(width: Int, height: Int) {
        if (isReleased) {
            warn("setSize")
            return
        }

        log(TAG, "setSize() called with: width = [$width], height = [$height]")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.setSize($width,$height);")
            }
        }
    }

    fun nextContent() {
        if (isReleased) {
            warn("nextContent")
            return
        }

        log(TAG, "nextContent() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.nextContent();")
            }
        }
    }

    fun prevContent() {
        if (isReleased) {
            warn("prevContent")
            return
        }

        log(TAG, "prevContent() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.prevContent();")
            }
        }
    }

    /**
     * The index is passed through as given; this method does no range check.
     */
    fun setContentByIndex(index: Int) {
        if (isReleased) {
            warn("setContentByIndex")
            return
        }

        log(TAG, "setContentByIndex() called with: index = [$index]")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.setContentByIndex($index);")
            }
        }
    }

    fun addXSec() {
        if (isReleased) {
            warn("addXSec")
            return
        }

        log(TAG, "addXSec() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.addXSec();")
            }
        }
    }

    fun reduceXSec() {
        if (isReleased) {
            warn("reduceXSec")
            return
        }

        log(TAG, "reduceXSec() called")
        webView?.run {
            post {
                loadUrl("javascript:window.avSdkApi.reduceXSec();")
            }
        }
    }

    /**
     * Sends no command to the page; it only marks this object released and drops the view, so
     * later calls stop at the `isReleased` checks.
     */
    fun release() {
        if (isReleased) {
            warn("release")
            return
        }

        log(TAG, "release() called")
        isReleased = true
        webView = null
    }
}
