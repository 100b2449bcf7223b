package com.syritia.adplayer.player.native_

import com.syritia.adplayermp.player.web.JsNativeIncoming

/**
 * Plays natively the ad that the web player asks for through its native bridge, and answers the
 * page's questions about it.
 */
interface NativeAdsPresenter {
    val adVolume: Double
    val skippableState: Boolean
    val adWidth: Int
    val adHeight: Int
    val adRemainingTime: Float

    /** The ad's duration in milliseconds. */
    val duration: Long

    /** The page's later requests for the ad: start, pause, resume, stop and volume. */
    fun onRequest(request: JsNativeIncoming)

    /** Ends the ad and takes the native player off the web player. */
    fun release()
}
