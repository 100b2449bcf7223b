// Stand-in for the player engine's MergingMediaSource (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.source;

public class MergingMediaSource extends MediaSource {
    public MergingMediaSource(MediaSource... sources) {
        super(new androidx.media3.exoplayer.source.MergingMediaSource(toMedia3(sources)));
    }

    private static androidx.media3.exoplayer.source.MediaSource[] toMedia3(MediaSource... sources) {
        androidx.media3.exoplayer.source.MediaSource[] out = new androidx.media3.exoplayer.source.MediaSource[sources.length];
        for (int i = 0; i < sources.length; i++)
            out[i] = sources[i].source;
        return out;
    }
}
