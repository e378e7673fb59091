/*
 * Tracks the recording flag across non-position player updates and announces each recording stop
 * to the app.
 */
package tunein.audio.audioservice;

import android.content.Context;
import android.content.Intent;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.log.LogHelper;

/**
 * Watches AudioStatus updates for the recording state. Sends a package-specific broadcast with
 * action "audio.library.RECORDING_ADDED" once a recording stops.
 */
public class AudioServiceRecordingStatusMonitor implements AudioPlayerListener {

    private static final String LOG_TAG = LogHelper.getTag(AudioServiceRecordingStatusMonitor.class);

    private final Context mContext;
    /**
     * Recording flag from the previous status. It starts false, so a first status that already
     * shows recording counts as a start.
     */
    private boolean mIsRecording;

    public AudioServiceRecordingStatusMonitor(final Context context) {
        mContext = context;
    }

    @Override
    public void onUpdate(final int event, final AudioStatus status) {
        switch (event) {
            case 1:
                // Don't process position updates.
                break;
            default:
                final boolean isNowRecording = status.getStateExtras().isRecording();
                // Only transitions act. A true after false only logs and sets the flag, a false
                // after true broadcasts once, and repeated equal states do nothing.
                if (isNowRecording && !mIsRecording) {
                    LogHelper.d(LOG_TAG, "Detected recording start");
                    mIsRecording = true;
                } else if (!isNowRecording && mIsRecording) {
                    LogHelper.d(LOG_TAG, "Detected recording stop");
                    mIsRecording = false;

                    final Intent recordingBroadcast = new Intent("audio.library.RECORDING_ADDED");
                    // Restricting the broadcast to this package keeps it inside the app.
                    recordingBroadcast.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(recordingBroadcast);
                }

                break;
        }
    }
}
