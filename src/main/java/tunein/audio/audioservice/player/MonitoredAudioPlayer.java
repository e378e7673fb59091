/*
 * Implements AudioPlayer purely by delegation. Each method passes its arguments unchanged to the
 * wrapped player and returns that player's result, with no state of its own besides the reference.
 * Callers can therefore use the wrapper wherever the wrapped player fits, and it behaves
 * identically.
 */
package tunein.audio.audioservice.player;

import tunein.analytics.metrics.MetricCollector;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;

/**
 * Wraps a player for the metric collector it is given, which it records nothing to; every call
 * goes to the wrapped player.
 */
public class MonitoredAudioPlayer implements AudioPlayer {

    /**
     * The delegate for every call. It is set once in the constructor and never replaced, so
     * destroy and every later call reach the same player.
     */
    private final AudioPlayer mAudioPlayer;

    public MonitoredAudioPlayer(AudioPlayer audioPlayer, MetricCollector metricCollector) {
        mAudioPlayer = audioPlayer;
    }

    @Override
    public void play(PlayerTuneRequest request) {
        mAudioPlayer.play(request);
    }

    @Override
    public void pause() {
        mAudioPlayer.pause();
    }

    @Override
    public void resume() {
        mAudioPlayer.resume();
    }

    @Override
    public void stop(boolean forReuse) {
        // forReuse passes through untouched, so the wrapped player alone decides whether a STOPPED
        // state gets reported.
        mAudioPlayer.stop(forReuse);
    }

    @Override
    public void destroy() {
        mAudioPlayer.destroy();
    }

    @Override
    public void seekRelative(int seconds) {
        mAudioPlayer.seekRelative(seconds);
    }

    @Override
    public void setVolume(int volume) {
        mAudioPlayer.setVolume(volume);
    }

    @Override
    public void recordingStart() {
        mAudioPlayer.recordingStart();
    }

    @Override
    public void recordingStop() {
        mAudioPlayer.recordingStop();
    }

    @Override
    public boolean isReusableFor(ServiceConfig serviceConfig) {
        // Reuse is judged by the wrapped player, so its rule (for example a matching buffer size)
        // applies to the wrapper as well.
        return mAudioPlayer.isReusableFor(serviceConfig);
    }

    @Override
    public boolean supportsDownloads() {
        return mAudioPlayer.supportsDownloads();
    }

    @Override
    public boolean isActiveWhenNotPlaying() {
        return mAudioPlayer.isActiveWhenNotPlaying();
    }

    @Override
    public void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state) {
        mAudioPlayer.takeOverAudio(guideId, streamPosition, state);
    }

    @Override
    public void updateConfig(ServiceConfig serviceConfig) {
        mAudioPlayer.updateConfig(serviceConfig);
    }
}
