// Stand-in for the player engine's DefaultLoadControl (an ExoPlayer 2.11-lineage engine that is
// outside code): the buffering rules of androidx.media3's DefaultLoadControl, built as the
// engine's Builder.createDefaultLoadControl() builds them.
package com.akamai.amp.exoplayer2;

import androidx.media3.exoplayer.upstream.DefaultAllocator;

public class DefaultLoadControl extends androidx.media3.exoplayer.DefaultLoadControl {

    DefaultLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                       int bufferForPlaybackAfterRebufferMs, int targetBufferBytes) {
        // The allocator (64 KiB segments), time-over-size priority and back buffer are fixed at
        // media3's defaults here; the engine's Builder also has setters for them.
        super(new DefaultAllocator(true, 64 * 1024), minBufferMs, maxBufferMs, bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs, targetBufferBytes,
                DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS, DEFAULT_BACK_BUFFER_DURATION_MS,
                DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }

    public static final class Builder {
        private int minBufferMs = DEFAULT_MIN_BUFFER_MS;
        private int maxBufferMs = DEFAULT_MAX_BUFFER_MS;
        private int bufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        private int bufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;
        private int targetBufferBytes = DEFAULT_TARGET_BUFFER_BYTES;

        /** Checked as media3 checks them: max >= min >= both playback thresholds >= 0. */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                            int bufferForPlaybackAfterRebufferMs) {
            new androidx.media3.exoplayer.DefaultLoadControl.Builder().setBufferDurationsMs(
                    minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public Builder setTargetBufferBytes(int targetBufferBytes) {
            this.targetBufferBytes = targetBufferBytes;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs,
                    bufferForPlaybackAfterRebufferMs, targetBufferBytes);
        }
    }
}
