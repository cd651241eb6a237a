/*
 * Reports the device as offline when the connectivity service, reached through the app-wide
 * context, shows no active network or an active network that is not connected.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import util.AppContext;

/**
 * Whether the device has no network connection now.
 */
public final class ConnectionChecker {

    private ConnectionChecker() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service and a null active network both count as offline.
        return info == null || !info.isConnected();
    }
}
