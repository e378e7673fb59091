/*
 * At construction it hooks a status listener onto the RemoteMediaPlayer, reports connecting (3) at
 * once and connected (2) on a later turn of the main looper. play picks a URL, loads it and
 * reports OPENING; each later device update is posted to the main thread and turned by
 * reportStatus into either a state change or a position update. mLoaded gates those updates so
 * that nothing is reported before play or after stop, destroy or an idle device. mLastState lets
 * reportStatus tell a new state from a repeat of the last one.
 */
package tunein.audio.audioservice.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.List;

import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.log.LogHelper;
import tunein.media.uap.PlayListItem;
import tunein.player.TuneInAudioError;

/**
 * Plays on a Chromecast device: tells the receiver what to play and reports the status the device
 * sends back, and the connection state through the cast status manager. No downloads, recordings
 * or recording while casting. The device connects (2) just after the player is made, and
 * disconnects (1) when the player is destroyed.
 */
public class CastAudioPlayer implements AudioPlayer {
    private static final String LOG_TAG = LogHelper.getTag(CastAudioPlayer.class);
    private static final int CAST_CONNECTED = 2;
    private static final int CAST_DISCONNECTED = 1;
    private static final int CAST_CONNECTING = 3;

    private final CastDevice mCastDevice;
    private final String mCloudGateway;
    private final PlayerListener mPlayerListener;
    private final CastStatusManager mCastStatusManager;
    /**
     * Bound to the main looper, so reportStatus and the connected notice run on the main thread
     * whichever thread the cast library calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * True from play's load until stop, destroy or the device going idle; while false,
     * reportStatus ignores the device.
     */
    private boolean mLoaded;
    /**
     * Set only by destroy; it stops the posted connected notice from going out after the
     * disconnect.
     */
    private boolean mDestroyed;
    /**
     * The last state sent to the listener; it stays null until play sets it.
     */
    private AudioStatus.State mLastState;

