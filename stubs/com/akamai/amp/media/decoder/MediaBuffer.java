// Stand-in for the software engine's native media buffer (native code that cannot be had): one
// downloaded segment handed to a worker.
package com.akamai.amp.media.decoder;

public class MediaBuffer {
    public static final int MEDIA_BUFFER_TYPE_AUDIO = 1;

    private final String segmentUrl;
    private final byte[] data;
    private final boolean discontinuity;
    private final boolean lastSegment;
    private final int segmentPosition;
    private final int bitrateIndex;

    public MediaBuffer(String segmentUrl, byte[] data, boolean discontinuity, boolean lastSegment, int segmentPosition, int bitrateIndex) {
        this.segmentUrl = segmentUrl;
        this.data = data;
        this.discontinuity = discontinuity;
        this.lastSegment = lastSegment;
        this.segmentPosition = segmentPosition;
        this.bitrateIndex = bitrateIndex;
    }

    public String getSegmentUrl() { return segmentUrl; }
    public byte[] getData() { return data; }
    public boolean isDiscontinuity() { return discontinuity; }
    public boolean isLastSegment() { return lastSegment; }
    public int getSegmentPosition() { return segmentPosition; }
    public int getBitrateIndex() { return bitrateIndex; }
}
