package com.akamai.amp.cast;

/**
 * The cast device a session is connected to.
 */
public class OTTDevice {
    public String deviceName;
    public String deviceID;
    public String deviceModel;
    public String deviceVersion;
}
