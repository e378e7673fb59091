package tunein.ui.activities;

import tunein.audio.audiosession.model.AudioSession;
import tunein.intents.IntentFactory;
import tunein.ui.actvities.TuneInBaseActivity;

/**
 * The base of the now-playing screens.
 */
public abstract class BasePlayerActivity extends TuneInBaseActivity {

    @Override
    public void onAudioMetadataUpdate(AudioSession tuneInAudio) {
        super.onAudioMetadataUpdate(tuneInAudio);
        openEchoFromIntent(tuneInAudio);
    }

    @Override
    public void onAudioSessionUpdated(AudioSession tuneInAudio) {
        super.onAudioSessionUpdated(tuneInAudio);
        openEchoFromIntent(tuneInAudio);
    }

    /**
     * Opened for an echo link or push (KEY_OPEN_ECHO), the screen opens the echo thread of what
     * plays once its echo info has come, and only once.
     */
    private void openEchoFromIntent(AudioSession tuneInAudio) {
        if (tuneInAudio == null || tuneInAudio.getEchoInfo() == null
                || !getIntent().getBooleanExtra(IntentFactory.KEY_OPEN_ECHO, false)) {
            return;
        }
        getIntent().removeExtra(IntentFactory.KEY_OPEN_ECHO);
        getPresetController().echo();
    }
}
