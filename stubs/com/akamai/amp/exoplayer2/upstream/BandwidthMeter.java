// Stand-in for the player engine's BandwidthMeter (outside code).
package com.akamai.amp.exoplayer2.upstream;

public interface BandwidthMeter {
    androidx.media3.exoplayer.upstream.BandwidthMeter toMedia3();
}
