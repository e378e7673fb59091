package tunein.audio.audioservice.player;

import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.log.LogHelper;
import tunein.player.TuneInAudioError;

/**
 * Keeps the audio service's AudioStatus from what the current player reports, and sends each
 * change to the status listeners: update type 0 for a status, 1 for a position only. The session
 * filter hears each update first.
 */
public class AudioStatusManager implements PlayerListener, CastListener {
    private static final String LOG_TAG = LogHelper.getTag(AudioStatusManager.class);

    private final List<AudioPlayerListener> mPlayerListeners = new ArrayList<>();
    private AudioPlayerSessionController mPlayerListenerFilter;
    private AudioStatus mAudioStatus;

    public AudioStatusManager(AudioStatus audioStatus) {
        mAudioStatus = audioStatus;
    }

    public void addPlayerListener(AudioPlayerListener listener) {
        mPlayerListeners.add(listener);
    }

    public void addPlayerListenerFilter(AudioPlayerSessionController filter) {
        mPlayerListenerFilter = filter;
    }

    public AudioStatus getAudioStatus() {
        return mAudioStatus;
    }

    /**
     * Active from the tune until playback stops or fails; paused counts as active.
     */
    public boolean isActive() {
        AudioStatus.State state = mAudioStatus.getState();
        return state != AudioStatus.State.NOT_INITIALIZED && state != AudioStatus.State.STOPPED
                && state != AudioStatus.State.ERROR;
    }

    /**
     * True when the status holds something that can be tuned again.
     */
    public boolean isValidSession() {
        return mAudioStatus.isTuneable();
    }

    /**
     * Starts a new status for the request, in the prefetch state, before the player reports.
     */
    public void initPrefetch(TuneRequest tuneRequest, Bundle extras, boolean isDownload) {
        AudioStatus status = new AudioStatus();
        status.setState(AudioStatus.State.PREFETCH);
        status.getAudioMetadata().setPrimaryGuideId(tuneRequest.getGuideId());
        status.getAudioMetadata().setPrimaryTitle(tuneRequest.getTitle());
        status.setCustomUrl(tuneRequest.getCustomUrl());
        status.setRecordingId(tuneRequest.getRecordingId());
        status.setExtras(extras);
        status.setIsDownload(isDownload);
        mAudioStatus = status;
        notifyListeners(0);
    }

    private void notifyListeners(int updateType) {
        if (mPlayerListenerFilter != null) {
            mPlayerListenerFilter.onUpdate(updateType, mAudioStatus);
        }
        for (AudioPlayerListener listener : mPlayerListeners) {
            listener.onUpdate(updateType, mAudioStatus);
        }
    }

    @Override
    public void onStateChange(AudioStatus.State state, AudioStateExtras extras, AudioPosition position) {
        mAudioStatus.setState(state);
        mAudioStatus.setStateExtras(extras);
        mAudioStatus.setAudioPosition(position);
        notifyListeners(0);
    }

    @Override
    public void onPositionChange(AudioPosition position) {
        mAudioStatus.setAudioPosition(position);
        notifyListeners(1);
    }

    @Override
    public void onMetadata(AudioMetadata metadata) {
        mAudioStatus.setAudioMetadata(metadata);
        notifyListeners(0);
    }

    @Override
    public void onAdMetadata(AudioAdMetadata adMetadata) {
        mAudioStatus.setAudioAdMetadata(adMetadata);
        notifyListeners(0);
    }

    @Override
    public void onError(TuneInAudioError error) {
        LogHelper.d(LOG_TAG, "onError %s", error);
        mAudioStatus.setAudioError(error);
        mAudioStatus.setState(AudioStatus.State.ERROR);
        notifyListeners(0);
    }

    @Override
    public void onCastStatus(int castState, CastDevice castDevice, String routeId, String message) {
        LogHelper.d(LOG_TAG, "onCastStatus %s", castState);
        throw new UnsupportedOperationException("not written yet");
    }
}
