// Stand-in for the native HLS client's bandwidth estimator (native code that cannot be had): the
// estimate is the mean of the last ten measurements (bits per second).
package com.akamai.amp.media.hls;

import java.util.ArrayDeque;

public class BandwidthManager {
    private static final int SAMPLES = 10;
    private final ArrayDeque<Integer> samples = new ArrayDeque<>();

    public void reset() {
        samples.clear();
    }

    public void addMeasurement(int bitsPerSecond) {
        if (samples.size() == SAMPLES)
            samples.removeFirst();
        samples.addLast(bitsPerSecond);
    }

    public int getEstimatedBandwidth() {
        if (samples.isEmpty())
            return 0;
        long sum = 0;
        for (int s : samples)
            sum += s;
        return (int) (sum / samples.size());
    }
}
