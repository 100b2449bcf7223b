// Stand-in for the native HLS client's position result (native code that cannot be had): the
// playing position within the DVR window and as a date.
package com.akamai.amp.media.hls;

import java.util.Date;

public class PositionResult {
    private int positionInDVR;
    private Date positionAsDate;

    public int getPositionInDVR() {
        return positionInDVR;
    }

    public void setPositionInDVR(int positionInDVR) {
        this.positionInDVR = positionInDVR;
    }

    public void setPositionAsDate(Date positionAsDate) {
        this.positionAsDate = positionAsDate;
    }
}
