// Stand-in for the player engine's low-latency settings (outside code): the buffer targets of
// low-latency live playback. The live offset is taken from the device clock; no time server is
// asked.
package com.akamai.amp.exoplayer2.ampcustom;

public class LowLatencySettings {
    private boolean turnedOn;
    private int targetLowLatencyBuffer;
    private int maxLowLatencyBuffer;

    void setTurnedOn(boolean turnedOn) {
        this.turnedOn = turnedOn;
    }

    public boolean isLowLatencyTurnedOn() {
        return turnedOn;
    }

    public void startSntpClient() {
    }

    public int getTargetLowLatencyBuffer() {
        return targetLowLatencyBuffer;
    }

    public void setTargetLowLatencyBuffer(int ms) {
        targetLowLatencyBuffer = ms;
    }

    public int getMaxLowLatencyBuffer() {
        return maxLowLatencyBuffer;
    }

    public void setMaxLowLatencyBuffer(int ms) {
        maxLowLatencyBuffer = ms;
    }

    /** Whether playback may seek forward to the live edge when the buffer grows past its max. */
    public boolean allowSeekJumps() {
        return turnedOn;
    }
}
