/*
 * Turns a media JSON object into a Media. Plain fields are copied, and each entry of "source" that
 * is an object becomes a Source. Each name under "keys" that matches a DrmScheme, ignoring case,
 * becomes a DRMKey with that name's value as its licence URL. Names that match no scheme are
 * logged and skipped, so one unknown name does not stop the rest.
 */
package com.akamai.amp.parser.feed;

import com.akamai.amp.media.elements.DRMKey;
import com.akamai.amp.media.elements.Media;
import com.akamai.amp.media.elements.Source;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.utils.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Builds a {@link Media} from a media definition:
 * {"title", "poster", "duration" (seconds), "metadata": {...}, "source": [{"src", "type"}],
 * "keys": {"widevine": licence URL, ...}}.
 */
public class MediaParser {
    private static final String TAG = "MediaParser";

    /**
     * @return the media, or null for a null definition
     */
    public static Media buildMedia(JSONObject json) {
        if (json == null)
            return null;
        Media media = new Media();
        media.setTitle(UtilsParser.getString("title", json));
        media.setPoster(UtilsParser.getString("poster", json));
        // A missing or non-numeric duration stores -1.
        media.setDuration(json.optInt("duration", -1));
        media.setMetadata(UtilsParser.getString("metadata", json));

        JSONArray sources = json.optJSONArray("source");
        // Without a "source" array the source list stays null, while an empty array gives an empty
        // list.
        if (sources != null) {
            List<Source> list = new ArrayList<>();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject s = sources.optJSONObject(i);
                // Entries that are not objects, such as plain strings, are skipped.
                if (s != null)
                    list.add(new Source(UtilsParser.getString("src", s), UtilsParser.getString("type", s)));
            }
            media.setSource(list);
        }

        JSONObject keys = json.optJSONObject("keys");
        if (keys != null) {
            Iterator<String> names = keys.keys();
            while (names.hasNext()) {
                String name = names.next();
                try {
                    // For example, "widevine" or "Widevine" becomes WIDEVINE, and Locale.ROOT
                    // keeps the upper-casing the same under any device locale.
                    DrmScheme scheme = DrmScheme.valueOf(name.toUpperCase(Locale.ROOT));
                    media.getDrmKeys().add(new DRMKey(keys.optString(name), scheme));
                } catch (IllegalArgumentException e) {
                    LogManager.error(TAG, "Unknown DRM scheme: " + name);
                }
            }
        }
        return media;
    }
}
