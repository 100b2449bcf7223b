package com.akamai.amp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.akamai.amp.media.VideoPlayerView;

/**
 * Times the playing segment: start(url) marks a new segment, and every half second the view's
 * segment info listener is told the segment and the offset (ms) played within it, till stop().
 */
public class SegmentTimer {
    private static final long TICK_MS = 500;

    private final VideoPlayerView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String segmentUrl;
    private long segmentStart;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (segmentUrl != null && !segmentUrl.isEmpty() && view.isPlaying())
                view.notifySegmentInfo(segmentUrl, (int) (SystemClock.elapsedRealtime() - segmentStart));
            handler.postDelayed(this, TICK_MS);
        }
    };

    public SegmentTimer(VideoPlayerView view) {
        this.view = view;
    }

    public void start(String segmentUrl) {
        this.segmentUrl = segmentUrl;
        segmentStart = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    /** Ends the ticks, so that the main looper no longer holds the view. */
    public void stop() {
        handler.removeCallbacks(tick);
    }
}
