package tunein.audio.audioservice.player;

import android.os.Handler;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.log.LogHelper;

/**
 * Applies the tune config of the current session to its playback. An alarm session that does not
 * start playing within its failover time switches to the alarm player.
 */
public class AudioPlayerSessionController implements AudioPlayerListener {
    private static final String LOG_TAG = LogHelper.getTag(AudioPlayerSessionController.class);

    private final AudioPlayerController mAudioPlayerController;
    private final Handler mHandler = new Handler();
    private final Runnable mAlarmFailover = new Runnable() {
        @Override
        public void run() {
            LogHelper.d(LOG_TAG, "Alarm session did not play in time");
            mAudioPlayerController.switchToAlarmPlayer();
        }
    };

    public AudioPlayerSessionController(AudioPlayerController audioPlayerController) {
        mAudioPlayerController = audioPlayerController;
    }

    public void initSession(TuneConfig tuneConfig) {
        mHandler.removeCallbacks(mAlarmFailover);
        if (tuneConfig.getAlarmPlayerFailoverSeconds() > 0) {
            mHandler.postDelayed(mAlarmFailover, tuneConfig.getAlarmPlayerFailoverSeconds() * 1000L);
        }
    }

    /**
     * Playing in time, or stopping, ends the wait for the failover.
     */
    @Override
    public void onUpdate(int updateType, AudioStatus audioStatus) {
        if (updateType == 1) {
            return;
        }
        if (audioStatus.getState() == AudioStatus.State.PLAYING || audioStatus.getState() == AudioStatus.State.STOPPED) {
            mHandler.removeCallbacks(mAlarmFailover);
        }
    }
}
