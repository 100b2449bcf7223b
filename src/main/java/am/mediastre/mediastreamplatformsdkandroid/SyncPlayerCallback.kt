/*
 * Relays events from the embedded player into the service that owns the media session. Most events
 * are ignored or only logged, and a few change state kept in companion fields of
 * VelbeVelServiceWithSync, which every instance shares. onPlayerReload points the session at the
 * current player and registers the stored callback again. onConfigChange and
 * onLiveAudioCurrentSongChanged rewrite msMiniPlayerConfig and then ask the service to refresh its
 * notification or content. nextEpisodeIncoming is the only event passed on to the app callback
 * given at construction.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import org.json.JSONObject

/**
 * This class implements the VelbeVelCallback interface to receive
 * notifications from the main embedded VelbeVel.
 *
 * These notifications are used to correctly update the media session and log
 * various player events.
 */
class SyncPlayerCallback(private val sync: VelbeVelServiceWithSync, private val originalAppCallback: VelbeVelCallback?) : VelbeVelCallback {
    override fun playerViewReady(msplayerView: PlayerView?) {
    }

    override fun onPlay() {
    }

    override fun onPause() {
    }

    override fun onReady() {
        Log.w(sync.TAG, "READY_EVENT")
    }

    override fun onEnd() {
        Log.w(sync.TAG, "END_EVENT")
    }

    override fun nextEpisodeIncoming(nextEpisodeId: String) {
        // If no app callback was given, the event is dropped.
        originalAppCallback?.nextEpisodeIncoming(nextEpisodeId)
    }

    override fun nextEpisodeLoadRequested(msg: String?) {
        // Calls the interface's default implementation, not the app callback.
        super.nextEpisodeLoadRequested(msg)
    }

    override fun onPlayerReload() {
        // If mediaLibrarySession is null, the whole call is skipped, including the argument.
        // Otherwise the !! throws a NullPointerException when the msPlayer reference or its player
        // is missing, so a reload needs a live player.
        sync.mediaLibrarySession?.setPlayer(
            VelbeVelServiceWithSync.msPlayer?.get()?.msPlayer!!
        )

        // Registers the stored callback with the reloaded player so its events keep arriving; this
        // is skipped when no callback is stored.
        VelbeVelServiceWithSync.msPlayerCallback?.let {
            VelbeVelServiceWithSync.msPlayer?.get()?.addPlayerCallback(it)
        }
    }

    override fun onBuffering() {
        Log.w(sync.TAG, "BUFFERING_EVENT")
    }

    override fun onError(msg: String?) {
        Log.w(sync.TAG, "ERROR_EVENT: $msg")
    }

    override fun onFullscreen(pip: Boolean) {
    }

    override fun offFullscreen() {
    }

    override fun onPlayerClosed() {
    }

    override fun onCastSessionStarting() {
    }

    override fun onCastAvailable(visible: Boolean?) {
    }

    override fun onCastSessionStarted() {
    }

    override fun onCastSessionResumeFailed() {
    }

    override fun onCastSessionResuming() {
    }

    override fun onCastSessionStartFailed() {
    }

    override fun onCastSessionResumed() {
    }

    override fun onCastSessionEnding() {
    }

    override fun onCastSessionSuspended() {
    }

    override fun onNext() {
        Log.w(sync.TAG, "NEXT_EVENT")
    }

    override fun onPrevious() {
        Log.w(sync.TAG, "PREVIOUS_EVENT")
    }

    override fun onCastSessionEnded() {
    }

    override fun onNewSourceAdded(msConfig: VelbeVelConfig) {
        Log.w(sync.TAG, "NEW_SOURCE_EVENT")
    }

    override fun onLocalSourceAdded() {
        Log.w(sync.TAG, "LOCAL_SOURCE_EVENT")
    }

    override fun onDismissButton() {
    }

