/*
 * Reads the player configuration sent from JavaScript, one accessor per key, each with its own
 * default for an absent key. Plain values pass through unchanged. Several strings and flags are
 * mapped to VelbeVelConfig enums, and drm combines two keys into licensing data or null. Most
 * flags default to false, but some, such as showControls and autoPlay, default to true.
 */
package com.velbevel.map;

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velbevel.MsProps;

import java.util.Map;

public class MediastreamReadableMap extends MediastreamBasicReadableMap {

  public MediastreamReadableMap(ReadableMap map) {
    super(map);
  }

  public String referer(){
    return super.getString(MsProps.REFERER);
  }
  public boolean debug() {
    return super.getBoolean(MsProps.DEBUG);
  }
  /**
   * When the key is absent, controls are shown.
   */
  public boolean showControls() { return super.getBoolean(MsProps.SHOW_CONTROLS, true); }
  public boolean tryToGetMetadataFromLiveWhenAudio() {
    return super.getBoolean(MsProps.TRY_METADATA_FROM_LIVE_AUDIO, true);
  }
  public boolean mute() { return super.getBoolean(MsProps.MUTE); }
  /**
   * Lets callers tell a missing volume from an explicit 0, since volume() returns 0 for both.
   */
  public boolean hasVolume() {
    return super.has(MsProps.VOLUME);
  }
  public float volume() {
    // Read through getInt and widened to float, so only a whole number comes back.
    return super.getInt(MsProps.VOLUME);
  }
  public boolean showDismissButton() {
    return super.getBoolean(MsProps.SHOW_DISMISS_BUTTON);
  }
  public boolean initPlayerOnFullScreenMode() {
    return super.getBoolean(MsProps.INIT_ON_FULLSCREEN);
  }
  public boolean castAvailable() {
    return super.getBoolean(MsProps.CAST_AVAILABLE);
  }
  public boolean needReload() { return super.getBoolean(MsProps.NEED_RELOAD); }
  public boolean pauseOnScreenClick() { return super.getBoolean(MsProps.PAUSE_ON_SCREEN_CLICK, false); }
  public boolean denyAdaptativeMode() {
    return super.getBoolean(MsProps.DENY_ADAPTATIVE_MODE);
  }
  public boolean dvr() {
    return super.getBoolean(MsProps.DVR);
  }
  /**
   * Read with getInt, giving 0 when absent; the base class's getWindowDvr does the same.
   */
  public int windowDvr() {
    return super.getInt(MsProps.WINDOW_DVR);
  }
  public boolean hasSrc() {
    return super.has(MsProps.SRC);
  }
  public String src() {
    // src and the other plain string getters return null when absent; hasSrc tells that case
    // apart.
    return super.getString(MsProps.SRC);
  }
  public int startAt() {
    // An absent start position reads as 0.
    return super.getInt(MsProps.START_AT);
  }
  public String mediaId() {
    return super.getString(MsProps.MEDIA_ID);
  }
  /**
   * Defaults to "" rather than null, unlike the other id getters.
   */
  public String accountID() {
    return super.getString(MsProps.ACCOUNT_ID, "");
  }
  public String playerId() {
    return super.getString(MsProps.PLAYER_ID);
  }
  public String distributorId() {
    return super.getString(MsProps.DISTRIBUTOR_ID);
  }
  public String appName() {
    return super.getString(MsProps.APP_NAME);
  }
  public String appVersion() {
    return super.getString(MsProps.APP_VERSION);
  }
  public String customerId() {
    return super.getString(MsProps.CUSTOMER_ID);
  }
  public String analyticsCustom() {
    return super.getString(MsProps.ANALYTICS_CUSTOM);
  }
  public ReadableArray adCustomAttributes() {
    return super.getArray(MsProps.AD_CUSTOM_ATTRIBUTES);
  }
  public String maxProfile() {
    return super.getString(MsProps.MAX_PROFILE);
  }
  public String accessToken() {
    return super.getString(MsProps.ACCESS_TOKEN);
  }
  public String customBackgroundForAudioPlayer() { return super.getString(MsProps.CUSTOM_BACKGROUND_FOR_AUDIO_PLAYER); }
  public VelbeVelConfig.Language language() {
    String language = super.getString(MsProps.LANGUAGE);
    // A missing or empty language falls back to SPANISH.
    if (language == null || language.isEmpty()) {
      return VelbeVelConfig.Language.SPANISH;
    }
    for (VelbeVelConfig.Language supportedLanguage : VelbeVelConfig.Language.values()) {
      // Compares against each supported language code ignoring case; a value that matches none
      // also ends at SPANISH.
      if (supportedLanguage.getCode().equalsIgnoreCase(language)) {
        return supportedLanguage;
      }
    }
    return VelbeVelConfig.Language.SPANISH;
  }
  public VelbeVelConfig.Environment environment() {
    // A missing key counts as "dev". Only "dev", in any case, selects DEV; every other value, such
    // as "prod" or a typo, selects PRODUCTION.
    String environment = super.getString(MsProps.ENVIRONMENT, "dev");

    if ("dev".equalsIgnoreCase(environment)) {
      return VelbeVelConfig.Environment.DEV;
    } else {
      return VelbeVelConfig.Environment.PRODUCTION;
    }
  }
  public VelbeVelConfig.VideoTypes mediaType() {
    // live is checked before episode, so a map with both true gives LIVE; with neither set the
    // result is VOD.
    boolean isLive = super.getBoolean(MsProps.LIVE);
    if (isLive) {
        return VelbeVelConfig.VideoTypes.LIVE;
    }

    boolean isEpisode = super.getBoolean(MsProps.EPISODE);
    if (isEpisode) {
        return VelbeVelConfig.VideoTypes.EPISODE;
    }

    return VelbeVelConfig.VideoTypes.VOD;
  }
  public VelbeVelConfig.PlayerType playerType() {
    boolean isAudio = super.getBoolean(MsProps.AUDIO);
    // Only an audio flag of true picks the audio player.
    return isAudio ? VelbeVelConfig.PlayerType.AUDIO : VelbeVelConfig.PlayerType.DEFAULT;
  }
  public VelbeVelConfig.AudioVideoFormat videoFormat() {
    String format = super.getString(MsProps.AUDIO_VIDEO_FORMAT, "");

    // Matching ignores case, and "mpd" maps to DASH; missing or unknown text such as "hls" ends at
    // DEFAULT.
    if ("M4A".equalsIgnoreCase(format))
      return VelbeVelConfig.AudioVideoFormat.M4A;
    else if ("MPD".equalsIgnoreCase(format))
      return VelbeVelConfig.AudioVideoFormat.DASH;
    else if ("MP4".equalsIgnoreCase(format))
      return VelbeVelConfig.AudioVideoFormat.MP4;
    else if ("ICECAST".equalsIgnoreCase(format))
      return VelbeVelConfig.AudioVideoFormat.ICECAST;
    else if ("MP3".equalsIgnoreCase(format))
      return VelbeVelConfig.AudioVideoFormat.MP3;

    return VelbeVelConfig.AudioVideoFormat.DEFAULT;
  }
  public String dvrStart() {
    return super.getString(MsProps.DVR_START);
  }
  public String dvrEnd() {
    return super.getString(MsProps.DVR_END);
  }
  public VelbeVelConfig.DrmData drm() {
    String drmToken = super.getString(MsProps.DRM_TOKEN);
    String drmLicensingUrl = super.getString(MsProps.DRM_LICENSING_URL);

    boolean hasToken = drmToken != null && !drmToken.isEmpty();
    boolean hasLicensingUrl = drmLicensingUrl != null && !drmLicensingUrl.isEmpty();

    // Both values must be non-empty; a token without a URL, or a URL without a token, gives null.
    if (hasToken && hasLicensingUrl) {
      // The token goes into an unmodifiable header map under X-AxDRM-Message, paired with the
      // licensing URL.
      Map<String, String> headers = Map.of("X-AxDRM-Message", drmToken);

      return new VelbeVelConfig.DrmData(drmLicensingUrl, headers);
    }

    return null;
  }
  public boolean hasWidgetNotifications() {
    return super.getBoolean(MsProps.HAS_WIDGET_NOTIFICATIONS);
  }
  public boolean autoPlay() {
    // Defaults to true when absent.
    return super.getBoolean(MsProps.AUTOPLAY, true);
  }
  public boolean shouldEnterPipMode() { return super.getBoolean(MsProps.ENTER_PIP_MODE, false); }
  /**
   * Defaults to false, as do PiP entry and subtitles.
   */
  public boolean loadNextAutomatically() { return super.getBoolean(MsProps.LOAD_NEXT_AUTOMATICALLY, false); }
  public String adUrl() {
    return super.getString(MsProps.AD_URL);
  }
  public boolean showSubtitles() {
    return super.getBoolean(MsProps.SHOW_SUBTITLES, false);
  }
  /**
   * Also defaults to true when absent.
   */
  public boolean showFullScreenButton() { return super.getBoolean(MsProps.SHOW_FULL_SCREEN_BUTTON, true); }
  public String nextEpisodeId() {
    return super.getString(MsProps.NEXT_EPISODE_ID);
  }
  public boolean hasVastLoadTimeoutMs() {
    // Pairs with vastLoadTimeoutMs, which returns 0 when the key is missing.
    return super.has(MsProps.VAST_LOAD_TIMEOUT_MS);
  }
  public int vastLoadTimeoutMs() {
    return super.getInt(MsProps.VAST_LOAD_TIMEOUT_MS);
  }
}
