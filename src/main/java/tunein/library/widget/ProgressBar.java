/*
 * Draws a horizontal bar from two drawables: a background stretched over the content area, and a
 * progress drawable whose right edge follows the current value within a long min-to-max range. The
 * setters all pass through setAllParameters, which orders the range, clamps progress, recomputes
 * the progress bounds and redraws. onSizeChanged and the drawable setters recompute the bounds the
 * same way. Range and progress are read and written under the view's own monitor, which onDraw and
 * onMeasure also hold, and smartInvalidate posts the redraw when a change comes from another
 * thread. Only progress survives an instance-state save and restore.
 */
package tunein.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {

    private boolean mInDrawing;
    protected long mMax;
    protected long mMaxSecondary;
    protected long mMin;
    /**
     * Value that sets the progress drawable's left edge: updateProgressBounds maps it across the
     * width just as it maps progress for the right edge.
     */
    protected long mMinSecondary;
    protected long mProgress;
    /**
     * Id of the thread that ran the constructor; isGuiThread compares against it to choose between
     * invalidate and postInvalidate.
     */
    protected long mUiThreadId;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMinSecondary = 0L;
        this.mMaxSecondary = 0L;
        this.mUiThreadId = Thread.currentThread().getId();
        initProgressBar();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pushes the view's current state (pressed, enabled and so on) into the stateful drawables
        // so their images switch with it.
        int[] drawableState = getDrawableState();
        if ((this.mBackgroundDrawable != null) && (this.mBackgroundDrawable.isStateful())) {
            this.mBackgroundDrawable.setState(drawableState);
        }
        if ((this.mProgressDrawable != null) && (this.mProgressDrawable.isStateful())) {
            this.mProgressDrawable.setState(drawableState);
        }
    }

    protected Drawable mBackgroundDrawable;
    /**
     * Left and right insets of a nine-patch background, used to place the progress drawable inside
     * the background's frame; zero for any other drawable.
     */
    protected int mBackgroundPaddingLeft;
    protected int mBackgroundPaddingRight;

    public Drawable getBackgroundDrawable() {
        return mBackgroundDrawable;
    }

    public long getMax() {
        synchronized (this) {
            return this.mMax;
        }
    }

    public long getMin() {
        synchronized (this) {
            return this.mMin;
        }
    }

    public long getProgress() {
        synchronized (this) {
            return this.mProgress;
        }
    }

    protected Drawable mProgressDrawable;
    /**
     * Insets of a nine-patch progress drawable; they widen its bounds and shift its draw offset so
     * its own frame sits outside the filled span.
     */
    protected int mProgressPaddingLeft;
    protected int mProgressPaddingRight;

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    /**
     * Returns zero when min equals max, so onDraw skips the progress drawable and
     * updateProgressBounds uses a fill fraction of zero.
     */
    public long getRange() {
        synchronized (this) {
            return (this.mMax - this.mMin);
        }
    }

    /**
     * Resets range, progress and insets to zero; with min equal to max, none of the progress
     * drawable is drawn until a range is set.
     */
    protected void initProgressBar() {
        this.mMin = 0L;
        this.mMax = 0L;
        this.mProgress = 0L;
        this.mBackgroundPaddingLeft = 0;
        this.mBackgroundPaddingRight = 0;
        this.mProgressPaddingLeft = 0;
        this.mProgressPaddingRight = 0;
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (!this.mInDrawing) {
            if (verifyDrawable(dr)) {
                // Drawable bounds are relative to the content origin used in onDraw, so they are
                // shifted by the scroll offset and the top-left padding to give the
                // view-coordinate rectangle to redraw.
                Rect dirty = dr.getBounds();
                int scrollX = getScrollX() + getPaddingLeft();
                int scrollY = getScrollY() + getPaddingTop();
                invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
            } else {
                // Drawables this view does not own fall back to View's default handling.
                super.invalidateDrawable(dr);
            }
        }
    }

    protected boolean isGuiThread() {
        if (this.mUiThreadId == Thread.currentThread().getId()) {
            return true;
        }
        return false;
    }

    /**
     * Hook called from onDraw between the background and the progress drawable while the lock is
     * held; it is empty here so subclasses can draw in between.
     */
    protected void onAfterBackgroundDraw(Canvas canvas) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both drawables are kept on detach, so a reattached view draws them again.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Holding the lock keeps min, max and progress consistent with the bounds computed from
        // them while drawing.
        synchronized (this) {
            super.onDraw(canvas);
            Drawable bgDrawable = this.mBackgroundDrawable;
            if (bgDrawable != null) {
                canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                bgDrawable.draw(canvas);
                canvas.restore();
            }
            onAfterBackgroundDraw(canvas);
            // An empty or unset range has no fill to show.
            if (this.mMax > this.mMin) {
                Drawable d = this.mProgressDrawable;
                if (d != null) {
                    canvas.save();
                    // Shifts right by the background's left inset and back by the progress
                    // drawable's own left inset, so the fill's content starts where the
                    // background's content starts; for example, padding 4, background inset 6 and
                    // progress inset 2 give an x offset of 8.
                    canvas.translate(getPaddingLeft() + this.mBackgroundPaddingLeft - this.mProgressPaddingLeft, getPaddingTop());
                    d.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * The desired size is the background's intrinsic size plus the view padding, fitted to the
     * parent's constraint by resolveSize; with no background only the padding is requested.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this) {
            Drawable bg = this.mBackgroundDrawable;
            int width = 0;
            int height = 0;
            if (bg != null) {
                width = bg.getIntrinsicWidth();
                height = bg.getIntrinsicHeight();
            }
            int i = getPaddingLeft();
            int dw = width + (i + getPaddingRight());
            i = getPaddingTop();
            int dh = height + (i + getPaddingBottom());
            setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
        }
    }

    /**
     * Empty hook for subclasses, given a progress value and whether the user caused the change.
     */
    protected void onProgressRefresh(long progress, boolean fromUser) {

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects state produced by onSaveInstanceState here; since min and max are not
        // saved, setProgress clamps the restored value to whatever range the view has at that
        // moment.
        ProgressBar.SavedState ss = (ProgressBar.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        ProgressBar.SavedState ss = new ProgressBar.SavedState(super.onSaveInstanceState());
        ss.progress = this.mProgress;
        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int right = getPaddingRight();
        int left = getPaddingLeft();
        int bottom = getPaddingBottom();
        int top = getPaddingTop();
        if (this.mBackgroundDrawable != null) {
            // The background fills the content box: a 300-wide view with 10 padding on each side
            // gets bounds 0 to 280, drawn at the padding offset in onDraw.
            this.mBackgroundDrawable.setBounds(0, 0, w - (right + left), h - (bottom + top));
        }
        // The progress width depends on the view size, so its bounds are recomputed too.
        updateProgressBounds();
    }

    /**
     * Single path for range and progress updates. A reversed pair is swapped, so (10, 0, 15)
     * becomes min 0 and max 10. The new range is stored before verifyProgress runs, so progress is
     * clamped to it and becomes 10. Bounds are recomputed and a redraw requested only when
     * something changed.
     */
    public void setAllParameters(long min, long max, long progress) {
        synchronized (this) {
            boolean invalidate = false;
            boolean needUpdateProressBound = false;
            if (min > max) {
                long tmp = min;
                min = max;
                max = tmp;
            }
            if ((max != this.mMax) || (min != this.mMin)) {
                invalidate = true;
                this.mMin = min;
                this.mMax = max;
                needUpdateProressBound = true;
            }
            progress = verifyProgress(progress);
            if (progress != this.mProgress) {
                this.mProgress = progress;
                needUpdateProressBound = true;
            }
            if (needUpdateProressBound) {
                invalidate = true;
                updateProgressBounds();
            }
            if (invalidate) {
                smartInvalidate();
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (d != null) {
            // The callback lets the drawable's own invalidations reach invalidateDrawable.
            d.setCallback(this);
        }
        this.mBackgroundDrawable = d;
        updateBackgroundPaddings();
        // Reruns the size handler with the current size so the new background gets bounds and the
        // progress width picks up its insets.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        smartInvalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        smartInvalidate();
    }

    public void setProgress(long progress) {
        synchronized (this) {
            // Keeps the range and goes through the shared path, which clamps progress; re-entering
            // the monitor is allowed because Java locks are reentrant.
            setAllParameters(this.mMin, this.mMax, progress);
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(this);
        }
        this.mProgressDrawable = d;
        updateProgressPaddings();
        updateProgressBounds();
        smartInvalidate();
    }

    public void setRange(long min, long max) {
        synchronized (this) {
            // Keeps the current progress, which the shared path then clamps to the new range.
            setAllParameters(min, max, this.mProgress);
        }
    }

    /**
     * invalidate may only be called on the UI thread, so calls from other threads post the redraw
     * instead.
     */
    protected void smartInvalidate() {
        if (isGuiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    protected void updateBackgroundPaddings() {
        int left = 0;
        int right = 0;
        Drawable bg = this.mBackgroundDrawable;
        if (bg != null) {
            // Only nine-patch padding is read; any other drawable leaves both insets at zero.
            if ((bg instanceof NinePatchDrawable)) {
                Rect padding = new Rect();
                if (((NinePatchDrawable) bg).getPadding(padding)) {
                    left = padding.left;
                    right = padding.right;
                }
            }
        }
        this.mBackgroundPaddingLeft = left;
        this.mBackgroundPaddingRight = right;
        // A new background can change the measured size and the drawing offsets, so both a layout
        // pass and a redraw are requested.
        requestLayout();
        postInvalidate();
    }

    /**
     * Maps values to pixels across the width left after view padding and background insets,
     * floored at zero. With width 200, min 0, max 100, progress 25 and a secondary minimum of 0,
     * left is 0 and the right edge is progressPaddingLeft + 50 + progressPaddingRight; the height
     * is the view height minus vertical padding.
     */
    protected void updateProgressBounds() {
        Drawable d = this.mProgressDrawable;
        if (d != null) {
            int width = getWidth() - getPaddingRight() - getPaddingLeft() - this.mBackgroundPaddingLeft - this.mBackgroundPaddingRight;
            if (width < 0) {
                width = 0;
            }
            int i = getHeight();
            int padding = getPaddingBottom() + getPaddingTop();
            float f = 0.0F;
            int left = 0;
            long range = getRange();
            if (range > 0L) {
                f = ((float) (this.mMinSecondary - this.mMin) / (float) range);
            }
            left = (int) (width * f);
            f = 0.0F;
            if (range > 0L) {
                f = ((float) (this.mProgress - this.mMin) / (float) range);
            }
            d.setBounds(left, 0, this.mProgressPaddingLeft + ((int) (width * f)) + this.mProgressPaddingRight, i - padding);
        }
    }

    protected void updateProgressPaddings() {
        int left = 0;
        int right = 0;
        Drawable pd = this.mProgressDrawable;
        if (pd != null) {
            if ((pd instanceof NinePatchDrawable)) {
                Rect padding = new Rect();
                if (((NinePatchDrawable) pd).getPadding(padding)) {
                    left = padding.left;
                    right = padding.right;
                }
            }
        }
        this.mProgressPaddingLeft = left;
        this.mProgressPaddingRight = right;
    }

    /**
     * Claims both drawables as this view's own, so invalidateDrawable and View's drawable checks
     * accept them.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        if ((who == this.mBackgroundDrawable) || (who == this.mProgressDrawable) || (super.verifyDrawable(who))) {
            return true;
        }
        return false;
    }

    /**
     * Clamps into [min, max]: with a range of 0 to 100, 150 gives 100 and -5 gives 0. It relies on
     * min not exceeding max, which setAllParameters ensures.
     */
    protected long verifyProgress(long progress) {
        if (this.mMin > progress) {
            return this.mMin;
        }
        if (this.mMax < progress) {
            return this.mMax;
        }
        return progress;
    }

    /**
     * The saved state of a ProgressBar: its progress.
     */
    static class SavedState extends BaseSavedState {
        long progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the super state first, then progress.
         */
        private SavedState(Parcel in) {
            super(in);
            progress = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(progress);
        }

        /**
         * The Parcelable mechanism looks up this CREATOR field to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
