/*
 * Reports whether the device is online: true only when the connectivity service exists and its
 * active network is present and connected, and false in every other case.
 */
package tunein.library.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkSettings {

	public static boolean haveInternet() {
		boolean haveInternet = false;
		ConnectivityManager conManager = (ConnectivityManager) TuneIn.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (conManager != null) {
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			if (netInfo != null  && netInfo.isConnected()) {
				haveInternet = true;
			}
		}
		
		return haveInternet;
	}
}
