/*
 * Adapts a shared audio session into the seconds, labels and flags the now-playing seek bar reads,
 * and turns an absolute seek target into a relative seek. The instance and the session are both
 * static, so each getInstance call replaces the session that every holder of the instance sees.
 * When no session is set, getters return zero, an empty label or false, and getShouldReset returns
 * true.
 */
package tunein.nowplayinglite;

import android.support.annotation.Nullable;

import tunein.audio.audiosession.model.AudioSession;
import tunein.library.common.Globals;
import tunein.player.TuneInAudioState;
import tunein.ui.helpers.UIUtils;

public class AudioSessionSeekBarResolver implements NowPlayingSeekBarResolver {

    @Nullable
    private static AudioSession mAudioSession;
    
    /**
     * Runs once during class initialization, while INSTANCE is still null, so any later
     * construction throws.
     */
    private AudioSessionSeekBarResolver() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static AudioSessionSeekBarResolver getInstance(@Nullable AudioSession audioSession) {
        AudioSessionSeekBarResolver.mAudioSession = audioSession;
        return INSTANCE;
    }
    
    private static final AudioSessionSeekBarResolver INSTANCE = new AudioSessionSeekBarResolver();

    @Override
    public boolean canSeek() {
        return mAudioSession != null && mAudioSession.getCanSeek() && mAudioSession.getCanControlPlayback();
    }

    @Override
    public int getBufferedSeconds() {
        // The cast binds before the division, so milliseconds become whole seconds by truncation:
        // 90500 ms gives 90.
        return (mAudioSession == null) ? 0 : (int) mAudioSession.getBufferDuration() / 1000;
    }

    @Override
    public int getDurationSeconds() {
        if (mAudioSession == null) return 0;
        // Finite streams use the stream length in seconds; for other streams the buffer size from
        // Globals is returned without dividing.
        return isFinite() ? (int) mAudioSession.getStreamDuration() / 1000 : Globals.getBufferSize();
    }

    @Override
    public int getMaxBufferedSeconds() {
        return (mAudioSession == null) ? 0 : (int) mAudioSession.getBufferDurationMax() / 1000;
    }

    @Override
    public int getMinBufferedSeconds() {
        return (mAudioSession == null) ? 0 : (int) mAudioSession.getBufferDurationMin() / 1000;
    }

    @Override
    public String getProgressLabel() {
        if (getShouldReset()) return UIUtils.formatTime(0);
        return (mAudioSession == null) ? "" : UIUtils.formatTime((int) mAudioSession.getStreamPosition() / 1000);
    }

    @Override
    public int getProgressSeconds() {
        return (mAudioSession == null) ? 0 : (int) mAudioSession.getStreamPosition() / 1000;
    }

    @Override
    public String getRemainingLabel() {
        if (mAudioSession == null) return "";
        final int streamDuration = (int) mAudioSession.getStreamDuration();
        final int streamPosition = (int) mAudioSession.getStreamPosition();
        // Subtracts in milliseconds before converting: duration 300000 and position 120000 give
        // "-" followed by the formatted 180 seconds.
        return "-" + UIUtils.formatTime((streamDuration - streamPosition) / 1000);
    }

    @Override
    public String getSeekLabel(int seconds) {
        // A zero stream duration blanks the label.
        return (mAudioSession == null || mAudioSession.getStreamDuration() == 0) ? "" : UIUtils.formatTime(seconds);
    }

    @Override
    public boolean getShouldReset() {
        if (mAudioSession != null) {
            final TuneInAudioState audioState = TuneInAudioState.fromInt(mAudioSession.getState());
            // Only a stopped or errored state asks for a reset; a missing session also counts, so
            // the bar falls back to its zeroed default.
            return audioState == TuneInAudioState.Stopped || audioState == TuneInAudioState.Error;
        } else {
            return true;
        }
    }

    @Override
    public boolean isFinite() {
        if (mAudioSession != null) {
            final long remainingDuration = mAudioSession.getRemainingDuration();
            return mAudioSession.getStreamDuration() > 0 && remainingDuration >= 0;
        } else {
            return false;
        }
    }

    public void seekSeconds(int secs) {
        if (mAudioSession == null) return;
        final int streamPosition = (int) mAudioSession.getStreamPosition() / 1000;
        // The target is absolute but the session seeks relatively: at position 90 s a target of
        // 120 gives an offset of 30, and a target of 60 gives -30.
        mAudioSession.seekByOffset(secs - streamPosition);
    }
}
