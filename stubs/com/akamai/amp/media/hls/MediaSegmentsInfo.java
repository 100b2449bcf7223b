// Stand-in for the native HLS client's segment record (native code that cannot be had): one
// segment of a media playlist, as read by PlayListParser.
package com.akamai.amp.media.hls;

public class MediaSegmentsInfo {
    private final String urlKey;
    private final float duration;
    private final int position;
    private final int mediaSequence;
    private int offset;
    private boolean segmentAfterSeek;
    private boolean forceDiscontinuity;

    public MediaSegmentsInfo(String urlKey, float duration, int position, int mediaSequence) {
        this.urlKey = urlKey;
        this.duration = duration;
        this.position = position;
        this.mediaSequence = mediaSequence;
    }

    public String getUrlKey() { return urlKey; }
    /** Seconds. */
    public float getDuration() { return duration; }
    /** Start of the segment in the playlist, seconds. */
    public int getPosition() { return position; }
    public int getMediaSequence() { return mediaSequence; }
    public void setOffset(int offset) { this.offset = offset; }
    public void setSegmentAfterSeek(boolean segmentAfterSeek) { this.segmentAfterSeek = segmentAfterSeek; }
    public void setForceDiscontinuity(boolean forceDiscontinuity) { this.forceDiscontinuity = forceDiscontinuity; }
}
