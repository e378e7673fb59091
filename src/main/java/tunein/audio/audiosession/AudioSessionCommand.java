/*
 * Base for one-shot actions that need the current audio session: run() registers a listener with
 * the controller, and the first session update it receives runs the subclass body with that
 * session. Unless constructed with manuallyFinish, the command finishes right after the body;
 * otherwise the subclass must call finish() itself or its listener stays registered. finish()
 * posts onFinished and the listener removal to a Handler bound to the looper of the thread that
 * constructed the command, so they run on a later pass of that looper.
 */
package tunein.audio.audiosession;

import android.os.Handler;

import tunein.audio.audiosession.model.AudioSession;
import tunein.log.LogHelper;

public abstract class AudioSessionCommand {
    private static final String LOG_TAG = LogHelper.getTag(AudioSessionCommand.class);
    private final String mCommandName;
    private final Handler mHandler = new Handler();
    private final AudioSessionController mAudioSessionController;
    private final SessionListener mSessionListener = new SessionListener();
    /**
     * Set once the body has run; it makes later session updates no-ops and makes a later run()
     * throw.
     */
    private boolean mRun;
    /**
     * When true, the subclass owns the call to finish().
     */
    private boolean mManualFinish;

    public AudioSessionCommand(String commandName,
                               AudioSessionController audioSessionController) {
        this(commandName, audioSessionController, false);
    }

    public AudioSessionCommand(String commandName,
                               AudioSessionController audioSessionController,
                               boolean manuallyFinish) {
        mCommandName = commandName;
        mAudioSessionController = audioSessionController;
        mManualFinish = manuallyFinish;
    }

    protected void finish() {
        LogHelper.d(LOG_TAG, "Finishing command: %s", mCommandName);
        mHandler.post(new Runnable() { @Override public void run() {
            onFinished();
            mAudioSessionController.removeSessionListener(mSessionListener);
        }});
    }

    public AudioSessionController getAudioSessionController() {
        return mAudioSessionController;
    }

    protected void onFinished() {

    }

    protected abstract void run(AudioSession audioSession);

    /**
     * If the controller is already synced, addSessionListener delivers a session update at once,
     * so the body may run inside this call; otherwise it waits for the next status broadcast.
     */
    public void run() {
        if (!mRun) {
            LogHelper.d(LOG_TAG, "Registering command: %s", mCommandName);
            mAudioSessionController.addSessionListener(mSessionListener);
        } else {
            throw new RuntimeException("Already running");
        }
    }

    private class SessionListener implements AudioSessionController.AudioSessionListener {
        @Override public void onAudioMetadataUpdate(AudioSession audioSession) {

        }

        @Override public void onAudioPositionUpdate(AudioSession audioSession) {

        }

        @Override public void onAudioSessionUpdated(AudioSession audioSession) {
            // the command runs only once, on the first session update it receives
            if (mRun) {
                return;
            }
            // Set before the body so any update delivered while the body runs is ignored.
            mRun = true;
            run(audioSession);
            if (!mManualFinish) {
                finish();
            }
        }
    }
}
