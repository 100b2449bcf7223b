package com.akamai.amp.media.networking;

/**
 * Told when the device's network connection goes and comes back.
 */
public interface IConnectionSwitchCallback {
    void onConnect();

    void onDisconnect();
}
