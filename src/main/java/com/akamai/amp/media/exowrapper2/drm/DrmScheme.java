package com.akamai.amp.media.exowrapper2.drm;

/**
 * DRM schemes a resource can be protected with. The lower-case name is the scheme name the Exo
 * engine resolves to a UUID.
 */
public enum DrmScheme {
    WIDEVINE,
    PLAYREADY,
    CLEARKEY
}
