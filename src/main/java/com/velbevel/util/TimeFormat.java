package com.velbevel.util;

import java.util.Locale;

/**
 * Time helpers for the values sent to JavaScript.
 */
public class TimeFormat {
  /**
   * Formats whole seconds as "MM:SS", or "H:MM:SS" from one hour on: 75 gives "01:15", 3725
   * gives "1:02:05".
   */
  public static String formatElapsedTime(long seconds) {
    long hours = seconds / 3600;
    long minutes = (seconds % 3600) / 60;
    long secs = seconds % 60;
    if (hours > 0) {
      return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
    }
    return String.format(Locale.US, "%02d:%02d", minutes, secs);
  }

  /**
   * Milliseconds to whole seconds, truncated, as an int that a promise can carry.
   */
  public static int toSecs(long ms) {
    return (int) (ms / 1000);
  }
}
