/*
 * Reports whether the device's default network is connected, by asking ConnectivityManager. A
 * missing service or no active network counts as offline.
 */
package com.cynevia.im.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetector {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that exists but is only connecting still gives false.
        return info != null && info.isConnected();
    }
}
