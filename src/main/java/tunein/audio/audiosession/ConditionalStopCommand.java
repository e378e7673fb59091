package tunein.audio.audiosession;

import tunein.audio.audiosession.model.AudioSession;
import tunein.log.LogHelper;

/**
 * A session command that stops playback when the current session is the one it is meant for.
 */
public abstract class ConditionalStopCommand extends AudioSessionCommand {
    private static final String LOG_TAG = LogHelper.getTag(ConditionalStopCommand.class);

    public ConditionalStopCommand(String commandName, AudioSessionController audioSessionController) {
        super(commandName, audioSessionController);
    }

    @Override
    protected void run(AudioSession audioSession) {
        if (audioSession == null || !shouldStop(audioSession)) {
            LogHelper.d(LOG_TAG, "Not stopping session");
            return;
        }
        getAudioSessionController().stop();
    }

    protected abstract boolean shouldStop(AudioSession session);
}
