// Stand-in for the player engine's RandomTrackSelection (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.trackselection;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

public final class RandomTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        @Override
        public ExoTrackSelection.Factory toMedia3() {
            return new androidx.media3.exoplayer.trackselection.RandomTrackSelection.Factory();
        }
    }

    /**
     * Cannot be created here, unlike ExoPlayer 2's RandomTrackSelection, whose constructors are
     * public.
     */
    private RandomTrackSelection() { }
}
