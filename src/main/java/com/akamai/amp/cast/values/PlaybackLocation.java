package com.akamai.amp.cast.values;

/**
 * Where the media plays: on this device or on a cast device.
 */
public enum PlaybackLocation {
    LOCAL,
    REMOTE
}
