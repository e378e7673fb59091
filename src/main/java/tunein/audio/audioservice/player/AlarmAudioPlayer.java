/*
 * Drives a local AlarmPlayer: each call either starts or stops it and then reports the matching
 * state to the listener. The request passed to play is ignored and the call goes straight to
 * resume, so the same tone plays whatever was tuned. Stop reports STOPPED whether or not it is for
 * reuse, while destroy stops the tone without any report.
 */
package tunein.audio.audioservice.player;

import android.content.Context;

import audio.core.uap.AlarmPlayer;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;

/**
 * The failover player of an alarm: loops the alarm tone instead of a stream. It has no position,
 * seek, volume, recording or downloads.
 */
public class AlarmAudioPlayer implements AudioPlayer {

    private final PlayerListener mPlayerListener;
    private final AlarmPlayer mAlarmPlayer = new AlarmPlayer();

    public AlarmAudioPlayer(Context context, PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    /**
     * Each report carries new extras and a new position object, since the tone has no stream
     * options, recording or position to give.
     */
    private void reportState(AudioStatus.State state) {
        mPlayerListener.onStateChange(state, new AudioStateExtras(), new AudioPosition());
    }

    @Override
    public void play(PlayerTuneRequest request) {
        // Nothing in the request is read; play and resume behave the same.
        resume();
    }

    @Override
    public void pause() {
        mAlarmPlayer.stop();
        reportState(AudioStatus.State.PAUSED);
    }

    @Override
    public void resume() {
        mAlarmPlayer.start();
        reportState(AudioStatus.State.PLAYING);
    }

    @Override
    public void stop(boolean forReuse) {
        mAlarmPlayer.stop();
        reportState(AudioStatus.State.STOPPED);
    }

    @Override
    public void destroy() {
        // No state is reported here, unlike pause and stop, so listeners keep whatever state they
        // last heard.
        mAlarmPlayer.stop();
    }

    @Override
    public void seekRelative(int seconds) {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void recordingStart() {
    }

    @Override
    public void recordingStop() {
    }

    @Override
    public boolean isReusableFor(ServiceConfig serviceConfig) {
        // Any config is accepted, so a config change never needs a new alarm player.
        return true;
    }

    @Override
    public boolean supportsDownloads() {
        return false;
    }

    @Override
    public boolean isActiveWhenNotPlaying() {
        return false;
    }

    @Override
    public void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state) {
    }

    @Override
    public void updateConfig(ServiceConfig serviceConfig) {
    }
}
