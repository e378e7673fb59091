package tunein.nowplayinglite;

import android.content.Intent;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * View driven by NowPlayingPresenter. Each setter is called again on every update, so it must
 * accept values it has already shown. Seek bar and buffer values arrive in whole seconds. After a
 * reset, max, progress, buffer min and max are all 0 with the thumb hidden. Button intents may be
 * set even while the button is disabled, except record.
 */
public interface NowPlayingView extends MvpView {
    /**
     * Allows or disables the play button press.
     */
    void setPlayButtonEnabled(boolean enabled);

    /**
     * Allows or disables the pause button press.
     */
    void setPauseButtonEnabled(boolean enabled);

    /**
     * Allows or disables the stop button press.
     */
    void setStopButtonEnabled(boolean enabled);

    /**
     * Allows or disables the fast forward button press.
     */
    void setFastForwardButtonEnabled(boolean enabled);

    /**
     * Allows or disables the rewind button press.
     */
    void setRewindButtonEnabled(boolean enabled);

    /**
     * Allows or disables the record button press.
     */
    void setRecordButtonEnabled(boolean enabled);


    /**
     * Sets whether the record button is shown as active.
     */
    void setRecordButtonActiveState(boolean active);

    /**
     * Sets the play button to a new {@link Intent}.
     */
    void setPlayButtonIntent(Intent intent);

    /**
     * Sets the pause button to a new {@link Intent}.
     */
    void setPauseButtonIntent(Intent intent);

    /**
     * Sets the stop button to a new {@link Intent}.
     */
    void setStopButtonIntent(Intent intent);

    /**
     * Sets the forward button to a new {@link Intent}.
     */
    void setFastForwardButtonIntent(Intent intent);

    /**
     * Sets the rewind button to a new {@link Intent}.
     */
    void setRewindButtonIntent(Intent intent);

    /**
     * Sets the record button's click Intent.
     */
    void setRecordButtonIntent(Intent intent);

    /**
     * Sets the stop record button's click Intent.
     */
    void setStopRecordButtonIntent(Intent intent);

    /**
     * Sets the Max time on the seek bar.
     */
    void setSeekBarMax(int max);

    /**
     * Sets the seek bar's progress.
     */
    void setSeekBarProgress(int progress);

    /**
     * Sets played label.
     */
    void setProgressLabel(String label);

    /**
     * Sets remaining label.
     */
    void setRemainingLabel(String label);

    /**
     * Sets if whether or not you can see the remaining label.
     */
    void setIsRemainingLabelVisible(boolean visible);

    /**
     * Sets the buffer bar.
     */
    void setBufferProgress(int progress);

    /**
     * Sets the minimum amount of the buffer bar.
     */
    void setBufferMin(int min);

    /**
     * Sets the maximum amount of the buffer bar.
     */
    void setBufferMax(int max);

    /**
     * Sets the seek bar label.
     */
    void setSeekLabel(String seekLabel);

    /**
     * Shows seek bar thumb.
     */
    void setSeekThumbVisible(boolean visible);

    /**
     * Set from the info resolver's title.
     */
    void setTitle(String title);

    /**
     * Set from the info resolver's description, not a separate subtitle field.
     */
    void setSubtitle(String description);

    /**
     * Loads the logo from the given url.
     */
    void setLogo(String imageUrl);
}
