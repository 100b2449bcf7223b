// Stand-in for the player engine's MediaCodecRenderer (outside code): androidx.media3's, so that
// MediaCodecRenderer.DecoderInitializationException is media3's own exception. Never created.
package com.akamai.amp.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer extends androidx.media3.exoplayer.mediacodec.MediaCodecRenderer {
    private MediaCodecRenderer() {
        super(0, null, null, false, 0f);
    }
}
