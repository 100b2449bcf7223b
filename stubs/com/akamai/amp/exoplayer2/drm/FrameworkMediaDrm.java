// Stand-in for the player engine's FrameworkMediaDrm (outside code): androidx.media3's provider of
// the platform MediaDrm.
package com.akamai.amp.exoplayer2.drm;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

public final class FrameworkMediaDrm {
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = androidx.media3.exoplayer.drm.FrameworkMediaDrm.DEFAULT_PROVIDER;

    private FrameworkMediaDrm() { }
}
