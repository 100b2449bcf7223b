// Stand-in for the player engine's PlaybackPreparer (outside code).
package com.akamai.amp.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
