/*
 * Forwards each push broadcast to C2DMPushService under a wake lock. It copies the broadcast
 * extras and stores the original action in an extra so the service can tell which broadcast it
 * received.
 */
package tunein.library.push.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import tunein.library.R;
import tunein.library.common.TuneIn;

public class C2DMPushReceiver extends WakefulBroadcastReceiver {
    private static final String LOG_TAG = C2DMPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null arguments throw before the try block, so the logging catch below does not swallow
        // them.
        if(context == null) {
            throw new IllegalArgumentException("context");
        }

        if(intent == null) {
            throw new IllegalArgumentException("intent");
        }

        try {
            Intent pushServiceIntent = new Intent(context.getPackageName() + context.getString(R.string.c2dm_pushserviceactionsuffix));
            pushServiceIntent.setComponent(new ComponentName(TuneIn.get().getPackageName(), C2DMPushService.class.getName()));
            String action = intent.getAction();
            pushServiceIntent.putExtras(intent);
            pushServiceIntent.putExtra(context.getString(R.string.c2dm_action_extrakey), action);
            // The wake lock taken here is released by the service's completeWakefulIntent call. If
            // an exception occurs before this point, no service starts and no lock is held.
            startWakefulService(context, pushServiceIntent);
        } catch(Exception ex) {
            Log.e(LOG_TAG, "C2DM Message Handling Failed with exception [" + Log.getStackTraceString(ex) + "]");
        }
    }
}
