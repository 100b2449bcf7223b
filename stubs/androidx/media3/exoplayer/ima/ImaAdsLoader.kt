/**
 * STAND-IN for media3-exoplayer-ima's ImaAdsLoader, which the registry does not serve. It requests
 * the ad tag but plays no ad: the content gets an ad playback state without ad groups, and on the
 * main thread the builder's AdErrorListener hears FAILED_TO_REQUEST_ADS when the request fails,
 * VAST_EMPTY_RESPONSE when the answer holds no ad, and otherwise the AdEventListener hears LOADED
 * followed by a VIDEO_PLAY_ERROR. Only the members the player calls are here.
 */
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
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.UiElement
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ImaAdsLoader private constructor(
    private val adErrorListener: AdErrorEvent.AdErrorListener?,
    private val adEventListener: AdEvent.AdEventListener?
) : AdsLoader {

    class Builder(context: Context) {
        private var adErrorListener: AdErrorEvent.AdErrorListener? = null
        private var adEventListener: AdEvent.AdEventListener? = null

        fun setAdUiElements(adUiElements: Set<UiElement>): Builder = this

        fun setImaSdkSettings(imaSdkSettings: ImaSdkSettings): Builder = this

        fun setAdEventListener(listener: AdEvent.AdEventListener): Builder {
            adEventListener = listener
            return this
        }

        fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener): Builder {
            adErrorListener = listener
            return this
        }

        fun build(): ImaAdsLoader = ImaAdsLoader(adErrorListener, adEventListener)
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
        val uri = adTagDataSpec.uri
        Thread {
            // The ad tag is requested as the SDK would; its VAST answer is only looked into.
            val vast = try {
                val connection = URL(uri.toString()).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    if (connection.responseCode / 100 == 2) connection.inputStream.bufferedReader().readText() else null
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                null
            }
            handler.post {
                if (released) return@post
                when {
                    vast == null -> sendError(AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad request failed: $uri")
                    !vast.contains("<Ad") -> sendError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad in: $uri")
                    else -> {
                        // An ad was answered, but this stand-in has no ad player: it is loaded, then fails.
                        adEventListener?.onAdEvent(event(AdEvent.AdEventType.LOADED))
                        sendError(AdError.AdErrorCode.VIDEO_PLAY_ERROR, "The stand-in plays no ad: $uri")
                    }
                }
            }
        }.start()
    }

    private fun event(type: AdEvent.AdEventType): AdEvent = object : AdEvent {
        override fun getType(): AdEvent.AdEventType = type
        override fun getAd(): Ad? = null
        override fun getAdData(): Map<String, String>? = null
    }

    private fun sendError(code: AdError.AdErrorCode, message: String) {
        val error = AdError(AdError.AdErrorType.LOAD, code, message)
        adErrorListener?.onAdError(object : AdErrorEvent {
            override fun getError(): AdError = error
            override fun getUserRequestContext(): Any? = null
        })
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
