/*
 * Answers a player UI's per-button questions from one AudioSession. isEnabled maps the decoded
 * state and the session's control, seek and record flags to each button. getState reports the
 * record toggle, and getButtonAction returns the AudioSessionIntentFactory Intent that carries out
 * a press. Button ids are compared one value at a time.
 */
package tunein.nowplayinglite;

import android.content.Context;
import android.content.Intent;

import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.audio.audiosession.model.AudioSession;
import tunein.player.TuneInAudioState;

/**
 * Player button states and actions for an audio session.
 */
public class AudioSessionPlayerButtonStateResolver implements PlayerButtonStateResolver {
    /**
     * Each button is a distinct power-of-two value. The switches match one value at a time, so a
     * combined value such as BUTTON_PLAY | BUTTON_STOP matches no case and is treated as unknown.
     */
    private static final int BUTTON_PLAY = 1;
    private static final int BUTTON_STOP = 2;
    private static final int BUTTON_PAUSE = 4;
    private static final int BUTTON_FAST_FORWARD = 8;
    private static final int BUTTON_REWIND = 16;
    private static final int BUTTON_RECORD = 64;
    private static final int RECORD_STATE_RECORDING = 3;

    /**
     * The play source the audio service takes for a manual play.
     */
    private static final int PLAY_SOURCE_MANUAL = 1;

    private final AudioSession mAudioSession;
    private final Context mContext;

    public AudioSessionPlayerButtonStateResolver(AudioSession audioSession, Context context) {
        mAudioSession = audioSession;
        mContext = context;
    }

    @Override
    public boolean isEnabled(int button) {
        // Without a session every button is disabled.
        if (mAudioSession == null) {
            return false;
        }
        TuneInAudioState state = TuneInAudioState.fromInt(mAudioSession.getState());
        boolean canControl = mAudioSession.getCanControlPlayback();
        switch (button) {
            case BUTTON_PLAY:
                // Play is enabled for Stopped, Paused or Error, and pause for Playing or
                // Buffering; any other state enables neither. Both need playback control.
                return canControl && (state == TuneInAudioState.Stopped || state == TuneInAudioState.Paused
                        || state == TuneInAudioState.Error);
            case BUTTON_PAUSE:
                return canControl && (state == TuneInAudioState.Playing || state == TuneInAudioState.Buffering);
            case BUTTON_STOP:
                // Stop needs no playback control: it is enabled in every state except Stopped,
                // even when the session refuses control.
                return state != TuneInAudioState.Stopped;
            case BUTTON_FAST_FORWARD:
            case BUTTON_REWIND:
                // Seeking needs playback control as well, and both directions share one rule.
                return canControl && mAudioSession.getCanSeek() && (state == TuneInAudioState.Playing
                        || state == TuneInAudioState.Paused || state == TuneInAudioState.Buffering);
            case BUTTON_RECORD:
                return mAudioSession.getCanRecord() && state == TuneInAudioState.Playing;
            default:
                return false;
        }
    }

    /**
     * Only record has a state: 3 while recording, else 0.
     */
    @Override
    public int getState(int button) {
        if (button != BUTTON_RECORD) {
            return 0;
        }
        // A null session reads as not recording.
        return mAudioSession != null && mAudioSession.isRecording() ? RECORD_STATE_RECORDING : 0;
    }

    @Override
    public Intent getButtonAction(int button) {
        switch (button) {
            case BUTTON_PLAY:
                // A paused session resumes. In any other state, or with no session, a toggle-play
                // is sent with the manual source.
                if (mAudioSession != null && TuneInAudioState.fromInt(mAudioSession.getState()) == TuneInAudioState.Paused) {
                    return AudioSessionIntentFactory.createResumeIntent(mContext);
                }
                return AudioSessionIntentFactory.createTogglePlayIntent(mContext, PLAY_SOURCE_MANUAL);
            case BUTTON_PAUSE:
                return AudioSessionIntentFactory.createPauseIntent(mContext);
            case BUTTON_STOP:
                return AudioSessionIntentFactory.createStopIntent(mContext);
            case BUTTON_FAST_FORWARD:
                return AudioSessionIntentFactory.createFastForwardIntent(mContext);
            case BUTTON_REWIND:
                return AudioSessionIntentFactory.createRewindIntent(mContext);
            case BUTTON_RECORD:
                // Because this goes through getState, a null session gets the start intent rather
                // than the stop intent.
                return getState(BUTTON_RECORD) == RECORD_STATE_RECORDING ? AudioSessionIntentFactory.createRecordStopIntent(mContext)
                        : AudioSessionIntentFactory.createRecordStartIntent(mContext);
            default:
                return null;
        }
    }
}
