package tunein.analytics;

import android.content.Context;

import tunein.audio.audioservice.model.AudioStatus;

/**
 * The Nielsen measurement behind NielsenTracker: playback start and stop, opt-out page and choice.
 */
public class NielsenTrackerImpl {
    private final Context mContext;

    public NielsenTrackerImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    public void closeNielsen() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getOptOutUrl() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void sendPlaybackStartedToNielsen(AudioStatus audioStatus) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void sendStopToNielsen(AudioStatus audioStatus) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void userOptOut(String optOut) {
        throw new UnsupportedOperationException("not written yet");
    }
}
