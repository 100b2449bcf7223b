// Stand-in for the player engine's DefaultDrmSessionManager (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.drm;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

import java.util.UUID;

/**
 * The Builder forwards each setting to a media3 builder; build hands it the callback's media3
 * callback, and toMedia3 returns the resulting manager.
 */
public final class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    private final androidx.media3.exoplayer.drm.DefaultDrmSessionManager manager;

    private DefaultDrmSessionManager(androidx.media3.exoplayer.drm.DefaultDrmSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public androidx.media3.exoplayer.drm.DrmSessionManager toMedia3() {
        return manager;
    }

    public static final class Builder {
        private final androidx.media3.exoplayer.drm.DefaultDrmSessionManager.Builder builder =
                new androidx.media3.exoplayer.drm.DefaultDrmSessionManager.Builder();

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider provider) {
            builder.setUuidAndExoMediaDrmProvider(uuid, provider);
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            builder.setMultiSession(multiSession);
            return this;
        }

        public <T extends ExoMediaCrypto> DefaultDrmSessionManager<T> build(HttpMediaDrmCallback callback) {
            return new DefaultDrmSessionManager<>(builder.build(callback.callback));
        }
    }
}
