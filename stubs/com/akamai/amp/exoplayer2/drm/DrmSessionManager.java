// Stand-in for the player engine's DrmSessionManager (outside code): hands androidx.media3's DRM
// session manager to the media sources.
package com.akamai.amp.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
    androidx.media3.exoplayer.drm.DrmSessionManager toMedia3();

    /** The manager of clear (unprotected) content. */
    static <T extends ExoMediaCrypto> DrmSessionManager<T> getDummyDrmSessionManager() {
        return () -> androidx.media3.exoplayer.drm.DrmSessionManager.DRM_UNSUPPORTED;
    }
}
