// Stand-in for the player engine's ConcatenatingMediaSource (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.source;

public class ConcatenatingMediaSource extends MediaSource {
    public ConcatenatingMediaSource(MediaSource... sources) {
        super(build(sources));
    }

    private static androidx.media3.exoplayer.source.MediaSource build(MediaSource... sources) {
        androidx.media3.exoplayer.source.ConcatenatingMediaSource s = new androidx.media3.exoplayer.source.ConcatenatingMediaSource();
        for (MediaSource m : sources)
            s.addMediaSource(m.source);
        return s;
    }
}
