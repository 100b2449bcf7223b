// Stand-in for the native HLS client's position result (native code that cannot be had).
package com.akamai.amp.media.hls;

public class PositionResult {
    private final int positionInDVR;

    public PositionResult(int positionInDVR) {
        this.positionInDVR = positionInDVR;
    }

    public int getPositionInDVR() {
        return positionInDVR;
    }
}
