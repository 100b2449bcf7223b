// Stand-in for the native HLS client's segment processing thread (native code that cannot be had): it
// downloads nothing and ends at once.
package com.akamai.amp.media.hls;

public class SegmentProcessingThread extends Thread {
    public SegmentProcessingThread(SegmentsDownloader downloader) { }

    @Override
    public void run() { }

    public void stopThread() { }
    public long getNumberOfBytesDownloaded() { return 0; }
    public int getClientBandwidth() { return 0; }
    public void cancelCurrentDownload() { }
    public void resetCancelDownload() { }
}
