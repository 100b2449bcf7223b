package com.syritia.adplayer.player.native_.ima

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult

/**
 * Requests an ad tag's ads with IMA and hands on the loaded ads manager in an
 * [ImaAdsManagerWrapper]; an IMA error, or no answer within the load timeout, is a failure with
 * its message. One answer per request: a later one is dropped (a late ads manager is destroyed).
 */
internal class ImaAdsResolver(context: Context, adContainer: ViewGroup, player: VideoAdPlayer) {
    private val TAG = ImaAdsResolver::class.simpleName.toString()
    private val sdkFactory = ImaSdkFactory.getInstance()
    private val adsLoader: AdsLoader = sdkFactory.createAdsLoader(
        context,
        sdkFactory.createImaSdkSettings(),
        ImaSdkFactory.createAdDisplayContainer(adContainer, player)
    )
    private val handler = Handler(Looper.getMainLooper())
    private var onResult: ((PlayerResult<ImaAdsManagerWrapper, String?>) -> Unit)? = null
    private var loadTimeout = 0L
    private val timeout = Runnable { answer(PlayerResult.failure("ad load timed out after $loadTimeout ms")) }

    init {
        adsLoader.addAdsLoadedListener { event ->
            log(TAG, "ads manager loaded")
            if (onResult == null) event.adsManager.destroy()
            else answer(PlayerResult.success(ImaAdsManagerWrapper(event.adsManager)))
        }
        adsLoader.addAdErrorListener { event -> answer(PlayerResult.failure(event.error.message)) }
    }

    /** Requests the ads of [tagUrl]; [onResult] hears the answer on the main thread. */
    fun resolve(tagUrl: String, loadTimeout: Long, onResult: (PlayerResult<ImaAdsManagerWrapper, String?>) -> Unit) {
        log(TAG, "resolve() called with: tagUrl = $tagUrl, loadTimeout = $loadTimeout")
        this.onResult = onResult
        this.loadTimeout = loadTimeout
        handler.postDelayed(timeout, loadTimeout)
        adsLoader.requestAds(sdkFactory.createAdsRequest().apply {
            adTagUrl = tagUrl
            setVastLoadTimeout(loadTimeout.toFloat())
        })
    }

    private fun answer(result: PlayerResult<ImaAdsManagerWrapper, String?>) {
        handler.removeCallbacks(timeout)
        val onResult = onResult ?: return
        this.onResult = null
        onResult(result)
    }

    fun release() {
        handler.removeCallbacks(timeout)
        onResult = null
        adsLoader.release()
    }
}
