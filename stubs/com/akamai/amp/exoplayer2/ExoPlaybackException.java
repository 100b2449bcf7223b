// Stand-in for the player engine's ExoPlaybackException (outside code): androidx.media3's
// ExoPlaybackException seen through the engine's API. A source failure caused by media3's
// BehindLiveWindowException is reported with the engine's BehindLiveWindowException.
package com.akamai.amp.exoplayer2;

import com.akamai.amp.exoplayer2.source.BehindLiveWindowException;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = androidx.media3.exoplayer.ExoPlaybackException.TYPE_SOURCE;
    public static final int TYPE_RENDERER = androidx.media3.exoplayer.ExoPlaybackException.TYPE_RENDERER;

    public final int type;
    private final androidx.media3.exoplayer.ExoPlaybackException error;

    public ExoPlaybackException(androidx.media3.exoplayer.ExoPlaybackException error) {
        super(error.getMessage(), error);
        this.error = error;
        this.type = error.type;
    }

    public IOException getSourceException() {
        IOException e = error.getSourceException();
        for (Throwable t = e; t != null; t = t.getCause())
            if (t instanceof androidx.media3.exoplayer.source.BehindLiveWindowException)
                return new BehindLiveWindowException();
        return e;
    }

    /** media3's exception, so that MediaCodecRenderer.DecoderInitializationException matches it. */
    public Exception getRendererException() {
        return error.getRendererException();
    }
}
