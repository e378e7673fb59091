package tunein.audio.audioservice.player;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.log.LogHelper;

/**
 * Resolves the request's guide id to its streams through the tune API and hands them to the current player.
 */
public class TuneCommand extends PlayerCommand {
    private static final String LOG_TAG = LogHelper.getTag(TuneCommand.class);

    private final AudioPlayerController mAudioPlayerController;
    private final TuneRequest mTuneRequest;
    private final TuneConfig mTuneConfig;

    public TuneCommand(AudioPlayerController audioPlayerController, TuneRequest tuneRequest, TuneConfig tuneConfig) {
        mAudioPlayerController = audioPlayerController;
        mTuneRequest = tuneRequest;
        mTuneConfig = tuneConfig;
    }

    @Override
    public void run() {
        LogHelper.d(LOG_TAG, "run %s", mTuneRequest);
        throw new UnsupportedOperationException("not written yet");
    }
}
