// Stand-in for the player engine's RenderersFactory (outside code): hands androidx.media3's
// renderers factory to the player.
package com.akamai.amp.exoplayer2;

public interface RenderersFactory {
    androidx.media3.exoplayer.RenderersFactory toMedia3();
}
