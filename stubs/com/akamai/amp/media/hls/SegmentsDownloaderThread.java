// Stand-in for the native HLS client's playlist and segment downloader thread (native code that cannot be had): it
// downloads nothing and ends at once.
package com.akamai.amp.media.hls;

public class SegmentsDownloaderThread extends Thread {
    public SegmentsDownloaderThread(SegmentsDownloader downloader) { }

    @Override
    public void run() { }

    public void stopThread() { }
    public long getNumberOfBytesDownloaded() { return 0; }
    public void forcePlaylistUpdate() { }
    public void forcePrimaryBackupSwitch() { }
}
