/*
 * Reads the active network from the connectivity service of the application context on each call.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

/** Whether the device has a network connection. */
public class Reachability {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that is not connected yet.
        return network != null && network.isConnected();
    }
}
