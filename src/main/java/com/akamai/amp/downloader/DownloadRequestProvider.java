package com.akamai.amp.downloader;

import android.net.Uri;

import com.akamai.amp.exoplayer2.offline.DownloadRequest;
import com.akamai.amp.exoplayer2.upstream.DataSource;

/**
 * Hands the Exo engine a downloaded copy of a stream, and the data source that reads it.
 */
public interface DownloadRequestProvider {
    /** @return the download of the URI, or null to stream it */
    DownloadRequest getDownloadRequest(Uri uri);

    DataSource.Factory getDataSource();
}
