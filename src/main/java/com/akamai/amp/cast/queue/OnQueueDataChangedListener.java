package com.akamai.amp.cast.queue;

/**
 * Told when the remote queue's items change.
 */
public interface OnQueueDataChangedListener {
    void onQueueDataChanged();
}
