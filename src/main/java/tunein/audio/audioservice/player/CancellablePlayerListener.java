/*
 * Wraps another PlayerListener and checks one flag before each of the five callbacks, forwarding
 * only while it is still clear. Once setCancelled is called, every later report is dropped without
 * reaching the wrapped listener.
 */
package tunein.audio.audioservice.player;

import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.player.TuneInAudioError;

/**
 * Passes a player's reports on until it is cancelled; after that they are dropped, so a replaced
 * player can no longer change the status.
 */
public class CancellablePlayerListener implements PlayerListener {

    private final PlayerListener mListener;
    /**
     * Starts false; only setCancelled changes it, and only to true, so cancelling cannot be
     * undone.
     */
    private boolean mCancelled;

    public CancellablePlayerListener(PlayerListener listener) {
        mListener = listener;
    }

    /**
     * Affects only calls made after it; a report already being forwarded still reaches the wrapped
     * listener.
     */
    public void setCancelled() {
        mCancelled = true;
    }

    @Override
    public void onStateChange(AudioStatus.State state, AudioStateExtras extras, AudioPosition position) {
        if (mCancelled) {
            return;
        }
        mListener.onStateChange(state, extras, position);
    }

    @Override
    public void onPositionChange(AudioPosition position) {
        if (mCancelled) {
            return;
        }
        mListener.onPositionChange(position);
    }

    @Override
    public void onMetadata(AudioMetadata metadata) {
        if (mCancelled) {
            return;
        }
        mListener.onMetadata(metadata);
    }

    @Override
    public void onAdMetadata(AudioAdMetadata adMetadata) {
        if (mCancelled) {
            return;
        }
        mListener.onAdMetadata(adMetadata);
    }

    @Override
    public void onError(TuneInAudioError error) {
        if (mCancelled) {
            return;
        }
        mListener.onError(error);
    }
}
