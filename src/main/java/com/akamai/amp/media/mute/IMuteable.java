package com.akamai.amp.media.mute;

/**
 * A player whose sound can be muted.
 */
public interface IMuteable {
    void mute();

    void unmute();

    void setVolume(float volume);
}
