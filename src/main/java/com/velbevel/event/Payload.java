/*
 * Turns a millisecond position into a bridge map holding whole seconds under "val" (1999 ms gives
 * 1) and their formatted text under "str".
 */
package com.velbevel.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.velbevel.util.TimeFormat;

public class Payload {
  public static WritableMap time(long ms) {
    long seconds = ms / 1000;
    WritableMap res = Arguments.createMap();
    res.putDouble("val", seconds);
    res.putString("str", TimeFormat.formatElapsedTime(seconds));
    return res;
  }
}
