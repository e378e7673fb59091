/*
 * Refreshes the options config from a started service: requestLoad sends an intent with the
 * loadConfig action, onStartCommand asks the OptionsLoader singleton for a refresh, and the
 * loader's callback then stops the service for that same start request.
 */
package tunein.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tunein.library.opml.OptionsLoader;
import tunein.library.opml.OptionsQueryEvents;

/**
 * Loads the options config in the background and stops itself once it is loaded.
 */
public class OptionsService extends Service {
    /**
     * Binding is not supported; the service is only used through startService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent.getAction();
        // Only the action set by requestLoad triggers a refresh; an intent with any other action
        // returns without starting a load or stopping the service.
        if ("loadConfig".equals(action)) {
            OptionsLoader.getInstance().refreshConfig(false, "OptionsService", 0, new OptionsLoader.OptionsLoaderListener() {
                @Override
                public void onOptionsLoaded(OptionsQueryEvents.OptionsState optionsState) {
                    // stopSelf with this start id stops the service only if no newer start request
                    // has arrived, so overlapping load requests keep it alive until the latest
                    // one's callback runs.
                    stopSelf(startId);
                }
            });
        }

        // If the process is killed, the system does not restart the service, and a pending load is
        // not retried.
        return START_NOT_STICKY;
    }

    public static void requestLoad(Context context) {
        Intent intent = new Intent(context, OptionsService.class);
        // This string must match the one compared in onStartCommand, or the request is ignored.
        intent.setAction("loadConfig");
        context.startService(intent);
    }
}
