package com.akamai.amp.media.errors;

/**
 * Told by a player when playback fails and when it runs normally again.
 */
public interface IErrorBeacon {
    void onErrorTriggered();

    void onPlaybackBackNormal();
}
