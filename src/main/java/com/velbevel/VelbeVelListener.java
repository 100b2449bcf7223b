/*
 * Turns player SDK callbacks and picture-in-picture callbacks into MediastreamEvent emissions on
 * the eventEmitter given at construction. Each callback either sends a bare event or first builds
 * a WritableMap payload from its arguments, renaming or defaulting fields on the way, and a few
 * callbacks send nothing. Ad event types are folded into a smaller set of ad events, and types
 * with no mapping are dropped. For new sources that are audio episodes, the payload also gets
 * next/prev ids, read by reflection from the player held by the emitter when that emitter is a
 * VelbeVelView.
 */
package com.velbevel;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCallback;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain;

import android.util.Log;

import androidx.media3.ui.PlayerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.velbevel.util.VelbeVelPipMode;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class VelbeVelListener implements VelbeVelCallback, VelbeVelPipMode.Listener {

    private static final String TAG = "VelbeVelListener";
    /**
     * Receives every emission from this listener, and getNextPrevFromConfig also uses it to reach
     * the player. Callbacks dereference it without a null check, so a null emitter throws
     * NullPointerException on the first callback that emits.
     */
    MediastreamEventEmitter eventEmitter;
    private ReactContext reactContext; // Store the ReactContext

    public VelbeVelListener(MediastreamEventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public VelbeVelListener(MediastreamEventEmitter eventEmitter, ReactContext reactContext) {
        this.eventEmitter = eventEmitter;
        this.reactContext = reactContext;
    }

    @Override
    public void offFullscreen() {
        eventEmitter.sendEvent(MediastreamEvent.FULLSCREEN_OFF);
    }

    @Override
    public void onPlayerReload() {
        Log.d(TAG, "onPlayerReload");
        eventEmitter.sendEvent(MediastreamEvent.PLAYER_RELOAD);
    }

    @Override
    public void onAdErrorEvent(AdError error) {
        Log.d(TAG, "onAdErrorEvent:" + error);

        // The payload carries the SDK message plus the error code's enum constant name, so JS gets
        // a stable symbolic code rather than a number.
        WritableMap map = Arguments.createMap();
        map.putString( "message", error.getMessage());
        map.putString( "errorCodeName", error.getErrorCode().name());

        eventEmitter.sendEvent(MediastreamEvent.AD_ERROR, map);
    }

    @Override
    public void onAdEvents(AdEvent.AdEventType event) {
        Log.d(TAG, "onAdEvents:" + event);
        // AD_EVENT serves only as a marker for ad types with no mapping. For example, an ad type
        // such as CLICKED falls to default, becomes AD_EVENT, and is dropped by the check below,
        // so nothing is emitted for it.
        MediastreamEvent mediastreamEvent;

        switch(event) {
            case LOADED:
                mediastreamEvent = MediastreamEvent.AD_LOADED;
                break;
            // Three SDK types collapse into AD_ENDED, so a single ad break can produce several
            // AD_ENDED emissions if the SDK reports more than one of them.
            case COMPLETED:
            case ALL_ADS_COMPLETED:
            case CONTENT_RESUME_REQUESTED:
                mediastreamEvent = MediastreamEvent.AD_ENDED;
                break;
            case SKIPPED:
                mediastreamEvent = MediastreamEvent.AD_SKIPPED;
                break;
            case PAUSED:
                mediastreamEvent = MediastreamEvent.AD_PAUSE;
                break;
            case RESUMED:
                mediastreamEvent = MediastreamEvent.AD_RESUME;
                break;
            case STARTED:
                mediastreamEvent = MediastreamEvent.AD_PLAY;
                break;
            default:
                mediastreamEvent = MediastreamEvent.AD_EVENT;
                break;
        }

        if (MediastreamEvent.AD_EVENT.equals(mediastreamEvent)) {
            return;
        }

        eventEmitter.sendEvent(mediastreamEvent);
    }

    @Override
    public void onBuffering() {
        Log.d(TAG, "onBuffering");
        eventEmitter.sendEvent(MediastreamEvent.BUFFERING);
    }

    @Override
    public void onCastAvailable(Boolean castAvailable) {
        // The castAvailable flag is only logged; the event itself carries no data.
        Log.d(TAG, "onCastAvailable: " + castAvailable);
        eventEmitter.sendEvent(MediastreamEvent.CAST_AVAILABLE);
    }

    @Override
    public void onCastSessionEnded() {
        Log.d(TAG, "onCastSessionEnded");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_ENDED);
    }

    @Override
    public void onCastSessionEnding() {
        Log.d(TAG, "onCastSessionEnding");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_ENDING);
    }

    @Override
    public void onCastSessionResumeFailed() {
        Log.d(TAG, "onCastSessionResumeFailed");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_RESUME_FAILED);
    }

    @Override
    public void onCastSessionResumed() {
        Log.d(TAG, "onCastSessionResumed");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_RESUMED);
    }

    @Override
    public void onCastSessionResuming() {
        Log.d(TAG, "onCastSessionResuming");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_RESUMING);
    }

    @Override
    public void onCastSessionStartFailed() {
        Log.d(TAG, "onCastSessionStartFailed");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_START_FAILED);
    }

    @Override
    public void onCastSessionStarted() {
        Log.d(TAG, "onCastSessionStarted");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_STARTED);
    }

    @Override
    public void onCastSessionStarting() {
        Log.d(TAG, "onCastSessionStarting");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_STARTING);
    }

    @Override
    public void onCastSessionSuspended() {
        Log.d(TAG, "onCastSessionSuspended");
        eventEmitter.sendEvent(MediastreamEvent.CAST_SESSION_SUSPENDED);
    }

    @Override
    public void onConfigChange(MediastreamMiniPlayerConfig config) {
        Log.d(TAG, "onConfigChange");
        eventEmitter.sendEvent(MediastreamEvent.CONFIG_CHANGE);
    }

    @Override
    public void onEmbedErrors(JSONObject errors) {
        // A null errors object still emits the event, but without data.
        if (errors == null) {
            Log.d(TAG, "onEmbedErrors");
            eventEmitter.sendEvent(MediastreamEvent.EMBED_ERRORS);
            return;
        }

        WritableMap map = Arguments.createMap();
        // optString with a default yields "" when the key is absent, so message is never null.
        // errorType is always the fixed text EMBED_ERROR.
        String message = errors.optString("message", "");
        Log.d(TAG, "onEmbedErrors: " + errors);
        map.putString("message", message);
        map.putString("errorType", "EMBED_ERROR");

        eventEmitter.sendEvent(MediastreamEvent.EMBED_ERRORS, map);
    }

    @Override
    public void onEnd() {
        Log.d(TAG, "onEnd");
        eventEmitter.sendEvent(MediastreamEvent.END);
    }

    @Override
    public void onError(String error) {
        Log.d(TAG, "onError:" + error);
        WritableMap map = Arguments.createMap();
        map.putString("error", error);
        eventEmitter.sendEvent(MediastreamEvent.ERROR, map);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // The boolean is sent under the key enteredForPip, and the event is FULLSCREEN_ON whether
        // it is true or false; leaving fullscreen is reported separately by offFullscreen.
        Log.d(TAG, "onFullscreen: enteredForPip=" + isFullscreen);
        WritableMap map = Arguments.createMap();
        map.putBoolean("enteredForPip", isFullscreen);
        eventEmitter.sendEvent(MediastreamEvent.FULLSCREEN_ON, map);
    }

    @Override
    public void onLiveAudioCurrentSongChanged(JSONObject song) {
        Log.d(TAG, "onLiveAudioCurrentSongChanged: " + song);
        // song is read before any null test, so a null argument throws here. A missing or empty
        // "song" key sends the event without data.
        String songLabel = song.optString("song", "");
        if (songLabel == null || songLabel.isEmpty()) {
            eventEmitter.sendEvent(MediastreamEvent.LIVE_AUDIO_CURRENT_SONG_CHANGE);
            return;
        }

        WritableMap map = Arguments.createMap();
        // The whole JSON object is sent as one serialized string, not just the song field. For
        // example, {"song":"A"} arrives as currentSong = the text {"song":"A"}.
        map.putString("currentSong", song.toString());
        eventEmitter.sendEvent(MediastreamEvent.LIVE_AUDIO_CURRENT_SONG_CHANGE, map);
    }


    @Override
    public void onLocalSourceAdded() {
        Log.d(TAG, "onLocalSourceAdded");
        eventEmitter.sendEvent(MediastreamEvent.LOCAL_SOURCE_ADDED);
    }

    @Override
    public void onNewSourceAdded(VelbeVelConfig config) {
        Log.d(TAG, "onNewSourceAdded with config");
        // A null config sends the event with no data; otherwise the payload holds the id and, for
        // audio episodes, next/prev.
        if (config != null) {
            WritableMap map = getNextPrevFromConfig(config);
            eventEmitter.sendEvent(MediastreamEvent.NEW_SOURCE_ADDED, map);
        } else {
            eventEmitter.sendEvent(MediastreamEvent.NEW_SOURCE_ADDED);
        }
    }

    /**
     * Always adds id when it is set. next/prev are added only for audio episodes, and only when
     * the emitter is a VelbeVelView with a player.
     */
    private WritableMap getNextPrevFromConfig(VelbeVelConfig config) {
        WritableMap map = Arguments.createMap();
        if (config.getId() != null) {
            map.putString("id", config.getId());
        }
        
        // Both tests call equals on the constant, so a null type or player type counts as false
        // and the map keeps only the id.
        boolean isEpisode = VelbeVelConfig.VideoTypes.EPISODE.equals(config.getType());
        boolean isAudio = VelbeVelConfig.PlayerType.AUDIO.equals(config.getPlayerType());

        if (isEpisode && isAudio) {
            try {
                // Get the player view and player reference
                // Only a VelbeVelView exposes the player. Any other emitter gets the
                // id-only map.
                if (!(eventEmitter instanceof VelbeVelView)) {
                    return map;
                }
                
                VelbeVelView playerView = (VelbeVelView) eventEmitter;
                VelbeVel player = playerView.getPlayer();
                if (player == null) {
                    return map;
                }
                
                try {
                    // Access the mediaInfo field using reflection
                    Field mediaInfoField = player.getClass().getDeclaredField("mediaInfo");
                    mediaInfoField.setAccessible(true);
                    ConfigMain mediaInfo = (ConfigMain) mediaInfoField.get(player);
                    
                    if (mediaInfo == null) {
                        return map;
                    }
                    
                    String next = mediaInfo.getNext();
                    String prev = mediaInfo.getPrev();
                    
                    // The literal text "null" is treated as absent, as are null and "". For
                    // example, next = "null" adds no next key, while prev = "ep-2" adds prev =
                    // "ep-2".
                    if (next != null && !next.isEmpty() && !"null".equals(next)) {
                        map.putString("next", next);
                    }
                    if (prev != null && !prev.isEmpty() && !"null".equals(prev)) {
                        map.putString("prev", prev);
                    }
                } catch (NoSuchFieldException e) {
                    Log.d(TAG, "mediaInfo field not found: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "Cannot access mediaInfo field: " + e.getMessage());
                } catch (Exception e) {
                    Log.d(TAG, "Error accessing mediaInfo: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting next/prev from config: " + e.getMessage());
            }
        }
        
        return map;
    }

    @Override
    public void onNext() {
        Log.d(TAG, "onNext");
        eventEmitter.sendEvent(MediastreamEvent.NEXT);
    }

    @Override
    public void nextEpisodeIncoming(String nextVideoId) {
        Log.d(TAG, "nextEpisodeIncoming: " + nextVideoId);
        WritableMap map = Arguments.createMap();
        // A null id is sent as "", so JS always receives a string under nextEpisodeId.
        // nextEpisodeLoadRequested uses the same key for its own id.
        map.putString("nextEpisodeId", nextVideoId != null ? nextVideoId : "");
        eventEmitter.sendEvent(MediastreamEvent.NEXT_EPISODE_INCOMING, map);
    }

    @Override
    public void nextEpisodeLoadRequested(String episodeId) {
        Log.d(TAG, "nextEpisodeLoadRequested: " + episodeId);
        WritableMap map = Arguments.createMap();
        map.putString("nextEpisodeId", episodeId != null ? episodeId : "");
        eventEmitter.sendEvent(MediastreamEvent.NEXT_EPISODE_LOAD_REQUESTED, map);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        eventEmitter.sendEvent(MediastreamEvent.PAUSE);
    }

    @Override
    public void onPlay() {
        Log.d(TAG, "onPlay");
        eventEmitter.sendEvent(MediastreamEvent.PLAY);
    }

    @Override
    public void onPlaybackErrors(JSONObject errors) {
        if (errors == null) {
            Log.d(TAG, "onPlaybackErrors");
            eventEmitter.sendEvent(MediastreamEvent.PLAYBACK_ERRORS);
            return;
        }

        WritableMap map = Arguments.createMap();
        // Keys are read in upper case and sent in lower case. A missing ERROR_TYPE becomes
        // "UNKNOWN" and a missing MESSAGE becomes "". The log line reads them again without
        // defaults, so it shows "" for either one when it is missing.
        String errorType = errors.optString("ERROR_TYPE", "UNKNOWN");
        String message = errors.optString("MESSAGE", "");
        Log.d(TAG, "onPlaybackErrors: errorType=" + errors.optString("ERROR_TYPE") + " message="
                + errors.optString("MESSAGE"));
        map.putString("errorType", errorType);
        map.putString("message", message);

        
        eventEmitter.sendEvent(MediastreamEvent.PLAYBACK_ERRORS, map);
    }

    /**
     * Closing the player emits no event.
     */
    @Override
    public void onPlayerClosed() {
    }

    @Override
    public void onPrevious() {
        Log.d(TAG, "onPrevious");
        eventEmitter.sendEvent(MediastreamEvent.PREVIOUS);
    }

    @Override
    public void onReady() {
        Log.d(TAG, "onReady");
        // Uses the two-argument overload with explicit null data instead of the one-argument form.
        // What null data produces is left to the emitter's implementation.
        eventEmitter.sendEvent(MediastreamEvent.READY, null);
    }

    @Override
    public void onEnterPipMode() {
        Log.d(TAG, "onEnterPipMode");
        // Entering and exiting PiP share PIP_MODE_CHANGED and are told apart by the value flag.
        // Only the exit payload adds a reason.
        WritableMap map = Arguments.createMap();
        map.putBoolean("value", true);
        eventEmitter.sendEvent(MediastreamEvent.PIP_MODE_CHANGED, map);
    }

    @Override
    public void onExitPipMode(String reason) {
        Log.d(TAG, "onExitPipMode with reason: " + reason);
        WritableMap map = Arguments.createMap();
        map.putBoolean("value", false);
        map.putString("reason", reason);
        eventEmitter.sendEvent(MediastreamEvent.PIP_MODE_CHANGED, map);
    }

    @Override
    public void onDismissButton() {
        // Sent without logging or data.
        eventEmitter.sendEvent(MediastreamEvent.DISMISS_BUTTON);
    }

    @Override
    public void playerViewReady(PlayerView view) {
        // No event is emitted for the player view
    }
}
