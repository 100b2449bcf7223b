// Stand-in for the player engine's AudioAttributes (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.audio;

/**
 * Wraps media3 attributes; DEFAULT is the only instance here.
 */
public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes(androidx.media3.common.AudioAttributes.DEFAULT);

    final androidx.media3.common.AudioAttributes attributes;

    private AudioAttributes(androidx.media3.common.AudioAttributes attributes) {
        this.attributes = attributes;
    }

    public androidx.media3.common.AudioAttributes toMedia3() {
        return attributes;
    }
}
