package com.velbevel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Events that the player view sends to JavaScript. The name is the event type that the view emits;
 * the handler is the JavaScript prop that receives it ("play" reaches onPlay).
 */
public enum MediastreamEvent {
  AD_ENDED("adEnded"),
  AD_ERROR("adError"),
  AD_EVENT("adEvent"),
  AD_LOADED("adLoaded"),
  AD_PAUSE("adPause"),
  AD_PLAY("adPlay"),
  AD_RESUME("adResume"),
  AD_SKIPPED("adSkipped"),
  BUFFERING("buffering"),
  CAST_AVAILABLE("castAvailable"),
  CAST_SESSION_ENDED("castSessionEnded"),
  CAST_SESSION_ENDING("castSessionEnding"),
  CAST_SESSION_RESUMED("castSessionResumed"),
  CAST_SESSION_RESUME_FAILED("castSessionResumeFailed"),
  CAST_SESSION_RESUMING("castSessionResuming"),
  CAST_SESSION_STARTED("castSessionStarted"),
  CAST_SESSION_STARTING("castSessionStarting"),
  CAST_SESSION_START_FAILED("castSessionStartFailed"),
  CAST_SESSION_SUSPENDED("castSessionSuspended"),
  CONFIG_CHANGE("configChange"),
  DISMISS_BUTTON("dismissButton"),
  DURATION_UPDATE("durationUpdate"),
  EMBED_ERRORS("embedErrors"),
  END("end"),
  ERROR("error"),
  FULLSCREEN_CLICK("fullscreenClick"),
  FULLSCREEN_OFF("fullscreenOff"),
  FULLSCREEN_OFF_CLICK("fullscreenOffClick"),
  FULLSCREEN_ON("fullscreenOn"),
  LIVE_AUDIO_CURRENT_SONG_CHANGE("liveAudioCurrentSongChange"),
  LOCAL_SOURCE_ADDED("localSourceAdded"),
  NEW_SOURCE_ADDED("newSourceAdded"),
  NEXT("next"),
  NEXT_EPISODE_INCOMING("nextEpisodeIncoming"),
  NEXT_EPISODE_LOAD_REQUESTED("nextEpisodeLoadRequested"),
  PAUSE("pause"),
  PIP_MODE_CHANGED("pipModeChanged"),
  PLAY("play"),
  PLAYBACK_ERRORS("playbackErrors"),
  PLAYER_RELOAD("playerReload"),
  PREVIOUS("previous"),
  READY("ready"),
  TIME_UPDATE("timeUpdate");

  /**
   * Every event, in declaration order. The view manager exports one direct event type for each.
   */
  public static final List<MediastreamEvent> ALL = Collections.unmodifiableList(Arrays.asList(values()));

  private final String name;

  MediastreamEvent(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getHandler() {
    return "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }
}
