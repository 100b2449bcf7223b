// Stand-in for the SDK's native segment position record (native code that cannot be had): the
// playing segment's path and the offset within it, filled by a codec helper.
package com.akamai.amp.media.hls;

public class PlayingSegmentInfo {
    public String path;
    public int offset;
}
