package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells {@link HttpRequester} whether the device has a connected network; without one no request is sent.
 */
class NetworkState {
    private final ConnectivityManager connectivityManager;

    NetworkState(Context context) {
        // Resolved once here; every isOffline call uses this same instance.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    boolean isConnected() {
        return !isOffline();
    }

    boolean isOffline() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, and so does one that is not connected.
        return network == null || !network.isConnected();
    }
}
