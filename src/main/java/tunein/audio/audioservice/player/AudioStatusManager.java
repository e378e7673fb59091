package tunein.audio.audioservice.player;

import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.log.LogHelper;
import tunein.player.TuneInAudioError;

import utility.GuideItemUtils;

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
    private String mCastName;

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
        status.setCastName(mCastName);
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

    /**
     * The guide's details of the tuned item: its titles, artwork and echo info, and what the
     * status says of it. A topic is the secondary item of its program.
     */
    public void onGuideDetails(GuideQuery.GuideDetails details) {
        AudioMetadata metadata = mAudioStatus.getAudioMetadata();
        if (GuideItemUtils.isTopic(details.getGuideId())) {
            metadata.setPrimaryGuideId(details.getShowId());
            metadata.setPrimaryTitle(details.getTitle());
            metadata.setSecondaryGuideId(details.getGuideId());
            metadata.setSecondaryTitle(details.getSubtitle());
        } else {
            metadata.setPrimaryGuideId(details.getGuideId());
            metadata.setPrimaryTitle(details.getTitle());
            metadata.setPrimarySubtitle(details.getSubtitle());
            metadata.setSecondaryGuideId(details.getShowId());
        }
        metadata.setPrimaryImageUrl(details.getImageUrl());
        metadata.setEchoJson(details.getEchoJson());
        mAudioStatus.setIsPreset(details.getIsPreset());
        mAudioStatus.setTwitterId(details.getTwitterId());
        mAudioStatus.setDonationUrl(details.getDonationUrl());
        mAudioStatus.setDonationText(details.getDonationText());
        mAudioStatus.setDetailUrl(details.getDetailUrl());
        mAudioStatus.setIsAdEligible(details.getIsAdEligible());
        mAudioStatus.setGenreId(details.getGenreId());
        mAudioStatus.setFamilyContent(details.isFamilyContent());
        mAudioStatus.setMatureContent(details.isMatureContent());
        mAudioStatus.setContentClassification(details.getContentClassification());
        mAudioStatus.setIsEvent(details.isEvent());
        mAudioStatus.setIsOnDemand(details.isOnDemand());
        mAudioStatus.setIsCastable(details.isCastable());
        mAudioStatus.setNielsenAssetId(details.getNielsenId());
        mAudioStatus.setNielsenProvider(details.getNielsenProvider());
        notifyListeners(0);
    }

    /**
     * The preset (follow) flag of what plays changed.
     */
    public void onPresetChanged(boolean isPreset) {
        mAudioStatus.setIsPreset(isPreset);
        notifyListeners(0);
    }

    /**
     * A player reports what it knows of the metadata (such as the stream's song, or a recording's
     * titles); fields it leaves null keep what the guide said. Whether it can record is its call.
     */
    @Override
    public void onMetadata(AudioMetadata metadata) {
        AudioMetadata current = mAudioStatus.getAudioMetadata();
        if (metadata.getPrimaryGuideId() != null) {
            current.setPrimaryGuideId(metadata.getPrimaryGuideId());
        }
        if (metadata.getPrimaryTitle() != null) {
            current.setPrimaryTitle(metadata.getPrimaryTitle());
        }
        if (metadata.getPrimarySubtitle() != null) {
            current.setPrimarySubtitle(metadata.getPrimarySubtitle());
        }
        if (metadata.getPrimaryImageUrl() != null) {
            current.setPrimaryImageUrl(metadata.getPrimaryImageUrl());
        }
        if (metadata.getSecondaryGuideId() != null) {
            current.setSecondaryGuideId(metadata.getSecondaryGuideId());
        }
        if (metadata.getSecondaryTitle() != null) {
            current.setSecondaryTitle(metadata.getSecondaryTitle());
        }
        if (metadata.getSecondarySubtitle() != null) {
            current.setSecondarySubtitle(metadata.getSecondarySubtitle());
        }
        if (metadata.getSecondaryImageUrl() != null) {
            current.setSecondaryImageUrl(metadata.getSecondaryImageUrl());
        }
        if (metadata.getEchoJson() != null) {
            current.setEchoJson(metadata.getEchoJson());
        }
        current.setCanRecord(metadata.isCanRecord());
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

    /**
     * While connected (2) the status names the device it plays on; a disconnect (1, 4) clears it.
     */
    @Override
    public void onCastStatus(int castState, CastDevice castDevice, String routeId, String message) {
        LogHelper.d(LOG_TAG, "onCastStatus %s", castState);
        if (castState == 2) {
            mCastName = castDevice == null ? null : castDevice.getFriendlyName();
            mAudioStatus.setCastName(mCastName);
        } else if (castState == 1 || castState == 4) {
            mCastName = null;
            mAudioStatus.setCastName(null);
        } else {
            return;
        }
        notifyListeners(0);
    }
}
