/*
 * Builds an outgoing bridge map keyed by MsProps text. The put overloads pick putBoolean,
 * putString or putMap by the value's type, and putBoolean and putString do the same as their
 * matching overloads.
 */
package com.velbevel.map;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.velbevel.MsProps;

public class MediastreamWritableMap {
  WritableMap map;

  public MediastreamWritableMap() {
    this.map = Arguments.createMap();
  }

  public void putBoolean(MsProps key, boolean value) { map.putBoolean(key.toString(), value); }
  public void put(MsProps key, boolean value) { map.putBoolean(key.toString(), value); }
  public void put(MsProps key, String value) { map.putString(key.toString(), value); }
  public void put(MsProps key, ReadableMap value) { map.putMap(key.toString(), value); }
  public void putString(MsProps key, String value) {
    map.putString(key.toString(), value);
  }
}
