/*
 * Relays player and cast events as broadcasts inside the app. Each player update becomes either a
 * position broadcast or a full status broadcast carrying the status, the casting flag and the
 * media session token. Cast callbacks change the casting flag that later status broadcasts carry
 * and send their own cast broadcasts; a disconnect also starts the service named by the
 * cast-disconnect intent. AudioService sets the token before updates flow and calls resendStatus
 * to replay the latest status.
 */
package tunein.audio.audioservice;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.annotation.NonNull;

import com.google.android.gms.cast.CastDevice;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.audio.audioservice.player.CastListener;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.log.LogHelper;

/**
 * Sends external status broadcasts when {@link AudioService} updates.
 * <p/>
 * Broadcasts will come from the {@link AudioService#BROADCAST_STATUS} when {@link AudioStatus}
 * changes. Broadcasts will come from {@link AudioService#BROADCAST_POSITION} for the fast position
 * updates. Broadcasts will be sent from {@link AudioService#BROADCAST_CAST_STATUS} when cast
 * connects/disconnects, but will not be included in the status updates.
 */
public class AudioServiceStatusBroadcaster implements AudioPlayerListener, CastListener {

    private static final String LOG_TAG = LogHelper.getTag(AudioServiceStatusBroadcaster.class);

    private final Context mContext;
    /**
     * Last status from any update, position-only ones included; resendStatus replays it.
     */
    private AudioStatus mLastStatus;
    /**
     * Casting flag attached to full status broadcasts; only cast callbacks change it.
     */
    private boolean mLastCastStatus;
    private MediaSession.Token mMediaSessionToken;

    public AudioServiceStatusBroadcaster(final Context context) {
        mContext = context;
    }

    public void setMediaSessionToken(final MediaSession.Token token) {
        mMediaSessionToken = token;
    }

    @Override
    public void onUpdate(final int event, final AudioStatus status) {
        // Stored before the branch, so even a position update becomes the status that resendStatus
        // later sends.
        mLastStatus = status;

        Intent intent = createIntent();

        // Event 1 is a position-only update.
        if (event == 1) {
            intent.setAction(AudioService.BROADCAST_POSITION);
            intent.putExtra(AudioService.BROADCAST_EXTRA_POSITION, status.getAudioPosition());
        } else {
            intent.setAction(AudioService.BROADCAST_STATUS);
            intent.putExtra(AudioService.BROADCAST_EXTRA_AUDIO_STATUS, status);
            intent.putExtra(AudioService.BROADCAST_EXTRA_IS_CASTING, mLastCastStatus);
            intent.putExtra(AudioService.BROADCAST_EXTRA_MEDIA_SESSION_TOKEN, mMediaSessionToken);
        }

        mContext.sendBroadcast(intent);
    }

    @NonNull
    private Intent createIntent() {
        Intent intent = new Intent();
        // Every broadcast from this class is limited to the app's own package.
        intent.setPackage(mContext.getPackageName());
        return intent;
    }

    @Override
    public void onCastStatus(int castState, CastDevice castDevice, String routeId, String message) {
        // State 3 is dropped silently, 2 connects, 1 and 4 disconnect, and any other value is only
        // logged.
        switch (castState) {
            case 3:
                // ignored.
                break;
            case 2:
                onCastConnected();
                break;
            case 1:
            case 4:
                onCastDisconnect();
                break;
            default:
                LogHelper.w(LOG_TAG, "Ignoring cast status " + castState);
                break;
        }
    }

    private void onCastDisconnect() {
        Intent intent = createIntent();
        intent.setAction(AudioService.BROADCAST_CAST_STATUS);
        intent.putExtra(AudioService.BROADCAST_EXTRA_IS_CASTING, false);
        mContext.sendBroadcast(intent);

        // Cleared after the broadcast, so the status broadcasts that follow report not casting.
        mLastCastStatus = false;

        // Also starts the service named by the factory's cast-disconnect intent.
        mContext.startService(AudioSessionIntentFactory.createCastOnDisconnectIntent(mContext));
    }

    private void onCastConnected() {
        Intent intent = createIntent();
        intent.setAction(AudioService.BROADCAST_CAST_STATUS);
        intent.putExtra(AudioService.BROADCAST_EXTRA_IS_CASTING, true);
        mContext.sendBroadcast(intent);

        mLastCastStatus = true;
    }

    /**
     * Sends a status update for the last status we sent.
     */
    public void resendStatus() {
        // Event 0 forces the full status form. Before any update has arrived, the status extra is
        // null.
        onUpdate(0, mLastStatus);
    }
}
