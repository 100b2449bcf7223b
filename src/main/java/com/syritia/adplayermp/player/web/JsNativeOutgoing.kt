package com.syritia.adplayermp.player.web

/**
 * What the native ad player tells the web player's page through the native bridge, under [name]
 * for the page's context [contextId].
 */
sealed class JsNativeOutgoing(open val contextId: String?, val name: String) {
    data class AdProgress(override val contextId: String?, val remainingTimeSec: Float, val currentTimeSec: Float) :
        JsNativeOutgoing(contextId, "adProgress")

    data class Error(override val contextId: String?, val message: String?) : JsNativeOutgoing(contextId, "error")

    data class SkippableStateChanged(override val contextId: String?, val isSkippable: Boolean) :
        JsNativeOutgoing(contextId, "skippableStateChanged")

    /** The ad of the page's initAd is loaded and can be started. */
    data class AdLoaded(override val contextId: String?) : JsNativeOutgoing(contextId, "adLoaded")
    data class AdImpression(override val contextId: String?) : JsNativeOutgoing(contextId, "adImpression")
    data class AdPlaying(override val contextId: String?) : JsNativeOutgoing(contextId, "adPlaying")
    data class AdPaused(override val contextId: String?) : JsNativeOutgoing(contextId, "adPaused")
    data class AdStopped(override val contextId: String?) : JsNativeOutgoing(contextId, "adStopped")
    data class AdSkipped(override val contextId: String?) : JsNativeOutgoing(contextId, "adSkipped")

    /** An event of the native player passed on as it is: [payload] is JSON text. */
    data class Generic(override val contextId: String?, val eventName: String, val payload: String) :
        JsNativeOutgoing(contextId, eventName)
}
