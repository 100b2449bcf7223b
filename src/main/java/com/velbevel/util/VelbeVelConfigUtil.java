/*
 * Copies the entries of the JavaScript config map, read through MediastreamReadableMap, onto a new
 * VelbeVelConfig in one pass. Most values are set unconditionally. The source, volume, start
 * position, VAST timeout and ad attributes are set only when present or meaningful, so the player
 * keeps its own defaults for them.
 */
package com.velbevel.util;

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velbevel.map.MediastreamReadableMap;

/**
 * Builds the player config from the config map sent from JavaScript (keys in MsProps).
 */
public class VelbeVelConfigUtil {

  public static VelbeVelConfig create(ReadableMap map) {
    MediastreamReadableMap props = new MediastreamReadableMap(map);
    VelbeVelConfig config = new VelbeVelConfig();

    config.setId(props.mediaId());
    config.setAccountID(props.accountID());
    config.setPlayerId(props.playerId());
    config.setType(props.mediaType());
    config.setPlayerType(props.playerType());
    config.setEnvironment(props.environment());
    config.setVideoFormat(props.videoFormat());
    config.setLanguage(props.language());
    // Without the key, the player's source is left untouched instead of being set to an absent
    // value.
    if (props.hasSrc()) {
      config.setSrc(props.src());
    }
    config.setReferer(props.referer());
    config.setAccessToken(props.accessToken());
    config.setDrmData(props.drm());
    config.setDebug(props.debug());
    config.setShowControls(props.showControls());
    config.setAutoplay(props.autoPlay());
    // The JavaScript volume runs from 0 to 100, the player's from 0 to 1; mute wins over it.
    if (props.mute()) {
      config.setVolume(0f);
    } else if (props.hasVolume()) {
      // Example: a JavaScript volume of 40 gives 0.4f; with mute set, the volume is 0 whatever the
      // volume prop says.
      config.setVolume(props.volume() / 100f);
    }
    // 0 (also an absent key) leaves the player's own start.
    if (props.startAt() > 0) {
      config.setStartAt(props.startAt());
    }
    config.setDvr(props.dvr());
    config.setWindowDvr(props.windowDvr());
    config.setDvrStart(props.dvrStart());
    config.setDvrEnd(props.dvrEnd());
    config.setTryToGetMetadataFromLiveWhenAudio(props.tryToGetMetadataFromLiveWhenAudio());
    config.setShowDismissButton(props.showDismissButton());
    config.setInitPlayerOnFullScreenMode(props.initPlayerOnFullScreenMode());
    config.setShowFullScreenButton(props.showFullScreenButton());
    config.setCastAvailable(props.castAvailable());
    config.setNeedReload(props.needReload());
    // These three setters take a FlagStatus, so the boolean props go through flag().
    config.setPauseOnScreenClick(flag(props.pauseOnScreenClick()));
    config.setShowSubtitles(flag(props.showSubtitles()));
    config.setPip(flag(props.shouldEnterPipMode()));
    config.setDenyAdaptativeMode(props.denyAdaptativeMode());
    config.setMaxProfile(props.maxProfile());
    config.setCustomBackgroundForAudioPlayer(props.customBackgroundForAudioPlayer());
    config.setLoadNextAutomatically(props.loadNextAutomatically());
    config.setNextEpisodeId(props.nextEpisodeId());
    config.setDistributorId(props.distributorId());
    config.setAppName(props.appName());
    config.setAppVersion(props.appVersion());
    config.setCustomerID(props.customerId());
    config.setAnalyticsCustom(props.analyticsCustom());
    config.setAdURL(props.adUrl());
    // Without the key, the player's own VAST timeout stays.
    if (props.hasVastLoadTimeoutMs()) {
      config.setVastLoadTimeoutMs(props.vastLoadTimeoutMs());
    }
    // Each attribute is a map {key, value}.
    ReadableArray attributes = props.adCustomAttributes();
    // A null array adds nothing; entries are added in array order.
    if (attributes != null) {
      for (int i = 0; i < attributes.size(); i++) {
        ReadableMap attribute = attributes.getMap(i);
        // Example: [{key: "ppid", value: "u1"}] adds one attribute named ppid with value u1.
        config.addAdCustomAttribute(attribute.getString("key"), attribute.getString("value"));
      }
    }
    return config;
  }

  /**
   * Maps true to ENABLE and false to DISABLE; no other status is produced here.
   */
  private static VelbeVelConfig.FlagStatus flag(boolean value) {
    return value ? VelbeVelConfig.FlagStatus.ENABLE : VelbeVelConfig.FlagStatus.DISABLE;
  }
}
