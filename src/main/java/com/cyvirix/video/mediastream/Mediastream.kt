/*
 * The VelbeVel player is built while the object is constructed, from videoInfo, and init attaches
 * Events plus a media3 listener. Both turn player callbacks into PlayerEvents through send, which
 * hands each one to every listener together with this object. Listeners then read playerType,
 * adMetadata and position from this object as the event arrives. An ad's STARTED switches the
 * state to Ad with its adMetadata, and its COMPLETED or SKIPPED switches it back. castStart and
 * castStop pause and resume the local player around a cast session.
 */
package com.cyvirix.video.mediastream

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCallback
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.cyvirix.video.extras.Flavors
import com.cyvirix.video.extras.iLog
import com.cyvirix.video.model.PlayerEvent
import com.cyvirix.video.model.PlayerEvents
import com.cyvirix.video.model.VideoPlayer
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import org.json.JSONObject

/**
 * The app's player: plays [videoInfo] with the player SDK's VelbeVel in [container] and tells each
 * of [listeners] what it does. While a cast session plays the video, the local player waits.
 */
class Mediastream(
    activity: FragmentActivity,
    container: FrameLayout,
    val videoInfo: VideoInfo,
    private val listeners: List<PlayerEvents>,
) : VideoPlayer {

    /** What plays: the stream's URL, its texts, whether it is live, and its VAST ad tag. */
    class VideoInfo(
        val urlContent: String?,
        val title: String?,
        val descripcion: String?,
        val isLive: Boolean,
        val videoAssetId: String?,
        val vastTag: String?,
    )

    /**
     * The config copies the stream URL, asset id and ad tag from videoInfo unchanged.
     */
    val player = VelbeVel(
        activity,
        VelbeVelConfig().apply {
            src = videoInfo.urlContent
            id = videoInfo.videoAssetId
            /**
             * The same isLive flag drives videoType below, so the SDK's type and the reported type
             * agree.
             */
            type = if (videoInfo.isLive) VelbeVelConfig.VideoTypes.LIVE else VelbeVelConfig.VideoTypes.VOD
            adURL = videoInfo.vastTag
        },
        container,
        PlayerView(activity),
        activity.supportFragmentManager,
    )

    /** True while the cast device plays the video. */
    private var casting = false

    override val videoType
        get() = if (videoInfo.isLive) VideoPlayer.VideoType.Live else VideoPlayer.VideoType.Vod
    /**
     * Changed only by Events: Ad from an ad's STARTED until its COMPLETED or SKIPPED, Content
     * otherwise; isAdPlayingFunc reads it.
     */
    override var playerType = VideoPlayer.PlayerType.Content
        private set
    /**
     * Read from the player on every access; nothing is cached here.
     */
    override val lenght get() = player.getDuration()
    override val position get() = player.currentPosition
    /**
     * Set on an ad's STARTED and cleared on its COMPLETED or SKIPPED, so it is null while content
     * plays.
     */
    override var adMetadata: VideoPlayer.AdMetadata? = null
        private set
    override val url get() = videoInfo.urlContent
    override val playerName get() = Flavors.MEDIAESTREAM.nombre

    /**
     * getMsPlayer() is nullable; when it gives null no SEEKED is ever sent. Only discontinuities
     * caused by a seek count, so other position jumps are not reported.
     */
    init {
        player.addPlayerCallback(Events())
        player.getMsPlayer()?.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) send(PlayerEvent.SEEKED)
            }
        })
    }

    /** The cast device plays the video from here on: the local player pauses. */
    fun castStart() {
        iLog("Mediastream castStart")
        casting = true
        player.pause()
    }

    /** The video comes back from the cast device: the local player plays again. */
    fun castStop() {
        iLog("Mediastream castStop")
        // A castStop without an earlier castStart is ignored, so it never starts local playback
        // that was not paused for casting.
        if (!casting) return
        casting = false
        player.play()
    }

    /**
     * Listeners are called in list order on the calling thread, each given this player so it can
     * read the current state; params default to an empty map.
     */
    private fun send(event: PlayerEvent, params: Map<String, Any> = emptyMap()) {
        listeners.forEach { it.onEvent(this, event, params) }
    }

    /** The player's callbacks as PlayerEvents; ad events turn the player into an ad player. */
    private inner class Events : VelbeVelCallback {
        override fun onReady() = send(PlayerEvent.READY)
        override fun onPlay() = send(PlayerEvent.PLAYED)
        override fun onPause() = send(PlayerEvent.PAUSED)
        override fun onEnd() = send(PlayerEvent.COMPLETED)
        /**
         * A null message becomes an empty string, so the params map never holds null.
         */
        override fun onError(error: String?) = send(PlayerEvent.ERROR, mapOf("error" to (error ?: "")))
        override fun onPlayerClosed() = send(PlayerEvent.DESTROYED)

        override fun onAdEvents(type: AdEvent.AdEventType) {
            when (type) {
                AdEvent.AdEventType.STARTED -> {
                    playerType = VideoPlayer.PlayerType.Ad
                    // 0 pre-roll, 2 post-roll once the content ended, 1 mid-roll (the player's duration is the ad's now).
                    val position = player.getMsPlayer()?.contentPosition ?: 0L
                    // An unknown content duration (C.TIME_UNSET) becomes Long.MAX_VALUE, so no
                    // position counts as past the end. With position 30000 and the duration unset,
                    // the ad is typed 1, not 2.
                    val contentDuration = player.getMsPlayer()?.contentDuration?.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
                    // Position 0 gives 0; 60000 of a 60000 duration gives 2; 30000 of 60000 gives
                    // 1. Without a media3 player the position is 0, so the ad counts as pre-roll.
                    adMetadata = VideoPlayer.AdMetadata(null, if (position <= 0L) 0 else if (position >= contentDuration) 2 else 1)
                    // Sent after playerType and adMetadata are set, so listeners handling PLAYED
                    // already see the ad's state.
                    send(PlayerEvent.PLAYED)
                }
                AdEvent.AdEventType.PAUSED -> send(PlayerEvent.PAUSED)
                AdEvent.AdEventType.RESUMED -> send(PlayerEvent.PLAYED)
                AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.SKIPPED -> {
                    // Sent while playerType is still Ad, so listeners tie the end to the ad; only
                    // afterwards does the state return to content.
                    send(PlayerEvent.COMPLETED)
                    playerType = VideoPlayer.PlayerType.Content
                    adMetadata = null
                }
                else -> Unit
            }
        }

        /**
         * The callbacks from here on are ignored; in particular the cast session callbacks do not
         * call castStart or castStop.
         */
        override fun playerViewReady(msplayerView: PlayerView?) = Unit
        override fun onFullscreen(enteredForPip: Boolean) = Unit
        override fun offFullscreen() = Unit
        override fun onPlayerReload() = Unit
        override fun onLocalSourceAdded() = Unit
        override fun onBuffering() = Unit
        override fun onEmbedErrors(error: JSONObject?) = Unit
        override fun onPlaybackErrors(error: JSONObject?) = Unit
        override fun onAdErrorEvent(error: AdError) = Unit
        override fun onConfigChange(config: MediastreamMiniPlayerConfig?) = Unit
        override fun onNewSourceAdded(config: VelbeVelConfig) = Unit
        override fun onCastAvailable(state: Boolean?) = Unit
        override fun onCastSessionStarting() = Unit
        override fun onCastSessionStarted() = Unit
        override fun onCastSessionStartFailed() = Unit
        override fun onCastSessionEnding() = Unit
        override fun onCastSessionEnded() = Unit
        override fun onCastSessionResuming() = Unit
        override fun onCastSessionResumed() = Unit
        override fun onCastSessionResumeFailed() = Unit
        override fun onCastSessionSuspended() = Unit
        override fun onLiveAudioCurrentSongChanged(data: JSONObject?) = Unit
        override fun onPrevious() = Unit
        override fun onNext() = Unit
        override fun onDismissButton() = Unit
    }
}
