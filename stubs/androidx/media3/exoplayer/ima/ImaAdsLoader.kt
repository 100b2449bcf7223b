package androidx.media3.exoplayer.ima

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.UiElement
import java.io.IOException

/**
 * STAND-IN for media3-exoplayer-ima's ImaAdsLoader, which the registry does not serve. No ad
 * server can be reached here, so each ad request ends as an empty one: the content gets an ad
 * playback state without ad groups, and the builder's AdErrorListener receives an ad error event
 * (VAST_EMPTY_RESPONSE) on the main thread. Only the members the player calls are here.
 */
class ImaAdsLoader private constructor(
    private val adErrorListener: AdErrorEvent.AdErrorListener?
) : AdsLoader {

    class Builder(context: Context) {
        private var adErrorListener: AdErrorEvent.AdErrorListener? = null

        fun setAdUiElements(adUiElements: Set<UiElement>): Builder = this

        fun setImaSdkSettings(imaSdkSettings: ImaSdkSettings): Builder = this

        /** No ad ever loads here, so no ad event is sent. */
        fun setAdEventListener(listener: AdEvent.AdEventListener): Builder = this

        fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener): Builder {
            adErrorListener = listener
            return this
        }

        fun build(): ImaAdsLoader = ImaAdsLoader(adErrorListener)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var released = false

    override fun setPlayer(player: Player?) {}

    override fun release() {
        released = true
        handler.removeCallbacksAndMessages(null)
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
        handler.post {
            if (released) return@post
            val error = AdError(
                AdError.AdErrorType.LOAD,
                AdError.AdErrorCode.VAST_EMPTY_RESPONSE,
                "No ad server: ${adTagDataSpec.uri}"
            )
            adErrorListener?.onAdError(object : AdErrorEvent {
                override fun getError(): AdError = error
                override fun getUserRequestContext(): Any? = null
            })
        }
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        handler.removeCallbacksAndMessages(null)
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource,
        adGroupIndex: Int,
        adIndexInAdGroup: Int,
        exception: IOException
    ) {}
}
