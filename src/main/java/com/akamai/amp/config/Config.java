package com.akamai.amp.config;

import com.akamai.amp.config.js.JsEvaluator;
import com.akamai.amp.media.elements.Media;
import com.akamai.amp.parser.feed.MediaParser;
import com.akamai.amp.parser.utils.UtilsParser;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The process-wide player config. A config JSON holds "media" (a media definition), "feed"
 * ({"url": feed URL, "data": a feed}) and "params" (values for the JS templates).
 */
public class Config {

    private static Config config;

    public String configURL;
    public String configJsonData;
    public boolean isLocalJson;
    public boolean isRemoteConfig;
    public boolean configLoaded;
    public JsEvaluator jsEvaluator = new JsEvaluator();
    public Media media;
    public String feedURL;
    public String feedData;

    public static synchronized Config getConfig() {
        if (config == null)
            config = new Config();
        return config;
    }

    public void clearConfig() {
        config = new Config();
    }

    /**
     * Reads a config JSON into this config and marks it loaded.
     *
     * @return false when the text is not a JSON object
     */
    public boolean loadFromJson(String json) {
        JSONObject root = UtilsParser.getObjectFromString(json);
        if (root == null)
            return false;
        JSONObject params = root.optJSONObject("params");
        if (params != null) {
            Hashtable<String, Object> table = new Hashtable<>();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                table.put(key, params.opt(key));
            }
            jsEvaluator.createParamsJS(table);
        }
        JSONObject mediaJson = root.optJSONObject("media");
        if (mediaJson != null)
            media = MediaParser.buildMedia(mediaJson);
        JSONObject feed = root.optJSONObject("feed");
        if (feed != null) {
            String url = UtilsParser.getString("url", feed);
            feedURL = url != null ? validateJSExpression(url) : null;
            feedData = UtilsParser.getString("data", feed);
        }
        configLoaded = true;
        return true;
    }

    /**
     * Replaces the #{...} templates in the text.
     */
    public String validateJSExpression(String input) {
        if (input == null || !JsEvaluator.containsJSExpression(input))
            return input;
        return JsEvaluator.evaluateVariable(null, null, input);
    }
}