    //Ads
    override fun onAdEvents(type: AdEvent.AdEventType) {
        Log.w(sync.TAG, "AD_EVENTS: $type")
    }

    override fun onAdErrorEvent(errorEvent: AdError) {
        Log.w(sync.TAG, "AD_ERROR_EVENT: $errorEvent")
    }

    //EVENTS AND MINI PLAYER CONFIGURATIONS
    override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
        // The new config is stored only when loading next automatically is enabled. Otherwise the
        // older msMiniPlayerConfig stays, yet the notification actions below are still refreshed
        // with it.
        if (VelbeVelServiceWithSync.msConfig?.loadNextAutomatically == true)
            VelbeVelServiceWithSync.msMiniPlayerConfig = config

        sync.updateNotificationActions(
            VelbeVelServiceWithSync.msConfig,
            VelbeVelServiceWithSync.msMiniPlayerConfig)
    }

    override fun onPlaybackErrors(errors: JSONObject?) {
        Log.w(sync.TAG, "PLAYBACK_ERRORS_EVENT$errors")
    }

    override fun onEmbedErrors(errors: JSONObject?) {
        Log.w(sync.TAG, "EMBED_ERRORS_EVENT$errors")
    }

    override fun onLiveAudioCurrentSongChanged(currentSong: JSONObject?) {
        println("currentSong: $currentSong")
        // Song metadata is used only when all of these hold: auto-fill is on, the type is live,
        // the player is audio, and the JSON object has at least one key.
        if ((VelbeVelServiceWithSync.msConfig)?.fillAutomaticallyAudioNotification == true &&
            (VelbeVelServiceWithSync.msConfig)?.type == VelbeVelConfig.VideoTypes.LIVE &&
            (VelbeVelServiceWithSync.msConfig)?.playerType == VelbeVelConfig.PlayerType.AUDIO &&
            currentSong != null && currentSong.length() > 0
        ) {
            // Each field takes the JSON value, else the config's notification value, else an empty
            // string. For example, {"song":"A"} sets songName to "A" while description and
            // imageUrl fall back. Nothing is written when msMiniPlayerConfig is null.
            VelbeVelServiceWithSync.msMiniPlayerConfig?.songName =
                currentSong.optString("song", null)
                    ?: VelbeVelServiceWithSync.msConfig?.notificationSongName ?: ""
            VelbeVelServiceWithSync.msMiniPlayerConfig?.description =
                currentSong.optString("artist", null)
                    ?: VelbeVelServiceWithSync.msConfig?.notificationDescription ?: ""
            VelbeVelServiceWithSync.msMiniPlayerConfig?.imageUrl =
                currentSong.optString("poster", null)
                    ?: VelbeVelServiceWithSync.msConfig?.notificationImageUrl ?: ""
        } else {
            // Outside the live-audio case, the fields are reset to the fixed notification values
            // from the config.
            VelbeVelServiceWithSync.msMiniPlayerConfig?.songName =
                VelbeVelServiceWithSync.msConfig?.notificationSongName ?: ""
            VelbeVelServiceWithSync.msMiniPlayerConfig?.description =
                VelbeVelServiceWithSync.msConfig?.notificationDescription ?: ""
            VelbeVelServiceWithSync.msMiniPlayerConfig?.imageUrl =
                VelbeVelServiceWithSync.msConfig?.notificationImageUrl ?: ""
        }

        if (VelbeVelServiceWithSync.msConfig != null) {
            // The !! throws when the config has no notification color, and likewise below for the
            // icon URL.
            VelbeVelServiceWithSync.msMiniPlayerConfig?.color =
                VelbeVelServiceWithSync.msConfig?.notificationColor!!
            VelbeVelServiceWithSync.msMiniPlayerConfig?.imageIconUrl =
                VelbeVelServiceWithSync.msConfig?.notificationIconUrl!!
        }
        // Runs after every field above is set, so the refresh sees the updated values.
        sync.updateContentNew()
    }
}
