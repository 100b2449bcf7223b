package com.akamai.amp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.akamai.amp.media.errors.IErrorBeacon;

/**
 * The SDK's licence check. The host names its licence key in the manifest
 * (meta-data "AMP_LICENSE"); playback is allowed only with a key that verifies as issued for this
 * application. No verifier for the issuer's keys is part of this build, so every key is refused,
 * and so is the lack of one.
 */
public class LicenseManager {
    private static final String TAG = "LicenseManager";
    public static final String LICENSE_META_DATA = "AMP_LICENSE";

    private final Context context;
    private final IErrorBeacon errorBeacon;

    public LicenseManager(Context context) {
        this(context, null);
    }

    public LicenseManager(Context context, IErrorBeacon errorBeacon) {
        this.context = context;
        this.errorBeacon = errorBeacon;
    }

    String getLicenseKey() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta != null ? meta.getString(LICENSE_META_DATA) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return whether this application holds a valid licence; a refusal is logged and reported
     * to the error beacon
     */
    public boolean isPlaybackAllowed() {
        String key = getLicenseKey();
        String reason = key == null || key.isEmpty()
                ? "No AMP licence key in the manifest"
                : "The AMP licence key could not be verified for " + context.getPackageName();
        LogManager.error(TAG, reason + ": playback refused");
        if (errorBeacon != null)
            errorBeacon.onErrorTriggered();
        return false;
    }
}
