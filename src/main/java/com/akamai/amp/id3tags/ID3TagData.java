package com.akamai.amp.id3tags;

import com.akamai.amp.exoplayer2.metadata.Metadata;

/**
 * One ID3 tag: its text, its start time (ms) within the segment it came from, the raw bytes and,
 * from the metadata path, the engine's metadata.
 */
public class ID3TagData {
    private final String text;
    private final long startTime;
    private final String segmentUrl;
    private final byte[] data;
    private final Metadata metadata;

    public ID3TagData(String text, long startTime, String segmentUrl, byte[] data) {
        this(text, startTime, segmentUrl, data, null);
    }

    public ID3TagData(String text, long startTime, String segmentUrl, byte[] data, Metadata metadata) {
        this.text = text;
        this.startTime = startTime;
        this.segmentUrl = segmentUrl;
        this.data = data;
        this.metadata = metadata;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSegmentUrl() {
        return segmentUrl;
    }
}
