// Stand-in for the player engine's SsMediaSource (outside code): androidx.media3's SsMediaSource.
package com.akamai.amp.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import androidx.media3.common.MediaItem;

import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.upstream.DataSource;

public final class SsMediaSource {
    public static final class Factory {
        private final androidx.media3.exoplayer.smoothstreaming.SsMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.smoothstreaming.SsMediaSource.Factory(dataSourceFactory.toMedia3());
        }

        /**
         * There is no check here that createMediaSource has not run yet, whereas the engine's
         * factory throws IllegalStateException in that case.
         */
        public Factory setDrmSessionManager(DrmSessionManager<?> drmSessionManager) {
            if (drmSessionManager != null)
                factory.setDrmSessionManagerProvider(mediaItem -> drmSessionManager.toMedia3());
            return this;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }

    private SsMediaSource() { }
}
