/*
 * Receives broadcast intents and forwards each one to a screen or to playback control, using
 * IntentFactory to sort it. The checks run in a fixed order: player URIs are dropped, then search,
 * settings and stop are handled, then any non-tune intent goes to the home screen with its data,
 * and a tune intent tunes to the last path segment.
 */
package tunein.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tunein.audio.audiosession.AudioSessionController;
import tunein.log.LogHelper;

public class ProxyReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ProxyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(LOG_TAG, "onReceive(): intent = " + intent);
        if (intent != null) {
            IntentFactory intentFactory = new IntentFactory();
            // A player browse URI is checked first and does nothing here, even when its path also
            // contains "search" or "settings".
            if (!intentFactory.isPlayerIntent(intent)) {
                if (intentFactory.isSearchIntent(intent)) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // The last path segment becomes the query. For example, path
                        // "/search/jazz" searches for "jazz".
                        context.startActivity(intentFactory.buildSearchIntent(context, data.getLastPathSegment()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else if (intentFactory.isSettingsIntent(intent)) {
                    context.startActivity(intentFactory.buildSettingsIntent(context));
                } else if (intentFactory.isStopIntent(intent)) {
                    AudioSessionController.getInstance().stop();
                } else if (!intentFactory.isTuneIntent(intent)) {
                    // Unrecognised intents reach the home screen with their data URI, which clears
                    // the top of the task.
                    context.startActivity(intentFactory.buildHomeIntent(context, true, intent.getData()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Uri data = intent.getData();
                    if (data != null) {
                        // No flag is added here, because buildTuneIntent already adds its own.
                        context.startActivity(intentFactory.buildTuneIntent(context, data.getLastPathSegment()));
                    }
                }
            }
        }
    }
}
