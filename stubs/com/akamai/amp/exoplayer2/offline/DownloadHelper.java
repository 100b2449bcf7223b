// Stand-in for the player engine's DownloadHelper (outside code): androidx.media3's media source
// of a downloaded item.
package com.akamai.amp.exoplayer2.offline;

import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.upstream.DataSource;

public final class DownloadHelper {
    public static MediaSource createMediaSource(DownloadRequest request, DataSource.Factory dataSourceFactory) {
        return new MediaSource(androidx.media3.exoplayer.offline.DownloadHelper.createMediaSource(request.request, dataSourceFactory.toMedia3()));
    }

    private DownloadHelper() { }
}
