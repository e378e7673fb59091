/*
 * Turns each broadcast it receives into a preset change: the guide id taken from the intent extra
 * and a flag that is true only for the follow action are passed to
 * AudioPlayerController.onPresetChanged.
 */
package tunein.audio.audioservice.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tunein.log.LogHelper;
import tunein.network.controller.FollowController;

/**
 * Receives the FollowController's follow and unfollow broadcasts, so that the preset flag of the
 * playing item follows them.
 */
public class FollowReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = LogHelper.getTag(FollowReceiver.class);

    private final AudioPlayerController mAudioPlayerController;

    public FollowReceiver(AudioPlayerController audioPlayerController) {
        mAudioPlayerController = audioPlayerController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(LOG_TAG, "onReceive %s", intent.getAction());
        // Only ACTION_FOLLOW counts as followed; any other action, including a null one, is
        // treated as an unfollow, so the receiver should be registered only for the follow and
        // unfollow broadcasts.
        boolean followed = FollowController.ACTION_FOLLOW.equals(intent.getAction());
        // getStringExtra returns null when the extra is missing, and that null is passed on as the
        // guide id.
        mAudioPlayerController.onPresetChanged(intent.getStringExtra(FollowController.EXTRA_GUIDE_ID), followed);
    }
}
