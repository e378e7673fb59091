package tunein.audio.audioservice.player;

import android.content.Context;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.log.LogHelper;

/**
 * The local player: plays streams, downloads, recordings and custom URLs on the native audio engine
 * (tunein.media.uap), with its buffer, seeking and recording.
 */
public class UapAudioPlayer implements AudioPlayer {
    private static final String LOG_TAG = LogHelper.getTag(UapAudioPlayer.class);

    private final Context mContext;
    private final PlayerListener mPlayerListener;
    private ServiceConfig mServiceConfig;

    public UapAudioPlayer(Context context, ServiceConfig serviceConfig, PlayerListener playerListener) {
        mContext = context;
        mServiceConfig = serviceConfig;
        mPlayerListener = playerListener;
    }

    @Override
    public void play(PlayerTuneRequest request) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void pause() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void resume() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void stop(boolean forReuse) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void destroy() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void seekRelative(int seconds) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void setVolume(int volume) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void recordingStart() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void recordingStop() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The engine is built with the buffer size, so a new size needs a new player.
     */
    @Override
    public boolean isReusableFor(ServiceConfig serviceConfig) {
        return serviceConfig.getBufferSize() == mServiceConfig.getBufferSize();
    }

    @Override
    public boolean supportsDownloads() {
        return true;
    }

    @Override
    public boolean isActiveWhenNotPlaying() {
        return false;
    }

    @Override
    public void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state) {
        LogHelper.d(LOG_TAG, "takeOverAudio %s", guideId);
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void updateConfig(ServiceConfig serviceConfig) {
        mServiceConfig = serviceConfig;
    }
}
