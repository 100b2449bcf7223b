// Stand-in for the software engine's native buffer queue (native code that cannot be had): the
// segments waiting for a worker, first in first out.
package com.akamai.amp.media.decoder;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BufferManager {
    private final ConcurrentLinkedQueue<MediaBuffer> buffers = new ConcurrentLinkedQueue<>();

    public MediaBuffer dequeueBuffer() {
        return buffers.poll();
    }

    public void clearBuffers() {
        buffers.clear();
    }
}
