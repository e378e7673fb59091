package tunein.library.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tunein.library.opml.OptionsLoader;
import tunein.library.opml.OptionsQueryEvents;
import tunein.log.LogHelper;
import tunein.settings.OptionsSettings;

public class NetworkChangeReceiver extends BroadcastReceiver  {

    private static final String LOG_TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * Runs for every connectivity broadcast. Without an active connection it only logs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(NetworkSettings.haveInternet()){
            LogHelper.d(LOG_TAG, "Have internet!");

            //skip if we already failed to connect since the last successful options load
            if (OptionsSettings.getLastNetworkChangeAppConfigFailed() > OptionsSettings.getLastFetchedRemoteAppConfig()) {
                LogHelper.d(LOG_TAG, "Skip options due to previous failure.");
                return;
            }

            // The callback is empty; the receiver only starts the refresh and ignores its
            // outcome.
            OptionsLoader.getInstance().refreshConfig(false, "networkChangeReceiver", 0, new OptionsLoader.OptionsLoaderListener() {
                @Override
                public void onOptionsLoaded(OptionsQueryEvents.OptionsState state) {
                }
            });

        }else{
            LogHelper.d(LOG_TAG, "No internet!");
        }
    }

}
