/*
 * Reports connectivity. General internet presence comes from NetworkSettings, and the Wi-Fi check
 * reads the active network from the system ConnectivityManager.
 */
package utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tunein.library.common.NetworkSettings;
import tunein.library.common.TuneIn;

/**
 * Answers questions about the device's current network connection.
 */
public class NetworkUtil {

    public static boolean isConnected() {
        return NetworkSettings.haveInternet();
    }

    public static boolean isConnectionTypeWifi() {
        ConnectivityManager manager = (ConnectivityManager) TuneIn.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as not on Wi-Fi. The network must
        // also report itself connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
