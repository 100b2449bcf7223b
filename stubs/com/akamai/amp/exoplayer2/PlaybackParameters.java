// Stand-in for the player engine's PlaybackParameters (outside code): speed and pitch.
package com.akamai.amp.exoplayer2;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
