// Stand-in for the player engine's DownloadRequest (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.offline;

public final class DownloadRequest {
    final androidx.media3.exoplayer.offline.DownloadRequest request;

    public DownloadRequest(androidx.media3.exoplayer.offline.DownloadRequest request) {
        this.request = request;
    }
}
