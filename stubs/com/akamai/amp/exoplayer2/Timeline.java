// Stand-in for the player engine's Timeline (outside code): androidx.media3's Timeline.
package com.akamai.amp.exoplayer2;

public final class Timeline {
    private final androidx.media3.common.Timeline timeline;

    public Timeline(androidx.media3.common.Timeline timeline) {
        this.timeline = timeline;
    }

    public boolean isEmpty() {
        return timeline.isEmpty();
    }

    public Window getWindow(int index, Window window) {
        timeline.getWindow(index, window.window);
        // Only windowStartTimeMs is copied; the engine's Window also has public fields such as
        // isSeekable and durationUs.
        window.windowStartTimeMs = window.window.windowStartTimeMs;
        return window;
    }

    public Period getPeriod(int index, Period period) {
        timeline.getPeriod(index, period.period);
        return period;
    }

    public static final class Window {
        final androidx.media3.common.Timeline.Window window = new androidx.media3.common.Timeline.Window();
        public long windowStartTimeMs = C.TIME_UNSET;

        public long getDefaultPositionMs() {
            return window.getDefaultPositionMs();
        }
    }

    public static final class Period {
        final androidx.media3.common.Timeline.Period period = new androidx.media3.common.Timeline.Period();

        public long getPositionInWindowMs() {
            return period.getPositionInWindowMs();
        }
    }
}
