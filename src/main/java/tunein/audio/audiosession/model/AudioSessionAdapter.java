/*
 * Wraps one AudioStatus and answers every AudioSession query from it, mapping service states and
 * ids to TuneInAudioState and TuneInAudioType ordinals, while the position getters return
 * AudioPosition values directly. Every command, including play and seek, is forwarded to the
 * AudioSessionController rather than acted on here. Derived values such as the tune id, state and
 * echo info are recomputed on each call, so a caller sees whatever the wrapped status holds at
 * that moment. The id order differs by method: getUniqueId prefers the tune id, while getType and
 * play check the recording id first.
 */
package tunein.audio.audiosession.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.log.LogHelper;
import tunein.player.EchoInfo;
import tunein.player.PlayListItemParcelable;
import tunein.player.TuneInAudioState;
import tunein.player.TuneInAudioType;

import utility.GuideItemUtils;

/**
 * An AudioSession read from the last AudioStatus that the audio service sent. Commands go back
 * through the session controller.
 */
public class AudioSessionAdapter implements AudioSession {
    private static final String LOG_TAG = LogHelper.getTag(AudioSessionAdapter.class);

    /**
     * Every getter reads through this status and its metadata, position and state extras; the
     * adapter keeps no other copy.
     */
    private final AudioStatus mAudioStatus;
    /**
     * Target of every playback and recording command this adapter receives.
     */
    private final AudioSessionController mAudioSessionController;

    public AudioSessionAdapter(AudioStatus audioStatus, AudioSessionController audioSessionController) {
        mAudioStatus = audioStatus;
        mAudioSessionController = audioSessionController;
    }

    public AudioStatus getAudioStatus() {
        return mAudioStatus;
    }

    /**
     * Fetched from the status on each call rather than stored, so getters see the status's current
     * metadata.
     */
    private AudioMetadata getMetadata() {
        return mAudioStatus.getAudioMetadata();
    }

    private AudioPosition getPosition() {
        return mAudioStatus.getAudioPosition();
    }

    /**
     * Recomputed from the metadata on each call; getUniqueId, getType, isPodcast, isUpload and
     * play all depend on it.
     */
    private String getTuneId() {
        return GuideItemUtils.getTuneId(getMetadata());
    }

    /**
     * The item's guide id, custom URL or recording id, in that order; "" when there is none.
     */
    @Override
    public String getUniqueId() {
        // The tune id wins here, so a status holding both a tune id and a recording id reports the
        // tune id, while getType says Recording and play tunes the recording.
        if (!TextUtils.isEmpty(getTuneId())) {
            return getTuneId();
        }
        if (!TextUtils.isEmpty(mAudioStatus.getCustomUrl())) {
            return mAudioStatus.getCustomUrl();
        }
        if (!TextUtils.isEmpty(mAudioStatus.getRecordingId())) {
            return mAudioStatus.getRecordingId();
        }
        return "";
    }

    /**
     * The service's player state as a TuneInAudioState ordinal.
     */
    @Override
    public int getState() {
        // SEEKING reports as Buffering, and any service state not listed here falls through to
        // Stopped, which isActive then treats as inactive.
        switch (mAudioStatus.getState()) {
            case WAITING_CONNECTION:
                return TuneInAudioState.Requesting.ordinal();
            case PREFETCH:
                return TuneInAudioState.FetchingPlaylist.ordinal();
            case OPENING:
                return TuneInAudioState.Opening.ordinal();
            case BUFFERING:
            case SEEKING:
                return TuneInAudioState.Buffering.ordinal();
            case PLAYING:
                return TuneInAudioState.Playing.ordinal();
            case PAUSED:
                return TuneInAudioState.Paused.ordinal();
            case ERROR:
                return TuneInAudioState.Error.ordinal();
            default:
                return TuneInAudioState.Stopped.ordinal();
        }
    }

    @Override
    public int getType() {
        // Checked in this order: with a recording id and a custom URL both set, the type is
        // Recording; only when all three ids are empty is it None.
        if (!TextUtils.isEmpty(mAudioStatus.getRecordingId())) {
            return TuneInAudioType.Recording.ordinal();
        }
        if (!TextUtils.isEmpty(mAudioStatus.getCustomUrl())) {
            return TuneInAudioType.CustomUrl.ordinal();
        }
        if (!TextUtils.isEmpty(getTuneId())) {
            return TuneInAudioType.Station.ordinal();
        }
        return TuneInAudioType.None.ordinal();
    }

    /**
     * Active from the tune until it stops or fails; a paused session is active.
     */
    @Override
    public boolean isActive() {
        int state = getState();
        // Only Stopped and Error are excluded, so Requesting, FetchingPlaylist, Opening and
        // Buffering also count as active.
        return state != TuneInAudioState.Stopped.ordinal() && state != TuneInAudioState.Error.ordinal();
    }

    @Override
    public Bundle getExtras() {
        return mAudioStatus.getExtras();
    }

    @Override
    public String getPrimaryAudioGuideId() {
        return getMetadata().getPrimaryGuideId();
    }

    @Override
    public String getPrimaryAudioTitle() {
        return getMetadata().getPrimaryTitle();
    }

    @Override
    public String getSecondaryAudioGuideId() {
        return getMetadata().getSecondaryGuideId();
    }

    @Override
    public String getSecondaryAudioTitle() {
        return getMetadata().getSecondaryTitle();
    }

    @Override
    public String getSecondaryAudioSubtitle() {
        return getMetadata().getSecondarySubtitle();
    }

    @Override
    public String getPrimaryAudioSubtitle() {
        return getMetadata().getPrimarySubtitle();
    }

    @Override
    public String getPrimaryImageUrl() {
        return getMetadata().getPrimaryImageUrl();
    }

