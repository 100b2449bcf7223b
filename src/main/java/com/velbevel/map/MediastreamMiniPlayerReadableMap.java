/*
 * Reads the mini-player fields from a config map. Text getters give "" when a key is missing, and
 * the next and previous state flags give false. Song and album names share the "name" and "album"
 * keys.
 */
package com.velbevel.map;

import com.facebook.react.bridge.ReadableMap;
import com.velbevel.MsProps;

public class MediastreamMiniPlayerReadableMap extends MediastreamBasicReadableMap {
  public MediastreamMiniPlayerReadableMap(ReadableMap map) {
    super(map);
  }

  public String songName() {
    return super.getString(MsProps.SONG_NAME, "");
  }
  public String albumName() {
    return super.getString(MsProps.ALBUM_NAME, "");
  }
  public String description() {
    return super.getString(MsProps.DESCRIPTION, "");
  }
  public String imageUrl() {
    return super.getString(MsProps.IMAGE, "");
  }
  public boolean setStateNext() {
    return super.getBoolean(MsProps.SET_STATE_NEXT);
  }
  public boolean setStatePrev() {
    return super.getBoolean(MsProps.SET_STATE_PREV);
  }
}
