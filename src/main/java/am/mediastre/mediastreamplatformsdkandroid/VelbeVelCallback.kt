/*
 * Declares the callbacks a host implements to receive player events: view readiness, fullscreen
 * changes, playback states, errors as strings or JSON, ad events and ad errors, cast session
 * stages, live audio song changes and navigation taps. Implementers must override every method
 * except the two next-episode hooks.
 */
package am.mediastre.mediastreamplatformsdkandroid

import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import org.json.JSONObject

interface VelbeVelCallback {
    fun playerViewReady(msplayerView: PlayerView?)
    /**
     * enteredForPip defaults to false, so callers may leave it out.
     */
    fun onFullscreen(enteredForPip: Boolean = false)
    fun offFullscreen()
    fun onPlayerClosed()
    fun onPlayerReload()
    fun onLocalSourceAdded()
    fun onEnd()
    fun onPlay()
    fun onBuffering()
    fun onPause()
    fun onReady()
    fun onEmbedErrors(error: JSONObject?)
    fun onError(error: String?)
    fun onPlaybackErrors(error: JSONObject?)
    fun onAdErrorEvent(error: AdError)
    fun onConfigChange(config: MediastreamMiniPlayerConfig?)
    fun onNewSourceAdded(config: VelbeVelConfig)
    fun onCastAvailable(state: Boolean?)
    fun onCastSessionStarting()
    fun onCastSessionStarted()
    fun onCastSessionStartFailed()
    fun onCastSessionEnding()
    fun onCastSessionEnded()
    fun onCastSessionResuming()
    fun onCastSessionResumed()
    fun onCastSessionResumeFailed()
    fun onCastSessionSuspended()
    fun onLiveAudioCurrentSongChanged(data: JSONObject?)
    fun onAdEvents(type: AdEvent.AdEventType)
    /**
     * This hook and the next one have empty default bodies, so implementers may ignore them. Only
     * this one accepts a null id.
     */
    fun nextEpisodeLoadRequested(nextEpisodeId: String?) {}
    fun nextEpisodeIncoming(nextEpisodeId: String) {}
    fun onPrevious()
    fun onNext()
    fun onDismissButton()
}
