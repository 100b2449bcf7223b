/*
 * Maps a message id to its log text by its position in a fixed array.
 */
package com.akamai.amp.media.exowrapper2;

/**
 * The Exo engine's log messages, by id.
 */
public class ExoMessages {
    /**
     * Ids are array indices 0 to 9, so the order of entries must not change.
     */
    private static final String[] MESSAGES = {
            "Unexpected intent action:",
            "Protected content not supported on API levels below 18",
            "This device does not support the required DRM scheme",
            "An unknown DRM error occurred",
            "Unable to instantiate decoder for",
            "This device does not provide a secure decoder for",
            "Unable to query device decoders",
            "Unable to instantiate decoder",
            "Media includes text tracks that are not supported",
            "Media includes audio tracks that are not supported",
    };

    public static String getResource(int id) {
        // Out-of-range ids give a fallback instead of throwing; for example, 12 or -1 gives
        // "Unknown error 12" or "Unknown error -1".
        return id >= 0 && id < MESSAGES.length ? MESSAGES[id] : "Unknown error " + id;
    }
}
