// Stand-in for the player engine's MediaSource (outside code): androidx.media3's media source, with
// the engine's isLive() addition (whether the media item is a live stream once its timeline is
// known).
package com.akamai.amp.exoplayer2.source;

import android.os.Handler;

public class MediaSource {
    final androidx.media3.exoplayer.source.MediaSource source;
    private boolean live;

    public MediaSource(androidx.media3.exoplayer.source.MediaSource source) {
        this.source = source;
    }

    public androidx.media3.exoplayer.source.MediaSource toMedia3() {
        return source;
    }

    /** Set by the player from the timeline of this source. */
    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isLive() {
        return live;
    }

    /** The SDK's listener gets no load callbacks; nothing is registered with media3. */
    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
    }
}
