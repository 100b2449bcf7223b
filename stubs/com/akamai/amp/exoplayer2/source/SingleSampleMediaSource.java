// Stand-in for the player engine's SingleSampleMediaSource (outside code): androidx.media3's
// single-sample source for a side-loaded subtitle file.
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;

import androidx.media3.common.MediaItem;

import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource {
    public static final class Factory {
        private final androidx.media3.exoplayer.source.SingleSampleMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.source.SingleSampleMediaSource.Factory(dataSourceFactory.toMedia3());
        }

        public MediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            androidx.media3.common.Format f = format.toMedia3();
            // Only the mime type, language, selection flags and id of the format reach media3,
            // unlike ExoPlayer, which keeps the whole Format for the sample.
            MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(uri)
                    .setMimeType(f.sampleMimeType).setLanguage(f.language).setSelectionFlags(f.selectionFlags)
                    .setId(f.id).build();
            return new MediaSource(factory.createMediaSource(subtitle, durationUs));
        }
    }

    private SingleSampleMediaSource() { }
}
