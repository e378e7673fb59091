/*
 * Listens for connectivity changes, but only while the device lacks internet at resume time:
 * onResume registers one reused NetworkChangeReceiver with the activity, and onPause unregisters
 * it.
 */
package tunein.ui.actvities;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tunein.library.common.NetworkChangeReceiver;
import tunein.library.common.NetworkSettings;

public class NetworkChangeLifecycleListener extends EmptyActivityLifecycleListener {

    private final IntentFilter mFilter = new IntentFilter();
    private NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * True only between a successful registration and the next pause; it prevents double
     * registration and unregistering a receiver that was never registered.
     */
    private boolean mRegistered;

    public NetworkChangeLifecycleListener() {
        super();

        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onPause(final Activity activity) {
        super.onPause(activity);

        if (mRegistered) {
            if (mNetworkChangeReceiver != null) {
                activity.unregisterReceiver(mNetworkChangeReceiver);
            }

            mRegistered = false;
        }
    }

    @Override
    public void onResume(final Activity activity) {
        super.onResume(activity);

        // If the device is online at resume, nothing is registered, so onPause does nothing.
        if (!NetworkSettings.haveInternet() && !mRegistered) {
            if (mNetworkChangeReceiver == null) {
                mNetworkChangeReceiver = new NetworkChangeReceiver();
            }

            activity.registerReceiver(mNetworkChangeReceiver, mFilter);
            mRegistered = true;
        }
    }
}
