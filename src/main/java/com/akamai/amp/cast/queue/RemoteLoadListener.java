package com.akamai.amp.cast.queue;

/**
 * Told when media loaded on the cast device is ready.
 */
public interface RemoteLoadListener {
    void onRemoteReady();
}
