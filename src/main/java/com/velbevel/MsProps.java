/*
 * Names the keys of the JavaScript configuration map as constants, each holding the literal key
 * text. The constructor stores that text and toString returns it, so code that calls
 * key.toString() looks up "accountID" or "id" rather than the constant name. Several constants
 * share one key, so they read the same entry.
 */
package com.velbevel;

import androidx.annotation.NonNull;

public enum MsProps {
  SHOULD_SET_TIME_UPDATER("shouldSetTimeUpdater"),
  SHOULD_SET_DURATION_UPDATER("shouldSetDurationUpdater"),
  MINI_PLAYER_CONFIG("miniPlayerConfig"),
  NAME("name"),
  DESCRIPTION("description"),
  ALBUM("album"),
  IMAGE("image"),
  HAS_WIDGET_NOTIFICATIONS("hasWidgetNotifications"),
  SET_STATE_NEXT("setStateNext"),
  SET_STATE_PREV("setStatePrev"),
  AUDIO("audio"),
  ACCOUNT_ID("accountID"),
  PLAYER_ID("playerId"),
  /**
   * MEDIA_ID looks up the key "id", not "mediaId".
   */
  MEDIA_ID("id"),
  REFERER("referer"),
  DEBUG("debug"),
  SHOW_CONTROLS("showControls"),
  AUTOPLAY("autoPlay"),
  TRY_METADATA_FROM_LIVE_AUDIO("tryToGetMetadataFromLiveWhenAudio"),
  MUTE("mute"),
  VOLUME("volume"),
  SHOW_DISMISS_BUTTON("showDismissButton"),
  INIT_ON_FULLSCREEN("initPlayerOnFullScreenMode"),
  CAST_AVAILABLE("castAvailable"),
  NEED_RELOAD("needReload"),
  PAUSE_ON_SCREEN_CLICK("pauseOnScreenClick"),
  DENY_ADAPTATIVE_MODE("denyAdaptativeMode"),
  DVR("dvr"),
  WINDOW_DVR("windowDvr"),
  SRC("src"),
  START_AT("startAt"),
  END_AT("endAt"),
  DISTRIBUTOR_ID("distributorId"),
  APP_NAME("appName"),
  APP_VERSION("appVersion"),
  CUSTOMER_ID("customerID"),
  ANALYTICS_CUSTOM("analyticsCustom"),
  MAX_PROFILE("maxProfile"),
  ACCESS_TOKEN("accessToken"),
  CUSTOM_BACKGROUND_FOR_AUDIO_PLAYER("customBackgroundForAudioPlayer"),
  ENVIRONMENT("environment"),
  LIVE("live"),
  AUDIO_VIDEO_FORMAT("audioVideoFormat"),
  DVR_START("dvrStart"),
  DVR_END("dvrEnd"),
  DRM_TOKEN("drmToken"),
  DRM_LICENSING_URL("drmLicensingUrl"),
  /**
   * SONG_NAME reads the same "name" entry as NAME, and ALBUM_NAME reads the same "album" entry as
   * ALBUM.
   */
  SONG_NAME("name"),
  ALBUM_NAME("album"),
  EPISODE("episode"),
  ENTER_PIP_MODE("enterPipMode"),
  LOAD_NEXT_AUTOMATICALLY("loadNextAutomatically"),
  SHOW_SUBTITLES("showSubtitles"),
  AD_URL("adURL"),
  AD_CUSTOM_ATTRIBUTES("adCustomAttributes"),
  SHOW_FULL_SCREEN_BUTTON("showFullScreenButton"),
  NEXT_EPISODE_ID("nextEpisodeId"),
  LANGUAGE("language"),
  VAST_LOAD_TIMEOUT_MS("vastLoadTimeoutMs");

  public String value;
  MsProps(String value){
    this.value = value;
  }

  @NonNull
  @Override
  public String toString() {
    // The map lookups in the wrapper classes rely on this returning the key text rather than the
    // constant name.
    return this.value;
  }
}
