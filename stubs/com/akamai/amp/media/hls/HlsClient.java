// Stand-in for the SDK's native HLS client (native code that cannot be had). It loads no
// playlist: loadMainPlaylist gives null, which the engine reports as a playback error.
package com.akamai.amp.media.hls;

public class HlsClient {
    public static int MAX_MEDIABUFFERS_IN_QUEUE = 10;

    public HlsClient(MemoryBufferProcessor processor) { }

    public VariantItem[] loadMainPlaylist(String url) { return null; }
    public void start(int bitrate, int mediaSequence, int audioIndex, int startPosition, boolean primary) { }
    public void stop(boolean release) { }
    public SeekResult seekTo(int positionInSeconds) { return null; }
    public PositionResult getPosition(String segmentUrl, int offset) { return null; }
    public int getMediaSequenceForSegment(String segmentUrl) { return -1; }
    public boolean isPlayingPrimary() { return true; }
    public boolean isLive() { return false; }
    public int getDuration() { return 0; }
    public int getDVRLength() { return 0; }
    public int getStartPositionOffset() { return 0; }
    public int getClientBandwidth() { return 0; }
    public long getNumberOfBytesDownloaded() { return 0; }
}
