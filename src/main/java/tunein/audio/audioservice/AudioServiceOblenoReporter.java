/*
 * Turns player updates into broadcasts about prerolls from provider id 1. It watches status
 * updates for the preroll flag changing, and records every preroll start time with
 * PrerollRulesHelper. While such a preroll plays, it forwards each position update's stream
 * position as progress. The provider id captured when a preroll starts decides both the stop
 * broadcast and the progress broadcasts.
 */
package tunein.audio.audioservice;

import android.content.Context;
import android.content.Intent;

import tunein.ads.PrerollRulesHelper;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;

/**
 * This class is responsible for reporting OblenoAudio to the app.
 */
public class AudioServiceOblenoReporter implements AudioPlayerListener {

    private final Context mContext;
    /**
     * Preroll flag from the last status update; changes are detected against it.
     */
    private boolean mLastPrerollStatus;
    private int mPrerollProvider;

    public AudioServiceOblenoReporter(final Context context) {
        mContext = context;
    }

    @Override
    public void onUpdate(final int event, final AudioStatus status) {
        switch (event) {
            case 1: // position update
                checkPositionChange(status);
                break;
            default:
                checkStatusChange(status);
                break;
        }
    }

    private void checkStatusChange(final AudioStatus status) {
        boolean isPlayingPreroll = status.getStateExtras().isPlayingPreroll();
        // Acts only on a change: false to true marks a preroll start, and repeated updates with
        // the same flag send nothing.
        if (mLastPrerollStatus != isPlayingPreroll) {
            if (isPlayingPreroll) {
                // Every preroll start is timestamped for the preroll rules, whatever its provider.
                PrerollRulesHelper.setPrerollPlayedTimestamp(System.currentTimeMillis());
                mPrerollProvider = status.getAudioAdMetadata().getProviderId();

                // Provider id 1 is OblenoAudio.
                if (mPrerollProvider == 1) {
                    final Intent oblenoAudioStarted = new Intent();
                    oblenoAudioStarted.setAction("oblenoAudioStarted");
                    mContext.sendBroadcast(oblenoAudioStarted);
                }
            } else if (mPrerollProvider == 1) {
                final Intent oblenoAudioStopped = new Intent();
                oblenoAudioStopped.setAction("oblenoAudioStopped");
                mContext.sendBroadcast(oblenoAudioStopped);
            }

            mLastPrerollStatus = isPlayingPreroll;
        }
    }

    private void checkPositionChange(final AudioStatus status) {
        // The provider id outlives the preroll, so the flag check is what stops progress
        // broadcasts after the preroll ends.
        if (mLastPrerollStatus && mPrerollProvider == 1) {
            final Intent oblenoAudioStatusUpdate = new Intent();
            oblenoAudioStatusUpdate.setAction("oblenoAudioPlaying");

            // The stream position is narrowed to int for the extra.
            final int progress = (int)status.getAudioPosition().getCurrentStreamPosition();
            oblenoAudioStatusUpdate.putExtra("oblenoAudioProgress", progress);
            mContext.sendBroadcast(oblenoAudioStatusUpdate);
        }
    }
}
