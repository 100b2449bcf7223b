package com.akamai.amp.media;

/**
 * Told of the player's events. A listener returning false from onPlayerEvent holds the action the
 * event announces (e.g. event 14, the load of a resource).
 */
public interface IPlayerEventsListener {
    boolean onPlayerEvent(int eventID);

    boolean onPlayerExtendedEvent(int eventID, int param1, int param2);

    /** Events that carry data, e.g. event 1 with a downloaded segment's URL and bytes. */
    default boolean onPlayerExtendedEvent(int eventID, String segmentUrl, byte[] data) {
        return true;
    }
}
