/*
 * Forwards the touch-tracking hooks of AbsSeekBar to one optional listener, so callers can watch a
 * drag start, move, end or cancel without subclassing. Each hook does nothing when no listener is
 * set.
 */
package tunein.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBar extends AbsSeekBar {

    protected OnSeekBarChangeListener mOnSeekBarChangeListener;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCancelTrackingTouch() {
        if (this.mOnSeekBarChangeListener != null) {
            this.mOnSeekBarChangeListener.onCancelTrackingTouch(this);
        }
    }

    /**
     * The listener's return value goes back to the caller; with no listener, expendPos is returned
     * unchanged.
     */
    @Override
    protected long onContinueTrackingTouch(long max, long maxSecondary, long progress, long colapsePos, long expendPos) {
        if (this.mOnSeekBarChangeListener != null) {
            return this.mOnSeekBarChangeListener.onContinueTrackingTouch(this, max, maxSecondary, progress, colapsePos, expendPos);
        }
        return expendPos;
    }

    @Override
    protected void onStartTrackingTouch() {
        if (this.mOnSeekBarChangeListener != null) {
            this.mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    protected void onStopTrackingTouch(long max, long maxSecondary, long progress, long colapsePos, long expendPos) {
        if (this.mOnSeekBarChangeListener != null) {
            this.mOnSeekBarChangeListener.onStopTrackingTouch(this, max, maxSecondary, progress, colapsePos, expendPos);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
        this.mOnSeekBarChangeListener = onChangeListener;
    }

    /**
     * Each call receives the seek bar itself, so one listener can serve several bars.
     */
    public interface OnSeekBarChangeListener {
        void onCancelTrackingTouch(SeekBar seekBar);

        long onContinueTrackingTouch(SeekBar seekBar, long max, long maxSecondary, long progress, long colapsePos, long expendPos);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar, long max, long maxSecondary, long progress, long colapsePos, long expendPos);
    }
}
