// Stand-in for the player engine's MappingTrackSelector (outside code): androidx.media3's mapped
// track info, per renderer.
package com.akamai.amp.exoplayer2.trackselection;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS =
                androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;

        private final androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo info;

        MappedTrackInfo(androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo info) {
            this.info = info;
        }

        /** An empty array for a renderer index the player does not have. */
        public TrackGroupArray getTrackGroups(int rendererIndex) {
            if (rendererIndex >= info.getRendererCount())
                return new TrackGroupArray(androidx.media3.exoplayer.source.TrackGroupArray.EMPTY);
            return new TrackGroupArray(info.getTrackGroups(rendererIndex));
        }

        public int getTypeSupport(int rendererIndex) {
            return info.getTypeSupport(info.getRendererType(rendererIndex));
        }
    }
}
