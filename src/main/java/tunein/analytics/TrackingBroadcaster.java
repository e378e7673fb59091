/*
 * Broadcasts whether the app entered or left the foreground, using one action and a boolean extra.
 * The intent is limited to the app's own package. Receivers read the flag back with
 * getForegroundStatus.
 */
package tunein.analytics;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import tunein.library.common.TuneIn;

public class TrackingBroadcaster {
    private static final String FOREGROUND_REPORT_STATUS_EXTRA = "isForeground";
    public  static final String FOREGROUND_REPORT_ACTION = "tunein.analytics.broadcast.FOREGROUND";

    public static boolean getForegroundStatus(Intent intent) {
        // A missing flag reads as false, since getBoolean defaults to false.
        return intent.getExtras().getBoolean(FOREGROUND_REPORT_STATUS_EXTRA);
    }

    @NonNull
    private static Intent getIntent(Context context, String action) {
        return new Intent(action);
    }

    public static void notifyOnForegroundEntered(Context context) {
        Intent i = getIntent(context, FOREGROUND_REPORT_ACTION);
        i.putExtra(FOREGROUND_REPORT_STATUS_EXTRA, true);
        send(context, i);
    }

    public static void notifyOnForegroundExited(Context context) {
        Intent i = getIntent(context, FOREGROUND_REPORT_ACTION);
        i.putExtra(FOREGROUND_REPORT_STATUS_EXTRA, false);
        send(context, i);
    }

    private static void send(Context context, Intent i) {
        // Setting the package keeps the broadcast inside this app, so only its own receivers get
        // it.
        i.setPackage(TuneIn.get().getPackageName());
        context.sendBroadcast(i);
    }
}
