// Stand-in for the player engine's EventLogger (outside code): androidx.media3's EventLogger, with
// the engine's public getStateString addition.
package com.akamai.amp.exoplayer2.util;

import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.trackselection.DefaultTrackSelector;

public class EventLogger extends androidx.media3.exoplayer.util.EventLogger {

    public EventLogger(DefaultTrackSelector trackSelector) {
        super("AmpEventLogger");
    }

    public static String getStateString(int state) {
        switch (state) {
            case Player.STATE_IDLE: return "IDLE";
            case Player.STATE_BUFFERING: return "BUFFERING";
            case Player.STATE_READY: return "READY";
            case Player.STATE_ENDED: return "ENDED";
            default: return "?";
        }
    }
}
