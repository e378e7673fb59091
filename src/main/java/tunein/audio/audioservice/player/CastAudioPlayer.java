package tunein.audio.audioservice.player;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.log.LogHelper;

/**
 * Plays on a Chromecast device: tells the receiver what to play and reports the status the device
 * sends back, and the connection state through the cast status manager. No downloads.
 */
public class CastAudioPlayer implements AudioPlayer {
    private static final String LOG_TAG = LogHelper.getTag(CastAudioPlayer.class);

    private final Context mContext;
    private final CastDevice mCastDevice;
    private final String mCloudGateway;
    private final PlayerListener mPlayerListener;
    private final CastStatusManager mCastStatusManager;
    private ServiceConfig mServiceConfig;

    public CastAudioPlayer(Context context, CastDevice castDevice, String cloudGateway, PlayerListener playerListener,
                           CastStatusManager castStatusManager, ServiceConfig serviceConfig) {
        mContext = context;
        mCastDevice = castDevice;
        mCloudGateway = cloudGateway;
        mPlayerListener = playerListener;
        mCastStatusManager = castStatusManager;
        mServiceConfig = serviceConfig;
    }

    @Override
    public void play(PlayerTuneRequest request) {
        LogHelper.d(LOG_TAG, "play on %s", mCastDevice);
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

    @Override
    public boolean isReusableFor(ServiceConfig serviceConfig) {
        return true;
    }

    @Override
    public boolean supportsDownloads() {
        return false;
    }

    /**
     * The connection to the device lives in the service, so the service stays while casting.
     */
    @Override
    public boolean isActiveWhenNotPlaying() {
        return true;
    }

    @Override
    public void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void updateConfig(ServiceConfig serviceConfig) {
        mServiceConfig = serviceConfig;
    }
}
