/*
 * Wraps the Comscore Analytics static API: initialize registers a publisher client, starts
 * tracking and stores the remaining labels, and the view and hidden event methods merge those
 * stored labels with per-call labels before forwarding them. The label map and the registered
 * client id are static, so they are shared by every caller; events sent before initialize carry
 * only their per-call labels. Each method catches any exception and logs it instead of throwing.
 */
package com.norvira.ott.comscore;

import android.content.Context;
import android.util.Log;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ComscoreManager {

    private static final String TAG = "ComscoreManager";
    /**
     * Labels from the latest initialize call, without clientId and without null or empty values; a
     * copy seeds every view and hidden event.
     */
    private static Map<String, String> staticLabels = new HashMap<>();
    /**
     * Publisher id of the client already added to the Comscore configuration, if any.
     */
    private static String addedClientId;

    public static void initialize(Context context, Map<String, String> labels) {
        try {
            String clientId = labels.get("clientId");

            // The same client id is added only once, so repeated initialize calls with an
            // unchanged id just restart tracking and refresh the labels; a different id adds a new
            // client without removing the earlier one here.
            if (addedClientId == null || !addedClientId.equals(clientId)) {
                PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                        .publisherId(clientId)
                        .build();
                Analytics.getConfiguration().addClient(myPublisherConfig);
                addedClientId = clientId;
            }
            Analytics.start(context);

            // Cleared first so labels from a previous initialize are not carried over when the new
            // map lacks them.
            staticLabels.clear();
            for (Map.Entry<String, String> entry : labels.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!key.equals("clientId") && value != null && !value.isEmpty()) {
                    staticLabels.put(key, value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Comscore", e);
        }
    }

    public static void notifyEnterForeground() {
        try {
            Analytics.notifyEnterForeground();
        } catch (Exception e) {
            Log.e(TAG, "Error sending enter foreground event", e);
        }
    }

    public static void notifyExitForeground() {
        try {
            Analytics.notifyExitForeground();
        } catch (Exception e) {
            Log.e(TAG, "Error sending exit foreground event", e);
        }
    }

    public static void notifyViewEvent(String category, Map<String, String> labels) {
        try {
            // Precedence runs stored labels, then ns_category, then per-call labels, so a caller
            // label ns_category of "news" replaces the category argument.
            Map<String, String> allLabels = new HashMap<>(staticLabels);
            allLabels.put("ns_category", category);
            if (labels != null) {
                allLabels.putAll(labels);
            }
            Analytics.notifyViewEvent(allLabels);
        } catch (Exception e) {
            Log.e(TAG, "Error sending view event", e);
        }
    }

    public static void notifyHiddenEvent(Map<String, String> labels) {
        try {
           
            // Same precedence as view events: per-call labels override stored labels with the same
            // key.
            Map<String, String> allLabels = new HashMap<>(staticLabels);

            allLabels.putAll(labels);
            Analytics.notifyHiddenEvent(allLabels);

        } catch (Exception e) {
            Log.e(TAG, "Error sending hidden event", e);
        }
    }
}
