package com.syritia.adplayer.player.native_.ima

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

/**
 * Where the IMA ads manager's ad is.
 */
sealed class ImaAdsManagerState {
    object Loading : ImaAdsManagerState()
    object Playing : ImaAdsManagerState()
    object Paused : ImaAdsManagerState()
    data class Stopped(val isSkipped: Boolean = false) : ImaAdsManagerState()

    override fun toString(): String = this::class.simpleName.toString()
}

/**
 * What the IMA ads manager reports.
 */
sealed class ImaAdsManagerEvent {
    data class Error(val errorEvent: AdErrorEvent) : ImaAdsManagerEvent()
    data class Impression(val adEvent: AdEvent) : ImaAdsManagerEvent()
    data class Progress(val adEvent: AdEvent, val remainingTimeSec: Float, val currentTimeSec: Float) : ImaAdsManagerEvent()
    /** Any other event of the ads manager. */
    data class Other(val adEvent: AdEvent) : ImaAdsManagerEvent()
}

internal fun AdEvent.getManagerEvent(): ImaAdsManagerEvent = ImaAdsManagerEvent.Other(this)
