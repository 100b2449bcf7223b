// Stand-in for the player engine's TrackSelectionArray (outside code): the number of selections
// of androidx.media3's Tracks.
package com.akamai.amp.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
