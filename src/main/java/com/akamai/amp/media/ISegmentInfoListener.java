package com.akamai.amp.media;

/**
 * Told which segment plays and the offset (ms) within it.
 */
public interface ISegmentInfoListener {
    boolean onPlayerExtendedEvent(int eventID, String info, int offset);
}
