package com.syritia.adplayermp.player.web

/**
 * What the web player's page asks of the native ad player through the native bridge; each request
 * names the page's context it belongs to.
 */
sealed class JsNativeIncoming(open val contextId: String) {
    data class InitAd(override val contextId: String, val type: String, val tagUrl: String, val loadTimeout: Long) :
        JsNativeIncoming(contextId)

    data class StartAd(override val contextId: String) : JsNativeIncoming(contextId)
    data class PauseAd(override val contextId: String) : JsNativeIncoming(contextId)
    data class ResumeAd(override val contextId: String) : JsNativeIncoming(contextId)
    data class StopAd(override val contextId: String) : JsNativeIncoming(contextId)
    data class SetAdVolume(override val contextId: String, val volume: Float) : JsNativeIncoming(contextId)
}
