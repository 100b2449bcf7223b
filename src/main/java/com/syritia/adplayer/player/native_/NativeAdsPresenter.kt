package com.syritia.adplayer.player.native_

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
}
