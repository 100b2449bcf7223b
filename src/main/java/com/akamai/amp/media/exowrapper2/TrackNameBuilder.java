package com.akamai.amp.media.exowrapper2;

import com.akamai.amp.exoplayer2.Format;

/**
 * A readable name of a track: its label, else its language, else its id.
 */
public class TrackNameBuilder {
    public static String buildTrackName(Format format) {
        if (format.label != null)
            return format.label;
        if (format.language != null && !"und".equals(format.language))
            return format.language;
        return format.id != null ? format.id : "unknown";
    }
}
