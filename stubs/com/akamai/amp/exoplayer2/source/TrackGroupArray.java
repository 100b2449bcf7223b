// Stand-in for the player engine's TrackGroupArray (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;
    final androidx.media3.exoplayer.source.TrackGroupArray array;

    public TrackGroupArray(androidx.media3.exoplayer.source.TrackGroupArray array) {
        this.array = array;
        this.length = array.length;
    }

    /**
     * Each call wraps a new TrackGroup, unlike ExoPlayer, which returns the same instance for an
     * index.
     */
    public TrackGroup get(int index) {
        return new TrackGroup(array.get(index));
    }

    public androidx.media3.exoplayer.source.TrackGroupArray toMedia3() {
        return array;
    }
}
