// Stand-in for the player engine's TrackSelection (outside code): its factory hands
// androidx.media3's track selection factory to the selector.
package com.akamai.amp.exoplayer2.trackselection;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

public interface TrackSelection {
    interface Factory {
        ExoTrackSelection.Factory toMedia3();
    }
}
