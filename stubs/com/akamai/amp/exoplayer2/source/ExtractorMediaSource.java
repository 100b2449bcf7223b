// Stand-in for the player engine's ExtractorMediaSource (outside code): a progressive source of
// androidx.media3.
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;

import androidx.media3.common.MediaItem;

import com.akamai.amp.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {
    public static final class Factory {
        private final androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(dataSourceFactory.toMedia3());
        }

        /**
         * Returns a plain MediaSource, where the engine's factory returns an ExtractorMediaSource.
         */
        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }

    private ExtractorMediaSource() { }
}
