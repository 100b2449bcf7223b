// Stand-in for the player engine's HttpMediaDrmCallback (outside code): androidx.media3's licence
// request callback.
package com.akamai.amp.exoplayer2.drm;

import com.akamai.amp.exoplayer2.upstream.HttpDataSource;

public final class HttpMediaDrmCallback {
    final androidx.media3.exoplayer.drm.HttpMediaDrmCallback callback;

    public HttpMediaDrmCallback(String licenseUrl, HttpDataSource.Factory factory) {
        callback = new androidx.media3.exoplayer.drm.HttpMediaDrmCallback(licenseUrl, factory.toMedia3());
    }

    public void setKeyRequestProperty(String name, String value) {
        callback.setKeyRequestProperty(name, value);
    }
}
