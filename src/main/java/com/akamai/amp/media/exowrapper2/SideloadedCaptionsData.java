/*
 * Holds one captions track loaded beside the stream, fixed at construction and read through
 * getters.
 */
package com.akamai.amp.media.exowrapper2;

/**
 * A captions file loaded beside the stream: its URI, MIME type, track id and language.
 */
public class SideloadedCaptionsData {
    private final String subtitleUriString;
    private final String subtitleMimeType;
    private final String subtitleIdentifier;
    private final String subtitleLanguage;

    /**
     * Stores the arguments as given, in the order URI text, MIME type, track identifier and
     * language, without parsing or checking them, so a swapped argument is not detected.
     */
    public SideloadedCaptionsData(String subtitleUriString, String subtitleMimeType, String subtitleIdentifier, String subtitleLanguage) {
        this.subtitleUriString = subtitleUriString;
        this.subtitleMimeType = subtitleMimeType;
        this.subtitleIdentifier = subtitleIdentifier;
        this.subtitleLanguage = subtitleLanguage;
    }

    public String getSubtitleUriString() { return subtitleUriString; }
    public String getSubtitleMimeType() { return subtitleMimeType; }
    public String getSubtitleIdentifier() { return subtitleIdentifier; }
    public String getSubtitleLanguage() { return subtitleLanguage; }
}
