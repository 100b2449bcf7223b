package com.akamai.amp.utils;

import android.util.Log;

/**
 * Log output of the SDK: messages go to logcat while logging is enabled; errors always do.
 */
public class LogManager {

    private static boolean logEnabled = true;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void log(String tag, String message) {
        if (logEnabled)
            Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
