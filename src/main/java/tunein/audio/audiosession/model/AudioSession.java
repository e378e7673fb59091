package tunein.audio.audiosession.model;

import android.os.Bundle;

import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.player.EchoInfo;
import tunein.player.PlayListItemParcelable;

/**
 * The app's view of the audio service's current session: what plays, its state and position, and
 * the commands that act on it. States and types are the ordinals of TuneInAudioState and
 * TuneInAudioType; times are in milliseconds.
 */
public interface AudioSession {

    String getUniqueId();

    int getState();

    int getType();

    boolean isActive();

    Bundle getExtras();

    String getPrimaryAudioGuideId();

    String getPrimaryAudioTitle();

    String getSecondaryAudioGuideId();

    String getSecondaryAudioTitle();

    String getSecondaryAudioSubtitle();

    String getPrimaryAudioSubtitle();

    String getPrimaryImageUrl();

    String getSecondaryImageUrl();

    boolean isRecording();

    String getDonationUrl();

    String getDonationText();

    String getStationDetailUrl();

    String getTwitterId();

    String getRecordingId();

    boolean getPreset();

    boolean isPodcast();

    boolean isUpload();

    boolean isDownload();

    boolean getCanRecord();

    boolean getCanSeek();

    boolean getCanControlPlayback();

    boolean canCast();

    long getStreamPosition();

    long getStreamDuration();

    long getRemainingDuration();

    long getBufferPosition();

    long getBufferDuration();

    long getBufferDurationMin();

    long getBufferDurationMax();

    /**
     * The bitrate of the stream played, in kbit/s; 0 while unknown.
     */
    int getBitrate();

    PlayListItemParcelable[] getPlayListItemOptions();

    EchoInfo getEchoInfo();

    AudioAdMetadata getAudioAdMetadata();

    void play(TuneConfig tuneConfig);

    void pause();

    void resume();

    void stop();

    void seekByOffset(int offsetSeconds);

    /**
     * Seeks to the given stream position (ms).
     */
    void seek(long position);

    void startRecording();

    void stopRecording();
}
