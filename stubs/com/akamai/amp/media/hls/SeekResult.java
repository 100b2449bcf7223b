// Stand-in for the native HLS client's seek result (native code that cannot be had): the segment
// a seek lands in and the offset within it.
package com.akamai.amp.media.hls;

public class SeekResult {
    public String SegmentUrl;
    public int Offset;
}
