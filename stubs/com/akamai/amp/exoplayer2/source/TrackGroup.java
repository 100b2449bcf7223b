// Stand-in for the player engine's TrackGroup (outside code): androidx.media3's TrackGroup.
package com.akamai.amp.exoplayer2.source;

import com.akamai.amp.exoplayer2.Format;

public final class TrackGroup {
    public final int length;
    final androidx.media3.common.TrackGroup group;

    public TrackGroup(androidx.media3.common.TrackGroup group) {
        this.group = group;
        this.length = group.length;
    }

    public Format getFormat(int index) {
        return new Format(group.getFormat(index));
    }
}
