/*
 * React Native bridge module, registered for JavaScript as "MediastreamComscore", that converts
 * each ReadableMap argument into a Java string map and delegates to ComscoreManager. The
 * conversions differ by method: initialize trims values and drops blank ones, notifyHiddenEvent
 * also trims keys, while notifyViewEvent keeps values untrimmed and drops only nulls. Failures are
 * logged and never reported back, so JavaScript callers get no result or error from any of these
 * methods.
 */
package com.norvira.ott.comscore;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = MediastreamComscoreModule.NAME)
public class MediastreamComscoreModule extends ReactContextBaseJavaModule {
    
    public static final String NAME = "MediastreamComscore";
    private static final String TAG = "MediastreamComscoreModule";


    public MediastreamComscoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void initialize(ReadableMap config) {
        try {
            HashMap<String, String> stringMap = new HashMap<>();
            
            ReadableMapKeySetIterator iterator = config.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                // Any exception while reading a value is caught below, so no partial configuration
                // reaches ComscoreManager.
                String value = config.getString(key);
                if (value != null && !value.trim().isEmpty()) {
                    stringMap.put(key, value.trim());
                }
            }
            
            // Returning here leaves the earlier client registration and stored labels untouched,
            // for example when every value is blank.
            if (stringMap.isEmpty()) {
                Log.w(TAG, "No valid configuration values found");
                return;
            }
            
            // Values arrive trimmed, so " 123 " is registered as clientId "123".
            ComscoreManager.initialize(getReactApplicationContext(), stringMap);
            
           
        } catch (Exception e) {
            Log.e(TAG, "Error in initialize method", e);
        }
    }

    @ReactMethod
    public void notifyEnterForeground() {
        try {
            ComscoreManager.notifyEnterForeground();
        } catch (Exception e) {
            Log.e(TAG, "Error notifying enter foreground", e);
        }
    }

    @ReactMethod
    public void notifyExitForeground() {
        try {
            ComscoreManager.notifyExitForeground();
        } catch (Exception e) {
            Log.e(TAG, "Error notifying exit foreground", e);
        }
    }

    @ReactMethod
    public void notifyViewEvent(String category, ReadableMap labels) {
        try {
            Map<String, String> stringMap = new HashMap<>();
            // A null map yields an empty one, so the event carries only the stored labels and the
            // category.
            if (labels != null) {
                ReadableMapKeySetIterator iterator = labels.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    String value = labels.getString(key);
                    if (value != null) {
                        stringMap.put(key, value);
                    }
                }
            }
            
            // Trim category
            String trimmedCategory = category.trim();
            // Empty-string label values are still forwarded here, unlike in initialize and
            // notifyHiddenEvent.
            ComscoreManager.notifyViewEvent(trimmedCategory, stringMap);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying view event", e);
        }
    }

    @ReactMethod
    public void notifyHiddenEvent(ReadableMap labels) {
        try {
            
            HashMap<String, String> stringMap = new HashMap<>();
            
            // Unlike notifyViewEvent, there is no null check on labels; a failure here is logged
            // by the catch below.
            ReadableMapKeySetIterator iterator = labels.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String value = labels.getString(key);
                if (value != null && !value.trim().isEmpty()) {
                    // Keys are trimmed too, so " a " and "a" map to the same key and the one read
                    // later wins.
                    stringMap.put(key.trim(), value.trim());
                }
            }
            // The trimmed map may be empty, in which case only the stored labels are sent.
            ComscoreManager.notifyHiddenEvent(stringMap);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying hidden event", e);
        }
    }
}
