// Stand-in for the player engine's ExoMediaCrypto (outside code): the crypto type parameter of a
// DRM session manager.
package com.akamai.amp.exoplayer2.drm;

public interface ExoMediaCrypto {
}
