/*
 * Holds the descriptive, playback and DRM data for one media item, mostly through plain getters
 * and setters. The URL used for loading comes from getResourceUrl, which prefers a non-empty
 * redirected URL over the original one. getUrlWithoutQueryString trims that resolved URL. DRM keys
 * build up in a list that is created on first use and are looked up by scheme, while the selected
 * scheme is stored on its own. Duration starts at -1, which isDurationSet reads as unset.
 */
package com.akamai.amp.media.elements;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * MediaResource represents a remote media resource that this player can load
 */

public class MediaResource {
    /**
     * -1 is the "not set" marker, and isDurationSet checks for exactly this value, so calling
     * setDuration(-1) makes the duration read as unset again.
     */
    private int duration = -1;
    private String title;
    private String description;
    private String url;
    private String extension;
    private String mimeType;
    /**
     * When non-null and non-empty, this takes precedence over url in getResourceUrl and therefore
     * in getUrlWithoutQueryString.
     */
    private String redirectedUrl;
    private String guid;
    private JSONObject metadata;
    private String temporalType;
    private int height;
    private int width;
    private String poster;
    private String videoContentType;
    private String category;
    /**
     * Stays null until the first setDRMKey call or a setDRMKeys call, and getDRMKey treats null
     * the same as an empty list.
     */
    private ArrayList<DRMKey> drmKeys;
    private DrmScheme selectedScheme;
    public static final String VIDEO_CONTENT_LIVE = "LIVE";
    public static final String VIDEO_CONTENT_VOD = "VOD";
    private List<String> genres;
    private List<String> categories;
    private String rating;

     public String getDescription() {
        return description;
    }

    public MediaResource() {

    }

    public MediaResource(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
        LogManager.log("MediaResource", "MediaResource [ URL: " + this.url + " MimeType: " + this.mimeType + "]");
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getVideoContentType() {
        return this.videoContentType;
    }

    public void setVideoContentType(String videoType) {
        this.videoContentType = videoType;
    }

    public String getPoster() {
        return this.poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public JSONObject getMetadata() {
        return this.metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public String getTemporalType() {
        return this.temporalType;
    }

    public void setTemporalType(String temporalType) {
        this.temporalType = temporalType;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRedirectedUrl() {
        return this.redirectedUrl;
    }

    public void setRedirectedUrl(String redirectedUrl) {
        this.redirectedUrl = redirectedUrl;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Works on the resolved URL, so a redirect is trimmed rather than the original. The cut is
     * made at the first '?', so "a/b.m3u8?t=1" gives "a/b.m3u8". An index of -1 (no '?') or 0 (a
     * leading '?') returns the string unchanged, and a null resolved URL makes indexOf throw.
     */
    public String getUrlWithoutQueryString() {
        String url = getResourceUrl();
        int index = url.indexOf("?");
        if (index > 0) {
            return url.substring(0, index);
        }
        return url;
    }

    public String getResourceUrl() {
        // An empty redirected string falls back to url, which may itself be null.
        if (redirectedUrl != null && redirectedUrl.length() > 0) {
            return redirectedUrl;
        } else {
            return url;
        }
    }

    /**
     * Writes the same field as setUrl and leaves redirectedUrl alone, so a redirect that was set
     * earlier still wins in getResourceUrl.
     */
    public void setResourceURL(String resourceUrl) {
        this.url = resourceUrl;
    }

    public String getMimeType() {
        // Never returns null: an unset mime type comes back as "".
        return (this.mimeType == null ? "" : this.mimeType);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Appends without checking for duplicates, so when two keys share a scheme, getDRMKey returns
     * the one added first.
     */
    public void setDRMKey(DRMKey key) {
        if (this.drmKeys == null) {
            this.drmKeys = new ArrayList<DRMKey>();
        }
        this.drmKeys.add(key);
    }

    /**
     * Does a linear scan that compares schemes by reference and returns the first match, or null
     * when nothing matches or the list is null or empty.
     */
    public DRMKey getDRMKey(DrmScheme drmSchemeType) {
        if (this.drmKeys == null || this.drmKeys.size() == 0) {
            return null;
        }
        for (DRMKey drmKey : this.drmKeys) {
            if (drmKey.getDRMScheme() == drmSchemeType) {
                return drmKey;
            }
        }
        return null;
    }

    /**
     * Replaces the whole list, dropping keys added earlier through setDRMKey, and passing null
     * returns it to the unset state.
     */
    public void setDRMKeys(ArrayList<DRMKey> drmKeys) {
        this.drmKeys = drmKeys;
    }

    public DrmScheme getSelectedScheme() {
        return this.selectedScheme;
    }

    public void setSelectedScheme(DrmScheme drmScheme) {
        this.selectedScheme = drmScheme;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getRating() {
        return this.rating;
    }

    public List<String> getGenres() {
        return this.genres;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    /**
     * True for any value other than -1, including 0 and other negative numbers.
     */
    public boolean isDurationSet() {
        return (duration == -1) ? false : true;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return this.extension;
    }
}
