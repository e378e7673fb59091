/*
 * Pushes player state into an attached now-playing view. Button enablement and click intents come
 * from a button-state resolver, title, subtitle and logo from an info resolver, and seek-bar
 * values and labels from a seek-bar resolver. Each method that touches the view does nothing while
 * no view is attached, so calls made before attach or after detach are dropped rather than queued.
 * Seeking goes straight to the audio-session resolver.
 */
package tunein.nowplayinglite;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

public class NowPlayingPresenter extends MvpBasePresenter<NowPlayingView> {

    /**
     * Disables all six transport buttons and leaves their intents as they were.
     */
    public void resetButtons() {
        if (isViewAttached()) {
            final NowPlayingView view = getView();

            view.setPlayButtonEnabled(false);
            view.setPauseButtonEnabled(false);
            view.setStopButtonEnabled(false);
            view.setFastForwardButtonEnabled(false);
            view.setRewindButtonEnabled(false);
            view.setRecordButtonEnabled(false);
        }
    }

    /**
     * Takes the concrete resolver type because seekSeconds is not part of the seek-bar resolver
     * interface.
     */
    public void seek(AudioSessionSeekBarResolver resolver, int secs) {
        resolver.seekSeconds(secs);
    }

    public void tryResetSeekBar(NowPlayingSeekBarResolver resolver) {
        // Acts only when the resolver asks for a reset, as the audio-session resolver does for a
        // stopped, errored or absent session; otherwise the bar keeps its current values.
        if (!isViewAttached() || !resolver.getShouldReset()) return;
        final NowPlayingView view = getView();

        view.setSeekThumbVisible(false);

        view.setSeekBarMax(0);
        view.setSeekBarProgress(0);
        view.setBufferProgress(0);
        // These labels are fixed text here rather than formatted by the resolver.
        view.setProgressLabel("00:00");
        view.setRemainingLabel("00:00");
        // The remaining label stays visible so the zeroed time is shown.
        view.setIsRemainingLabelVisible(true);

        view.setBufferMax(0);
        view.setBufferMin(0);
    }

    public void updateButtonState(PlayerButtonStateResolver resolver,  boolean includeRecordButton) {
        if (!isViewAttached()) return;

        final NowPlayingView view = getView();

        // Button ids: 1 play, 2 stop, 4 pause, 8 fast forward, 16 rewind, 64 record; record state 3 is active
        view.setPlayButtonEnabled(resolver.isEnabled(1));
        view.setPauseButtonEnabled(resolver.isEnabled(4));
        view.setStopButtonEnabled(resolver.isEnabled(2));
        view.setFastForwardButtonEnabled(resolver.isEnabled(8));
        view.setRewindButtonEnabled(resolver.isEnabled(16));

        if (includeRecordButton) {
            view.setRecordButtonEnabled(resolver.isEnabled(64));
            // The record button is shown as active only when its state equals 3.
            view.setRecordButtonActiveState(resolver.getState(64) == 3);
        }

        view.setPlayButtonIntent(resolver.getButtonAction(1));
        view.setPauseButtonIntent(resolver.getButtonAction(4));
        view.setStopButtonIntent(resolver.getButtonAction(2));
        view.setFastForwardButtonIntent(resolver.getButtonAction(8));
        view.setRewindButtonIntent(resolver.getButtonAction(16));

        // Record intents are set only when recording is enabled; otherwise the view keeps whatever
        // record intents it had. The same action is given to both start and stop recording.
        if (includeRecordButton && resolver.isEnabled(64)) {
            view.setRecordButtonIntent(resolver.getButtonAction(64));
            view.setStopRecordButtonIntent(resolver.getButtonAction(64));
        }
    }

    public void updateMetadata(NowPlayingInfoResolver resolver) {
        if (!isViewAttached()) return;
        final NowPlayingView view = getView();
        view.setTitle(resolver.getTitle());
        view.setSubtitle(resolver.getDescription());
        view.setLogo(resolver.getImageUrl());
    }

    public void updateSeekBar(NowPlayingSeekBarResolver resolver) {
        if (!isViewAttached()) return;

        final NowPlayingView view = getView();
        // The thumb shows only for seekable streams, while the bar and labels are still filled for
        // the others.
        view.setSeekThumbVisible(resolver.canSeek());

        view.setSeekBarMax(resolver.getDurationSeconds());
        view.setSeekBarProgress(resolver.getProgressSeconds());
        view.setBufferProgress(resolver.getBufferedSeconds());
        view.setProgressLabel(resolver.getProgressLabel());
        view.setRemainingLabel(resolver.getRemainingLabel());
        // The remaining label shows only for finite streams.
        view.setIsRemainingLabelVisible(resolver.isFinite());

        view.setBufferMax(resolver.getMaxBufferedSeconds());
        view.setBufferMin(resolver.getMinBufferedSeconds());
    }

    public void updateSeekLabel(int secs, NowPlayingSeekBarResolver resolver) {
        if (!isViewAttached()) return;
        final NowPlayingView view = getView();
        // The resolver decides the text; the audio-session resolver returns an empty label for a
        // zero-length stream.
        view.setSeekLabel(resolver.getSeekLabel(secs));
    }
}