    public CastAudioPlayer(Context context, CastDevice castDevice, String cloudGateway, PlayerListener playerListener,
                           CastStatusManager castStatusManager, ServiceConfig serviceConfig) {
        mCastDevice = castDevice;
        mCloudGateway = cloudGateway;
        mPlayerListener = playerListener;
        mCastStatusManager = castStatusManager;
        mRemoteMediaPlayer = new RemoteMediaPlayer(castDevice);
        mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                // Posting rather than calling directly keeps every state and position report on
                // the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportStatus();
                    }
                });
            }
        });
        // Connecting is reported before the constructor returns, and connected only later, so
        // listeners always see 3 before 2.
        mCastStatusManager.onCastStatus(CAST_CONNECTING, mCastDevice, mCloudGateway, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If destroy ran before this post, disconnected (1) has already been sent, so a
                // late connected (2) would leave listeners thinking the device is still connected.
                if (!mDestroyed) {
                    mCastStatusManager.onCastStatus(CAST_CONNECTED, mCastDevice, mCloudGateway, null);
                }
            }
        });
    }

    /**
     * A guide item's first stream, or a custom URL; what lives only on this phone (a recording or
     * a download) can't be cast.
     */
    @Override
    public void play(PlayerTuneRequest request) {
        LogHelper.d(LOG_TAG, "play on %s", mCastDevice);
        List<PlayListItem> streams = request.getStreams();
        // For example, streams [a, b] give a's URL, while null or empty streams fall back to the
        // request's custom URL, which may itself be null.
        String url = streams != null && !streams.isEmpty() ? streams.get(0).getUrl()
                : request.getTuneRequest().getCustomUrl();
        // TextUtils.isEmpty is true for both null and "", so with no URL at all the error is
        // reported and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            mPlayerListener.onError(TuneInAudioError.InvalidUrl);
            return;
        }
        // Only the title is set; the status manager keeps the guide's values for every field left
        // null.
        AudioMetadata metadata = new AudioMetadata();
        metadata.setPrimaryTitle(request.getTuneRequest().getTitle());
        mPlayerListener.onMetadata(metadata);
        // Set before loading so that the device's first updates pass the check in reportStatus.
        mLoaded = true;
        // Without a custom URL the item is a live stream; with one it is buffered. Autoplay is on
        // and playback starts at 0 ms.
        mRemoteMediaPlayer.load(new MediaInfo.Builder(url).setContentType("audio/mpeg")
                .setStreamType(request.getTuneRequest().getCustomUrl() == null ? MediaInfo.STREAM_TYPE_LIVE
                        : MediaInfo.STREAM_TYPE_BUFFERED).build(), true, 0);
        // Recording OPENING as the last state makes the device's first PLAYING or BUFFERING update
        // count as a state change.
        mLastState = AudioStatus.State.OPENING;
        mPlayerListener.onStateChange(mLastState, new AudioStateExtras(), getPosition());
    }

    @Override
    public void pause() {
        mRemoteMediaPlayer.pause();
    }

    @Override
    public void resume() {
        mRemoteMediaPlayer.play();
    }

    @Override
    public void stop(boolean forReuse) {
        // Clearing mLoaded before stopping the device makes reportStatus ignore the idle update
        // that follows, so no second STOPPED is sent.
        mLoaded = false;
        mLastState = AudioStatus.State.STOPPED;
        mRemoteMediaPlayer.stop();
        // When stopping for reuse, no STOPPED is sent, since the next play reports OPENING right
        // away.
        if (!forReuse) {
            mPlayerListener.onStateChange(AudioStatus.State.STOPPED, new AudioStateExtras(), getPosition());
        }
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        // Detaching the listener stops new posts; updates already posted are dropped because
        // mLoaded is now false.
        mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
        mRemoteMediaPlayer.stop();
        // The disconnect goes through the cast status manager to the controller's cast listeners,
        // the same path the connect notices took.
        mCastStatusManager.onCastStatus(CAST_DISCONNECTED, mCastDevice, mCloudGateway, null);
    }

    @Override
    public void seekRelative(int seconds) {
        // For example, at 30000 ms with seconds = -10 this seeks to 30000 - 10000 = 20000 ms; the
        // target is not clamped here.
        mRemoteMediaPlayer.seek(mRemoteMediaPlayer.getApproximateStreamPosition() + seconds * 1000L);
    }

    /**
     * The device's volume is the route's, set through the media router.
     */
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

    /**
     * The device starts stopped: what played here is played on it when played again.
     */
    @Override
    public void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state) {
        LogHelper.d(LOG_TAG, "takeOverAudio %s", guideId);
        // The guide id, position and state are not used beyond the log; listeners are told the
        // player is stopped, with a new position.
        mPlayerListener.onStateChange(AudioStatus.State.STOPPED, new AudioStateExtras(), new AudioPosition());
    }

    /**
     * Nothing of the service config applies to the device.
     */
    @Override
    public void updateConfig(ServiceConfig serviceConfig) {
    }

    /**
     * Built from the device's approximate position, in ms.
     */
    private AudioPosition getPosition() {
        AudioPosition position = new AudioPosition();
        long streamPosition = mRemoteMediaPlayer.getApproximateStreamPosition();
        long duration = mRemoteMediaPlayer.getStreamDuration();
        position.setCurrentStreamPosition(streamPosition);
        position.setStreamDuration(duration);
        // For example, a duration of 600000 at position 150000 gives 450000 remaining; a duration
        // of 0 or less (a live stream) gives 0.
        position.setRemainingDuration(duration > 0 ? duration - streamPosition : 0);
        return position;
    }

    /**
     * The device's status, as a state when it changed and as a position otherwise.
     */
    private void reportStatus() {
        // The status is null until the device has sent one, and mLoaded is false before play or
        // after the item has ended.
        MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
        if (status == null || !mLoaded) {
            return;
        }
        AudioStatus.State state;
        switch (status.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                state = AudioStatus.State.PLAYING;
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                state = AudioStatus.State.PAUSED;
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                state = AudioStatus.State.BUFFERING;
                break;
            default:
                // Any other player state, such as idle, ends the load, so later updates are
                // ignored until the next play.
                mLoaded = false;
                // An idle that was caused by an error is reported as an error rather than STOPPED,
                // and mLastState is left as it was.
                if (status.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                    mPlayerListener.onError(TuneInAudioError.InvalidUrl);
                    return;
                }
                state = AudioStatus.State.STOPPED;
                break;
        }
        // A repeat of the last state becomes a position update only, so listeners get update type
        // 1 instead of another state change.
        if (state != mLastState) {
            mLastState = state;
            mPlayerListener.onStateChange(state, new AudioStateExtras(), getPosition());
        } else {
            mPlayerListener.onPositionChange(getPosition());
        }
    }
}
