package com.akamai.amp.parser.feed;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.utils.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON feed into a {@link MediaResource}. The feed is one item:
 * {"title", "description", "guid", "url", "mimeType", "poster", "duration" (seconds),
 * "temporalType", "category", "rating", "genres": [...], "metadata": {...}}.
 */
public class FeedParser {
    private static final String TAG = "FeedParser";

    /**
     * Fills the resource from the feed text. Invalid JSON leaves the resource unchanged.
     */
    public void loadFeedFromString(String feed, MediaResource res) {
        JSONObject item = UtilsParser.getObjectFromString(feed);
        if (item == null) {
            LogManager.error(TAG, "The feed could not be parsed");
            return;
        }
        res.setTitle(UtilsParser.getString("title", item));
        res.setDescription(UtilsParser.getString("description", item));
        res.setGuid(UtilsParser.getString("guid", item));
        res.setUrl(UtilsParser.getString("url", item));
        res.setMimeType(UtilsParser.getString("mimeType", item));
        res.setPoster(UtilsParser.getString("poster", item));
        res.setDuration(item.optInt("duration", -1));
        res.setTemporalType(UtilsParser.getString("temporalType", item));
        res.setCategory(UtilsParser.getString("category", item));
        res.setRating(UtilsParser.getString("rating", item));
        res.setMetadata(item.optJSONObject("metadata"));
        JSONArray genres = item.optJSONArray("genres");
        if (genres != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < genres.length(); i++)
                list.add(genres.optString(i));
            res.setGenres(list);
        }
    }

    /**
     * Resolves a "media.NAME[.NAME...]" path on the resource: a field of the resource by its name,
     * else a path into its metadata.
     *
     * @return the value as text, or null when the path leads nowhere
     */
    public static String getStringPropertyByPath(String path, MediaResource res) {
        if (path == null || res == null)
            return null;
        String[] parts = path.split("\\.");
        int i = parts[0].equals("media") ? 1 : 0;
        if (i >= parts.length)
            return null;
        if (parts.length == i + 1) {
            switch (parts[i]) {
                case "description": return res.getDescription();
                case "guid": return res.getGuid();
                case "poster": return res.getPoster();
                case "title": return res.getTitle();
                case "temporalType": return res.getTemporalType();
                case "category": return res.getCategory();
                case "url": return res.getUrl();
                case "rating": return res.getRating();
                case "duration": return res.isDurationSet() ? String.valueOf(res.getDuration()) : null;
            }
        }
        int start = parts[i].equals("metadata") ? i + 1 : i;
        Object node = res.getMetadata();
        for (int k = start; k < parts.length && node != null; k++)
            node = node instanceof JSONObject ? UtilsParser.getObj(parts[k], (JSONObject) node) : null;
        return node != null && !(node instanceof JSONObject) ? node.toString() : null;
    }
}
