package com.akamai.amp.parser.utils;

import com.akamai.amp.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the config, feed and media parsers.
 */
public class UtilsParser {
    private static final String TAG = "UtilsParser";

    /**
     * @return the JSON object held by the text, or null when it is not one
     */
    public static JSONObject getObjectFromString(String data) {
        if (data == null)
            return null;
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            LogManager.error(TAG, "Invalid JSON: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the value under the key, or null when the object is null or has no such key
     */
    public static Object getObj(String key, JSONObject json) {
        if (json == null || json.isNull(key))
            return null;
        return json.opt(key);
    }

    /**
     * @return the value under the key as text, or null when absent
     */
    public static String getString(String key, JSONObject json) {
        Object o = getObj(key, json);
        return o != null ? o.toString() : null;
    }
}
