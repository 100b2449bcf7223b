// Stand-in for the player engine's AdaptiveTrackSelection (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.trackselection;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        @Override
        public ExoTrackSelection.Factory toMedia3() {
            return new androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection.Factory();
        }
    }

    private AdaptiveTrackSelection() { }
}
