/*
 * Reports playback start and stop to Nielsen and Comscore, each only when the latest ServiceConfig
 * enables it. Status updates (event 0) are reduced to an actively-playing flag, with a preroll
 * counted as not playing, and only changes in that flag are reported.
 */
package tunein.audio.audioservice;

import android.content.Context;

import tunein.analytics.ComscoreTracker;
import tunein.analytics.NielsenTracker;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.player.AudioPlayerListener;

/**
 * Sends data to third-party listening reporters.
 */
public class AudioServiceThirdPartyListeningReporter implements AudioPlayerListener {

    private final Context mContext;
    private boolean mNielsenEnabled;
    private boolean mComscoreEnabled;

    /**
     * Actively-playing flag from the previous status update.
     */
    private boolean mLastPlaying;

    public AudioServiceThirdPartyListeningReporter(final Context context) {
        mContext = context;
    }

    @Override
    public void onUpdate(final int event, final AudioStatus status) {
        switch (event) {
            case 0: // status update
                checkStatusChange(status);
                break;
            default:
                break;
        }
    }

    private void checkStatusChange(final AudioStatus status) {
        boolean isActivelyPlaying = status.getState() == AudioStatus.State.PLAYING;
        boolean isPreroll = status.getStateExtras().isPlayingPreroll();
        // Example: PLAYING during a preroll gives false, so the start is reported when the same
        // stream leaves the preroll.
        if (isPreroll) {
            isActivelyPlaying = false;
        }

        // Only changes are reported; repeated equal states send nothing.
        if (isActivelyPlaying && !mLastPlaying) {
            reportStart(status);
        } else if (!isActivelyPlaying && mLastPlaying) {
            reportStop(status);
        }

        mLastPlaying = isActivelyPlaying;
    }

    private void reportStart(AudioStatus status) {
        // The flags are read at report time, so a tracker disabled between start and stop receives
        // no stop.
        if (mNielsenEnabled) {
            NielsenTracker.sendPlaybackStartedToNielsen(status);
        }

        if (mComscoreEnabled) {
            ComscoreTracker.trackStart();
        }
    }

    private void reportStop(AudioStatus status) {
        if (mNielsenEnabled) {
            NielsenTracker.sendStopToNielsen(status);
        }

        if (mComscoreEnabled) {
            ComscoreTracker.trackStop();
        }
    }

    public void updateConfig(ServiceConfig serviceConfig) {
        mNielsenEnabled = serviceConfig.isNielsenEnabled();

        // Nielsen is initialised again on every config that enables it.
        if (mNielsenEnabled) {
            NielsenTracker.init(mContext);
        }

        mComscoreEnabled = serviceConfig.isComscoreEnabled();
    }

    public void destroy() {
        // Closes Nielsen only if the latest config left it enabled.
        if (mNielsenEnabled) {
            NielsenTracker.close();
        }
    }
}
