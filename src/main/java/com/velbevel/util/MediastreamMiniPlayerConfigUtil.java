package com.velbevel.util;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig;

import com.facebook.react.bridge.ReadableMap;
import com.velbevel.MsProps;
import com.velbevel.map.MediastreamMiniPlayerReadableMap;

/**
 * Builds the audio notification's config from the "miniPlayerConfig" entry of the config map.
 */
public class MediastreamMiniPlayerConfigUtil {

  /**
   * Returns null when the map has no "miniPlayerConfig" entry; the view then plays audio as
   * video.
   */
  public static MediastreamMiniPlayerConfig create(ReadableMap map) {
    MediastreamMiniPlayerReadableMap config = new MediastreamMiniPlayerReadableMap(map);
    if (!config.has(MsProps.MINI_PLAYER_CONFIG)) {
      return null;
    }
    MediastreamMiniPlayerReadableMap props = new MediastreamMiniPlayerReadableMap(config.getMap(MsProps.MINI_PLAYER_CONFIG));
    MediastreamMiniPlayerConfig miniPlayerConfig = new MediastreamMiniPlayerConfig();
    miniPlayerConfig.setSongName(props.songName());
    miniPlayerConfig.setAlbumName(props.albumName());
    miniPlayerConfig.setDescription(props.description());
    miniPlayerConfig.setImageUrl(props.imageUrl());
    // As in updateNotification, the small icon is media3's.
    miniPlayerConfig.setImageIconUrl(androidx.media3.ui.R.drawable.exo_notification_small_icon);
    miniPlayerConfig.setSetStateNext(props.setStateNext());
    miniPlayerConfig.setSetStatePrev(props.setStatePrev());
    return miniPlayerConfig;
  }
}
