/*
 * Receives broadcasts from the audio service and forwards their extras to the
 * AudioSessionController singleton, choosing the work by action string. A STATUS broadcast updates
 * casting, the media session token and the audio status, in that order; POSITION updates only the
 * playback position; CAST_STATUS updates only casting, with logging. Any other action is logged
 * and otherwise dropped.
 */
package tunein.audio.audiosession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;

import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.log.LogHelper;

public class AudioSessionBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = LogHelper.getTag(AudioSessionBroadcastReceiver.class);

    /**
     * A missing casting extra reads as false, so an intent without it reports not casting.
     */
    private void updateCast(Intent intent, boolean verbose) {
        boolean isCasting = intent.getBooleanExtra("tunein.audioservice.isCasting", false);
        if (verbose) {
            LogHelper.d(LOG_TAG, "Casting update: %s", isCasting);
        }
        AudioSessionController.getInstance().updateCasting(isCasting);
    }

    private void updateToken(Intent intent) {
        // MediaSession.Token exists only from Lollipop on, so older devices skip it; a null token
        // leaves the controller's stored token unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSession.Token mediaSessionToken = intent.getParcelableExtra(
                    "tunein.audioservice.mediaSessionToken");

            if (mediaSessionToken != null) {
                AudioSessionController.getInstance().updateMediaSessionToken(mediaSessionToken);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        switch (action) {
            case "tunein.audioservice.broadcast.STATUS": {
                // Casting and token are set before the status so listeners notified from
                // updateStatus already see them current.
                updateCast(intent, false);
                updateToken(intent);
                AudioStatus audioStatus = intent.getParcelableExtra("tunein.audioservice.audioStatus");
                // A null status is logged with a null state and still passed on, which the
                // controller treats as no session.
                LogHelper.d(LOG_TAG, "Status update: %s", audioStatus == null ? null : audioStatus.getState());
                AudioSessionController.getInstance().updateStatus(audioStatus);
                break;
            }
            case "tunein.audioservice.broadcast.POSITION": {
                AudioPosition audioPosition = intent.getParcelableExtra("tunein.audioservice.position");
                AudioSessionController.getInstance().updatePosition(audioPosition);
                break;
            }
            case "tunein.audioservice.broadcast.CAST_STATUS": {
                updateCast(intent, true);
                break;
            }
            default: {
                LogHelper.d(LOG_TAG, "Unhandled: %s", action);
            }
        }
    }
}
