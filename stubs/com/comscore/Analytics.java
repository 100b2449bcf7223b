// Stand-in for the comScore analytics SDK (no registry serves it): nothing is sent anywhere; it
// keeps the configuration and logs, under the tag "comScore", each notification it would send.
package com.comscore;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Analytics {
    static final String TAG = "comScore";
    private static final Configuration configuration = new Configuration();

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        Log.i(TAG, "start " + configuration);
    }

    public static void notifyEnterForeground() {
        Log.i(TAG, "enterForeground");
    }

    public static void notifyExitForeground() {
        Log.i(TAG, "exitForeground");
    }

    public static void notifyViewEvent(Map<String, String> labels) {
        Log.i(TAG, "view " + new TreeMap<>(labels));
    }

    public static void notifyHiddenEvent(Map<String, String> labels) {
        Log.i(TAG, "hidden " + new TreeMap<>(labels));
    }
}
