// Stand-in for the player engine's MediaCodecUtil (outside code): only its decoder query failure.
// media3 reports query failures with its own exception, which this one does not match.
package com.akamai.amp.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
    }

    private MediaCodecUtil() { }
}
