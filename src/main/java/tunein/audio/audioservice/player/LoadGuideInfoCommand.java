/*
 * When run, starts an asynchronous GuideQuery for the tune request's guide id. When the details
 * arrive, they go to AudioPlayerController.onGuideDetails unless the command was cancelled in the
 * meantime. A failed query leaves the status as it is.
 */
package tunein.audio.audioservice.player;

import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.log.LogHelper;

/**
 * Loads the guide info (describe) of a downloaded item being played, for its metadata.
 */
public class LoadGuideInfoCommand extends PlayerCommand {
    private static final String LOG_TAG = LogHelper.getTag(LoadGuideInfoCommand.class);

    private final AudioPlayerController mAudioPlayerController;
    private final TuneRequest mTuneRequest;

    public LoadGuideInfoCommand(AudioPlayerController audioPlayerController, TuneRequest tuneRequest, TuneConfig tuneConfig) {
        mAudioPlayerController = audioPlayerController;
        mTuneRequest = tuneRequest;
    }

    @Override
    public void run() {
        LogHelper.d(LOG_TAG, "run %s", mTuneRequest);
        new GuideQuery().getGuideInfo(mTuneRequest.getGuideId(), new GuideQuery.ResultCallback<GuideQuery.GuideDetails>() {
            @Override
            public void onResult(GuideQuery.GuideDetails result) {
                // Cancellation is checked when the result arrives, not when the query starts, so a
                // command cancelled while its query is in flight never hands its details on.
                if (!isCancelled()) {
                    mAudioPlayerController.onGuideDetails(result);
                }
            }

            @Override
            public void onFailure() {
                // The download plays with the metadata it carries.
            }
        });
    }
}
