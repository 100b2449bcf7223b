package com.akamai.amp.cast;

/**
 * Told when the cast receiver application connects to a device and when it disconnects.
 */
public interface OTTDeviceEventsListener {
    void onCastAppConnected(OTTDevice device);

    void onCastAppDisconnected();
}
