/*
 * Reports a connection only when an active network exists and is connected; with no active
 * network, getActiveNetworkInfo gives null and the answer is false.
 */
package de.bririlix.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection.
 */
public final class NetworkStatus {

    private NetworkStatus() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
