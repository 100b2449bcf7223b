package com.akamai.amp.media.elements;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

/**
 * The licence server URL that decrypts a resource protected with one DRM scheme.
 */
public class DRMKey {
    private final String licenseURL;
    private final DrmScheme drmScheme;

    public DRMKey(String licenseURL, DrmScheme drmScheme) {
        this.licenseURL = licenseURL;
        this.drmScheme = drmScheme;
    }

    public String getLicenseURL() {
        return licenseURL;
    }

    public DrmScheme getDRMScheme() {
        return drmScheme;
    }
}
