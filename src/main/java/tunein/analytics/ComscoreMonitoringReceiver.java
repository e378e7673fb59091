/*
 * Forwards app foreground and background broadcasts to ComscoreTracker after first running the
 * service-process setup; broadcasts with any other action are ignored.
 */
package tunein.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tunein.library.common.TuneInServiceProcessInit;

public class ComscoreMonitoringReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Initialize the process state before handling the broadcast
        TuneInServiceProcessInit.onServiceCreate(context);

        if (intent.getAction().equals("tunein.analytics.broadcast.FOREGROUND")) {
            // A false foreground status maps to trackForegroundExited, true to
            // trackForegroundEntered.
            if (!TrackingBroadcaster.getForegroundStatus(intent)) {
                ComscoreTracker.trackForegroundExited();
            } else {
                ComscoreTracker.trackForegroundEntered();
            }
        }
    }
}
