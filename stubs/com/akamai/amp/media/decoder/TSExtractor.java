// Stand-in for the software engine's native MPEG-TS extractor (native code that cannot be had).
// It extracts nothing: a segment has no audio track and no samples.
package com.akamai.amp.media.decoder;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class TSExtractor {
    public void setDataSource(byte[] data) { }
    public boolean hasAudioTrack() { return false; }
    public boolean isRawAAC() { return false; }
    public MediaFormat selectTrack(int trackType) { return null; }
    public int readSampleData(ByteBuffer buffer, int offset) { return -1; }
    public long getSampleTime() { return 0; }
    public long getBaseSampleTime() { return 0; }
    public void advance() { }
    public void resetTime() { }
    public void resetBaseTime() { }
    public void reset() { }
}