    @Override
    public String getSecondaryImageUrl() {
        return getMetadata().getSecondaryImageUrl();
    }

    @Override
    public boolean isRecording() {
        // Read from the state extras, not the metadata, so it follows the service's recording flag
        // rather than the item's ability to record.
        return mAudioStatus.getStateExtras().isRecording();
    }

    @Override
    public String getDonationUrl() {
        return mAudioStatus.getDonationUrl();
    }

    @Override
    public String getDonationText() {
        return mAudioStatus.getDonationText();
    }

    @Override
    public String getStationDetailUrl() {
        return mAudioStatus.getDetailUrl();
    }

    @Override
    public String getTwitterId() {
        return mAudioStatus.getTwitterId();
    }

    @Override
    public String getRecordingId() {
        return mAudioStatus.getRecordingId();
    }

    @Override
    public boolean getPreset() {
        return mAudioStatus.isPreset();
    }

    @Override
    public boolean isPodcast() {
        // Podcast and upload are judged by GuideItemUtils from the tune id alone, not from any
        // flag in the status.
        return GuideItemUtils.isTopic(getTuneId());
    }

    @Override
    public boolean isUpload() {
        return GuideItemUtils.isUpload(getTuneId());
    }

    @Override
    public boolean isDownload() {
        return mAudioStatus.isDownload();
    }

    @Override
    public boolean getCanRecord() {
        return getMetadata().isCanRecord();
    }

    /**
     * Seekable when the item has a length or the player holds a buffer to move in.
     */
    @Override
    public boolean getCanSeek() {
        // For a stream with duration 0 and buffer min 0, max 120000, the second test makes it
        // seekable; with min equal to max and no duration it is not.
        return getPosition().getStreamDuration() > 0
                || getPosition().getBufferMaxPosition() > getPosition().getBufferMinPosition();
    }

    /**
     * No control while a preroll plays.
     */
    @Override
    public boolean getCanControlPlayback() {
        // Reads the preroll flag from the state extras of this status.
        return !mAudioStatus.getStateExtras().isPlayingPreroll();
    }

    @Override
    public boolean canCast() {
        return mAudioStatus.isCastable();
    }

    @Override
    public long getStreamPosition() {
        return getPosition().getCurrentStreamPosition();
    }

    @Override
    public long getStreamDuration() {
        return getPosition().getStreamDuration();
    }

    @Override
    public long getRemainingDuration() {
        return getPosition().getRemainingDuration();
    }

    /**
     * Where the buffer starts on the stream.
     */
    @Override
    public long getBufferPosition() {
        return getPosition().getBufferStartPosition();
    }

    @Override
    public long getBufferDuration() {
        return getPosition().getCurrentBufferDuration();
    }

    @Override
    public long getBufferDurationMin() {
        // Despite the Duration name, this and getBufferDurationMax return buffer positions, the
        // same pair getCanSeek compares.
        return getPosition().getBufferMinPosition();
    }

    @Override
    public long getBufferDurationMax() {
        return getPosition().getBufferMaxPosition();
    }

    @Override
    public int getBitrate() {
        return getPosition().getBitrate();
    }

    @Override
    public PlayListItemParcelable[] getPlayListItemOptions() {
        // Comes from the state extras' stream options rather than the metadata.
        return mAudioStatus.getStateExtras().getStreamOptions();
    }

    /**
     * Read from the echo JSON of the metadata; null when there is none.
     */
    @Override
    public EchoInfo getEchoInfo() {
        // Parsed afresh with a new Gson on every call and never cached, so each call returns a new
        // EchoInfo; malformed JSON makes Gson throw JsonSyntaxException.
        String echoJson = getMetadata().getEchoJson();
        if (TextUtils.isEmpty(echoJson)) {
            return null;
        }
        return new Gson().fromJson(echoJson, EchoInfo.class);
    }

    @Override
    public AudioAdMetadata getAudioAdMetadata() {
        return mAudioStatus.getAudioAdMetadata();
    }

    /**
     * Tunes this session's item again: its recording, custom URL or guide id.
     */
    @Override
    public void play(TuneConfig tuneConfig) {
        LogHelper.d(LOG_TAG, "play %s", getUniqueId());
        // Same priority as getType: recording id, then custom URL, then the tune id, which is
        // passed even when empty.
        if (!TextUtils.isEmpty(mAudioStatus.getRecordingId())) {
            mAudioSessionController.tuneRecording(mAudioStatus.getRecordingId(), tuneConfig);
        } else if (!TextUtils.isEmpty(mAudioStatus.getCustomUrl())) {
            // Only the custom URL path also passes the primary title.
            mAudioSessionController.tuneCustomUrl(mAudioStatus.getCustomUrl(), getPrimaryAudioTitle(), tuneConfig);
        } else {
            mAudioSessionController.tuneGuideItem(getTuneId(), tuneConfig);
        }
    }

    @Override
    public void pause() {
        mAudioSessionController.pause();
    }

    @Override
    public void resume() {
        mAudioSessionController.resume();
    }

    @Override
    public void stop() {
        mAudioSessionController.stop();
    }

    @Override
    public void seekByOffset(int offsetSeconds) {
        mAudioSessionController.seekByOffset(offsetSeconds);
    }

    /**
     * Sent as an offset in whole seconds from the current position.
     */
    @Override
    public void seek(long position) {
        // Integer division truncates toward zero: seeking to 90000 from 30500 sends +59 seconds,
        // and to 10000 from 30500 sends -20, so sub-second parts are lost.
        seekByOffset((int) ((position - getStreamPosition()) / 1000));
    }

    @Override
    public void startRecording() {
        mAudioSessionController.startRecording();
    }

    @Override
    public void stopRecording() {
        mAudioSessionController.stopRecording();
    }
}
