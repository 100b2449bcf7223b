/*
 * Base for typed views over a React Native ReadableMap keyed by MsProps text. Getters check hasKey
 * first and return a default when the key is absent: false, 0, null or the caller's value.
 */
package com.velbevel.map;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velbevel.MsProps;

public abstract class MediastreamBasicReadableMap {
  public ReadableMap map;

  public MediastreamBasicReadableMap(ReadableMap map) {
    this.map = map;
  }

  public boolean getBoolean(MsProps key, boolean defaultValue) {
    if (!map.hasKey(key.toString())) return defaultValue;
    return map.getBoolean(key.toString());
  }

  public boolean getBoolean(MsProps key) {
    // The single-argument form treats an absent flag as false.
    return getBoolean(key, false);
  }

  /**
   * Works the same as getInt: an absent key yields 0.
   */
  public int getWindowDvr(MsProps prop) {
    if (!map.hasKey(prop.toString())) return 0;
    return map.getInt(prop.toString());
  }

  public boolean has(MsProps key) {
    return map.hasKey(key.toString());
  }

  public String getString(MsProps key, String defaultValue) {
    if (!this.has(key)) return defaultValue;
    return map.getString(key.toString());
  }

  public String getString(MsProps key) {
    return this.getString(key, null);
  }

  public ReadableMap getMap(MsProps key) {
    // Unlike the other getters, this one does no hasKey check before reading.
    return map.getMap(key.toString());
  }

  public int getInt(MsProps key) {
    if (!this.has(key)) return 0;
    return map.getInt(key.toString());
  }

  public ReadableArray getArray(MsProps key) {
    if (!this.has(key)) {
      return null;
    }
    return map.getArray(key.toString());
  }
}
