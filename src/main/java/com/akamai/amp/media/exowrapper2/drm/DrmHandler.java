/*
 * Turns DRM extras carried on an Android Intent into a DRM session manager for the ExoPlayer-based
 * player. The constructor parses the extras once into a DrmInfo, and getDRMSessionManager uses
 * that result later. With no DrmInfo it returns the dummy manager. Otherwise it checks the API
 * level and device support for the scheme, then builds a DefaultDrmSessionManager whose license
 * requests go over HTTP to the license URL with the extra key request properties. Each failure is
 * logged with its text from ExoMessages and returned as null.
 */
package com.akamai.amp.media.exowrapper2.drm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;

import com.akamai.amp.exoplayer2.drm.DefaultDrmSessionManager;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.drm.ExoMediaCrypto;
import com.akamai.amp.exoplayer2.drm.FrameworkMediaDrm;
import com.akamai.amp.exoplayer2.drm.HttpMediaDrmCallback;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.exoplayer2.util.Log;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.media.exowrapper2.DataSourceBuilder;
import com.akamai.amp.media.exowrapper2.ExoMessages;
import com.akamai.amp.utils.LogManager;

import java.util.UUID;

public class DrmHandler {
    private static final String TAG = "DrmHandler";

    // Error codes resolved through ExoMessages / the context's strings
    private static final int DRM_ERROR_NOT_SUPPORTED = 1;
    private static final int DRM_ERROR_UNSUPPORTED_SCHEME = 2;
    private static final int DRM_ERROR_UNKNOWN = 3;

    /**
     * Null when the intent has no scheme extra or the scheme string resolved to no UUID, and
     * getDRMSessionManager then hands out the dummy manager.
     */
    private DrmInfo drmInfo;
    private Context context;

    public DrmHandler(Context context, Intent intent) {
        this.context = context;
        buildDRMInfo(intent);
    }

    private void buildDRMInfo(Intent intent) {
        // "drm_scheme" is preferred over "drm_scheme_uuid" when both are present. The key request
        // properties and multi-session flag are read before the scheme is resolved, but they are
        // kept only if it resolves.
        if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
            String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
            boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);
            int errorStringId = DRM_ERROR_UNKNOWN;
            String drmScheme = intent.hasExtra("drm_scheme") ? intent.getStringExtra("drm_scheme") : intent.getStringExtra("drm_scheme_uuid");
            UUID drmSchemeUuid = Util.getDrmUuid(drmScheme);
            if (drmSchemeUuid == null) {
                errorStringId = DRM_ERROR_UNSUPPORTED_SCHEME;
            } else {
                String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                drmInfo = new DrmInfo(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
            }
            // In this method the only way to reach here is an unresolved scheme, so the logged
            // message is the unsupported-scheme one.
            if (drmInfo == null) {
                Log.e(TAG, ExoMessages.getResource(errorStringId));
            }
        }
    }

    public DrmSessionManager<ExoMediaCrypto> getDRMSessionManager() {
        DrmSessionManager<ExoMediaCrypto> drmSessionManager = null;
        int errorStringId = DRM_ERROR_UNKNOWN;
        if (drmInfo == null) {
            drmSessionManager = DrmSessionManager.getDummyDrmSessionManager();
        } else {
            // Below API 18 the platform has no MediaDrm, so the not-supported message is used and
            // the result is null.
            if (Util.SDK_INT < 18) {
                errorStringId = DRM_ERROR_NOT_SUPPORTED;
            } else {
                // Asks the device whether it supports this scheme UUID before building anything,
                // and falls back to the unsupported-scheme message if it does not.
                if(MediaDrm.isCryptoSchemeSupported(drmInfo.drmScheme)){
                    HttpMediaDrmCallback drmCallback = createMediaDrmCallback(drmInfo.drmLicenseUrl,
                            drmInfo.drmKeyRequestProperties);

                    // Uses the framework MediaDrm provider for the resolved UUID and the
                    // multi-session flag taken from the intent.
                    drmSessionManager = new DefaultDrmSessionManager.Builder()
                                    .setUuidAndExoMediaDrmProvider(drmInfo.drmScheme, FrameworkMediaDrm.DEFAULT_PROVIDER)
                                    .setMultiSession(drmInfo.drmMultiSession)
                                    .build(drmCallback);
                } else {
                    errorStringId = DRM_ERROR_UNSUPPORTED_SCHEME;
                }
            }
        }
        // errorStringId holds whichever failure branch was taken, and stays DRM_ERROR_UNKNOWN if
        // no branch set it.
        if (drmSessionManager == null) {
            LogManager.error(TAG,ExoMessages.getResource(errorStringId));
            return null;
        }
        return drmSessionManager;
    }

    // Internal Methods

    private HttpMediaDrmCallback createMediaDrmCallback(
            String licenseUrl, String[] keyRequestPropertiesArray) {
        // License requests go through the same factory as media requests, so they carry the same
        // user agent and the default headers from AMPPreSettings.
        HttpDataSource.Factory licenseDataSourceFactory =
                DataSourceBuilder.buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            // The array holds name/value pairs: even indexes are names and the next element is the
            // value. The length - 1 bound keeps i + 1 in range, so an odd-length array such as
            // {"a","1","b"} sets only a=1.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return drmCallback;
    }

    // Private classes.

    private static final class DrmInfo {

        /**
         * Parses the same extras as buildDRMInfo, but each key has extrasKeySuffix appended. It
         * returns null only when neither scheme key is present, so it can return a DrmInfo whose
         * scheme is null.
         */
        public static DrmInfo createFromIntent(Intent intent, String extrasKeySuffix) {
            String schemeKey = "drm_scheme" + extrasKeySuffix;
            String schemeUuidKey = "drm_scheme_uuid" + extrasKeySuffix;
            // Only records which key is present, to decide whether any DRM extras exist; the
            // scheme value is read again below, again preferring the non-UUID key.
            String drmSchemeExtra = intent.hasExtra(schemeKey) ? schemeKey
                    : (intent.hasExtra(schemeUuidKey) ? schemeUuidKey : null);
            if (drmSchemeExtra == null) {
                return null;
            }
            UUID drmScheme = Util.getDrmUuid((intent.hasExtra(schemeKey) ? intent.getStringExtra(schemeKey) : intent.getStringExtra(schemeUuidKey)));
            String drmLicenseUrl = intent.getStringExtra("drm_license_url" + extrasKeySuffix);
            String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties" + extrasKeySuffix);
            boolean drmMultiSession = intent.getBooleanExtra("drm_multi_session" + extrasKeySuffix, false);
            return new DrmInfo(drmScheme, drmLicenseUrl, keyRequestPropertiesArray, drmMultiSession);
        }

        private final UUID drmScheme;
        private final String drmLicenseUrl;
        private final String[] drmKeyRequestProperties;
        private final boolean drmMultiSession;

        private DrmInfo(
                UUID drmScheme,
                String drmLicenseUrl,
                String[] drmKeyRequestProperties,
                boolean drmMultiSession) {
            this.drmScheme = drmScheme;
            this.drmLicenseUrl = drmLicenseUrl;
            this.drmKeyRequestProperties = drmKeyRequestProperties;
            this.drmMultiSession = drmMultiSession;
        }
    }
}
