// Stand-in for the SDK's native HLS client's buffer callback interface (native code that cannot
// be had): the stand-in HlsClient downloads no segments, so it hands no buffers over.
package com.akamai.amp.media.hls;

public interface MemoryBufferProcessor {
}
