// Stand-in for the player engine's process-wide pre-settings (outside code): request headers,
// user agent, chunkless preparation, load control and low-latency settings that the next player
// is built with.
package com.akamai.amp.exoplayer2.ampcustom;

import com.akamai.amp.exoplayer2.DefaultLoadControl;

import java.util.HashMap;

/**
 * One instance is created lazily under the class lock and shared by every caller. flush nulls each
 * field and swaps in a new LowLatencySettings, so a settings object fetched before flush no longer
 * affects later reads.
 */
public class AMPPreSettings {
    private static AMPPreSettings instance;

    private HashMap<String, String> httpHeaders;
    private String userAgent;
    private boolean allowChunklessPreparation;
    private DefaultLoadControl defaultLoadControl;
    private LowLatencySettings lowLatencySettings = new LowLatencySettings();

    public static synchronized AMPPreSettings getPreSettingsInstance() {
        if (instance == null)
            instance = new AMPPreSettings();
        return instance;
    }

    /** Drops every setting. */
    public void flush() {
        httpHeaders = null;
        userAgent = null;
        allowChunklessPreparation = false;
        defaultLoadControl = null;
        lowLatencySettings = new LowLatencySettings();
    }

    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAllowChunklessPreparation(boolean allow) {
        allowChunklessPreparation = allow;
    }

    public boolean allowChunklessPreparation() {
        return allowChunklessPreparation;
    }

    /** The load control set last, else media3's default buffering. */
    public DefaultLoadControl getDefaultLoadControl() {
        if (defaultLoadControl == null)
            defaultLoadControl = new DefaultLoadControl.Builder().createDefaultLoadControl();
        return defaultLoadControl;
    }

    public void setDefaultLoadControl(DefaultLoadControl defaultLoadControl) {
        this.defaultLoadControl = defaultLoadControl;
    }

    public void turnOnLowLatency(boolean lowLatency) {
        lowLatencySettings.setTurnedOn(lowLatency);
    }

    public LowLatencySettings getLowLatencySettings() {
        return lowLatencySettings;
    }
}
