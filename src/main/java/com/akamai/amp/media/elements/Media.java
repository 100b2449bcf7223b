/*
 * Holds the fields of one media definition. MediaParser fills it through the setters and adds keys
 * to the list that getDrmKeys returns.
 */
package com.akamai.amp.media.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The media definition of a config ("media" object): title, poster, duration, metadata (JSON
 * text), its sources and its DRM keys.
 */
public class Media {
    private String title;
    private String poster;
    /**
     * -1 until a duration is set, and MediaParser also stores -1 when the definition gives none.
     */
    private int duration = -1;
    private String metadata;
    /**
     * Null until setSource is called, unlike drmKeys.
     */
    private List<Source> source;
    /**
     * Never replaced, so callers add keys to the list the getter returns.
     */
    private final ArrayList<DRMKey> drmKeys = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getMetadata() { return metadata; }
    public void setMetadata(String metadata) { this.metadata = metadata; }
    public List<Source> getSource() { return source; }
    public void setSource(List<Source> source) { this.source = source; }
    public ArrayList<DRMKey> getDrmKeys() { return drmKeys; }
}
