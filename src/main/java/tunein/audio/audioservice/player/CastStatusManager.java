/*
 * Relays each connection state it gets, after logging it, to
 * AudioPlayerController.notifyCastListeners, passing every argument through unchanged. It keeps no
 * state of its own. CastAudioPlayer calls it with connecting and connected when it is built, and
 * with disconnected when it is destroyed.
 */
package tunein.audio.audioservice.player;

import com.google.android.gms.cast.CastDevice;

import tunein.log.LogHelper;

/**
 * Receives the cast player's connection state and passes it to the player controller's cast
 * listeners.
 */
public class CastStatusManager implements CastListener {
    private static final String LOG_TAG = LogHelper.getTag(CastStatusManager.class);

    private final AudioPlayerController mAudioPlayerController;

    public CastStatusManager(AudioPlayerController audioPlayerController) {
        mAudioPlayerController = audioPlayerController;
    }

    @Override
    public void onCastStatus(int castState, CastDevice castDevice, String routeId, String message) {
        LogHelper.d(LOG_TAG, "onCastStatus %s", castState);
        mAudioPlayerController.notifyCastListeners(castState, castDevice, routeId, message);
    }
}
