/*
 * Turns connectivity broadcasts into callbacks, keeping one flag so that repeated broadcasts do
 * not repeat them. The first broadcast without a connected active network calls onDisconnect, and
 * the first connected broadcast after that calls onConnect.
 */
package com.akamai.amp.media.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns connectivity broadcasts into {@link IConnectionSwitchCallback} calls: onDisconnect when
 * the connection goes, onConnect when it comes back after having gone.
 */
public class NetworkSwitchingBroadcastReceiver extends BroadcastReceiver {
    private IConnectionSwitchCallback callback;
    /**
     * Starts false, so a connected broadcast before any loss fires nothing.
     */
    private boolean disconnected;

    public NetworkSwitchingBroadcastReceiver(IConnectionSwitchCallback callback) {
        this.callback = callback;
    }

    public void setCallback(IConnectionSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as disconnected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (!connected && !disconnected) {
            disconnected = true;
            // The flag changes even with no callback set, so a callback set later hears only the
            // next change.
            if (callback != null)
                callback.onDisconnect();
        } else if (connected && disconnected) {
            disconnected = false;
            if (callback != null)
                callback.onConnect();
        }
    }
}
