package tunein.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class AbsSeekBar extends ProgressBar
{
    	/*** The secondary progress drawable to draw.*/
	protected Drawable mSecondaryProgressDrawable;
	/*** The left padding of the secondary progress drawable, as specified in
	 * the nine patch file.*/
	protected int mSecondaryPaddingLeft = 0;
	/*** The right padding of the secondary progress drawable, as specified in
	 * the nine patch file.*/
	protected int mSecondaryPaddingRight = 0;
	/*** Whether to allow the user to seek within the range.*/
	protected boolean mIsUserSeekable = false;
	/*** Whether to allow the user to seek with key events.*/
	protected boolean mIsKeySeekable = false;
	/*** The current unit to use when keying.*/
	protected long mKeyProgressIncrement = 0;
	/*** The current drag event to take action on during a touch event.*/
	protected MotionEvent mLastDragEvent;
	
	/*** The progress value of the thumb while it is being dragged.*/
	protected long mDragProgress = 0;
	/*** Whether the user is currently dragging the thumb.*/
	protected boolean mDragging = false;
	
	/*** The drawable to use for the thumb element.*/
	protected Drawable mThumbDrawable;
	/*** The drawable to use for the shadow element of the thumb.*/
	protected Drawable mThumbShadowDrawable;
	
	/*** Constructor.*/
	public AbsSeekBar(Context context)
	{
		this(context, null);
	}
	
	/*** Constructor.*/
	public AbsSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mIsUserSeekable = false;
		mIsKeySeekable = false;
		mKeyProgressIncrement = 0;
		mDragProgress = 0;
		mDragging = false;
		mLastDragEvent = null;
		setUserSeekable(false);
	}
	
	/*** Asks the parent not to intercept touch events during a drag.*/
	protected void attemptClaimDrag()
	{
		if(getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/*** Recheck if user can seek current item.*/
	protected void checkSeekableState()
	{
		synchronized(this)
		{
			final boolean canFocus = isFocusable();
			// Focusable only with user seeking on, a non-empty primary range, and a secondary
			// range that is either distinct or collapsed at 0.
			final boolean seekableNewState = mIsUserSeekable && (mMin < mMax) && (mMinSecondary != mMaxSecondary || mMinSecondary == 0);
			
			if(canFocus != seekableNewState)
			{
				if(isGuiThread())
				{
					setFocusable(seekableNewState);
				}
				post(new Runnable(){
					@Override
					public void run()
					{
						setFocusable(seekableNewState);
					}
				});
			}
		}
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (mThumbDrawable != null && mThumbDrawable.isStateful())
		{
			final int[] state = getDrawableState();
			mThumbDrawable.setState(state);
		}
		if (mThumbShadowDrawable != null && mThumbShadowDrawable.isStateful())
		{
			final int[] state = getDrawableState();
			mThumbShadowDrawable.setState(state);
		}
	}
	
	/*** Retrieves the current increment used during key events.*/
	public long getKeyProgressIncrement()
	{
		return mKeyProgressIncrement;
	}
	
	/*** Retrieves the upper bound of the secondary range.*/
	public long getSecondaryMax()
	{
		synchronized(this)
		{
			return mMaxSecondary;
		}
	}
	
	/*** Retrieves the lower bound of the secondary range.*/
	public long getSecondaryMin()
	{
		synchronized(this)
		{
			return mMinSecondary;
		}
	}
	
	/*** Retrieves the currently used secondary progress drawable.*/
	public Drawable getSecondaryProgressDrawable()
	{
		return mSecondaryProgressDrawable;
	}
	
	/*** Retrieves the size of the secondary range.*/
	public long getSecondaryRange()
	{
		synchronized(this)
		{
			return mMaxSecondary - mMinSecondary;
		}
	}
	
	/*** Retrieves the currently used thumb drawable element.*/
	public Drawable getThumbDrawable()
	{
		return mThumbDrawable;
	}
	
	/*** Retrieves the currently used thumb shadow drawable element.*/
	public Drawable getThumbShadowDrawable()
	{
		return mThumbShadowDrawable;
	}
	
	/*** Retrieves whether the seekbar is configured for key seeking.*/
	public boolean isKeySeekable()
	{
		synchronized(this)
		{
			return mIsKeySeekable;
		}
	}
	
	/*** Retrieves whether the thumb is being dragged by the user.*/
	public boolean isUserDragging()
	{
		return mDragging;
	}
	
	/*** Retrieves whether the user is currently allowed to seek.*/
	public boolean isUserSeekable()
	{
		synchronized(this)
		{
			return mIsUserSeekable;
		}
	}
	
	@Override
	protected void onAfterBackgroundDraw(Canvas canvas)
	{
		if(mMax > mMin && mSecondaryProgressDrawable != null && mMinSecondary < mMaxSecondary)
		{
			final Drawable drawable = mSecondaryProgressDrawable;
			canvas.save();
			// Shifting left by the nine-patch left padding lines the drawable's content area up
			// with the start computed in updateSecondaryProgressBounds.
			canvas.translate(getPaddingLeft()+mBackgroundPaddingLeft - mSecondaryPaddingLeft,getPaddingTop());
			drawable.draw(canvas);
			canvas.restore();
		}
	}
	
	/*** Overriding classes will be informed through this when a touch
	 * interaction is canceled.*/
	protected void onCancelTrackingTouch()
	{
	}
	
	/*** Overriding classes will be informed through this for each update to
	 * progress during a touch event.*/
	protected long onContinueTrackingTouch(long min, long max, long secondaryMin, long secondaryMax, long progress)
	{
		return progress;
	}
	
	/*** (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The drawables are kept, so a reattached bar draws its thumb and secondary range again.
		mLastDragEvent = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		synchronized(this)
		{
			super.onDraw(canvas);
			// The thumb is drawn for an unset 0..0 range, or for a non-empty range while user or
			// key seeking is on.
			if(!((mMin == mMax && mMin == 0) || (mMin < mMax && (mIsUserSeekable||mIsKeySeekable))) || mThumbDrawable == null)
			{
				return;
			}
			canvas.save();
			canvas.translate(getPaddingLeft()+mBackgroundPaddingLeft,getPaddingTop());
			if(mThumbShadowDrawable != null)
			{
				mThumbShadowDrawable.draw(canvas);
			}
			mThumbDrawable.draw(canvas);
			canvas.restore();
		}
	}
	
	/*** Overriding classes will be informed through this when the slider is
	 * changed through key events.*/
	protected void onKeyChange()
	{
	}
	
	/*** (non-Javadoc)
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(mIsKeySeekable)
		{
			final long progress = getProgress();
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Left is refused at mMin or, with a secondary range set, at its lower end; a
					// step that overshoots is clamped by setProgress.
					if(!(progress <= mMin || (mMinSecondary < mMaxSecondary && progress <= mMinSecondary)))
					{
						setProgress(progress - mKeyProgressIncrement);
						onKeyChange();
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Right mirrors left against mMax and the secondary upper end. With an
					// increment of 0 the key is still consumed without moving.
					if(!(progress >= mMax || (mMinSecondary < mMaxSecondary && progress >= mMaxSecondary)))
					{
						setProgress(progress + mKeyProgressIncrement);
						onKeyChange();
						return true;
					}
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*** (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		synchronized(this)
		{
			final Drawable backgroundDrawable = getBackgroundDrawable();
			
			int thumbHeight = mThumbDrawable == null ? 0 : mThumbDrawable.getIntrinsicHeight();
			int maxHeight = 0;
			int minWidth = 0;
			if(backgroundDrawable != null)
			{
				minWidth = backgroundDrawable.getIntrinsicWidth();
				// Height fits the taller of thumb and background; without a background both
				// measure as padding only.
				maxHeight = Math.max(thumbHeight, backgroundDrawable.getIntrinsicHeight());
			}
			
			final int dw = minWidth + getPaddingLeft() + getPaddingRight();
			final int dh = maxHeight + getPaddingTop() + getPaddingBottom();
			
			setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Both drawables position from the view size, so they must be recomputed on every resize.
		updateSecondaryProgressBounds();
		updateThumbBounds();
	}
	
	/*** Overriding classes will be informed through this when a touch
	 * interaction begins.*/
	protected void onStartTrackingTouch()
	{
	}
	
	/*** Overriding classes will be informed through this when a touch
	 * interaction is completed.*/
	protected void onStopTrackingTouch(long min, long max, long secondaryMin, long secondaryMax, long progress)
	{
	}
	
	/*** (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!mIsUserSeekable || !isEnabled())
			return false;
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// initiate the process
				// catch the pressed state
				setPressed(true);
				
				// Seeds the drag value so a touch that maps to the current position reports
				// mProgress unchanged.
				mDragProgress = mProgress;
				mDragging = true;
				mLastDragEvent = event;
				onStartTrackingTouch();
				trackTouchEvent(event,false);
				
				break;
			
			case MotionEvent.ACTION_MOVE:
				trackTouchEvent(event,false);
				// Keeps a scrolling parent from taking over the gesture once the finger moves.
				attemptClaimDrag();
				mLastDragEvent = event;
				break;
			
			// The drag flag is cleared before tracking, so trackTouchEvent takes its non-drag
			// branch and the thumb settles back on mProgress; the dragged value reaches the
			// subclass only through onStopTrackingTouch as mDragProgress.
			case MotionEvent.ACTION_UP:
				mDragging = false;
				mLastDragEvent = null;
				trackTouchEvent(event,false);
				onStopTrackingTouch(mMin,mMax,mMinSecondary,mMaxSecondary,mDragProgress);
				
				setPressed(false);
				
				break;
			case MotionEvent.ACTION_CANCEL:
			{
				mDragging = false;
				mLastDragEvent = null;
				trackTouchEvent(event,false);
				onCancelTrackingTouch();
				setPressed(false);
				break;
			}
		}
		return true;
	}
	
	/*** Update all parameter values for this progress item.*/
	public void setAllParameters(long min, long max, long secondaryMin, long secondaryMax, long progress)
	{
		synchronized(this)
		{
			boolean changed = false;
			boolean updateThumb = false;
			
			// Swapped bounds are accepted and reordered rather than rejected.
			if(min > max)
			{
				long c = min;
				min = max;
				max = c;
			}
			
			if(max != mMax || min != mMin)
			{
				mMin = min;
				mMax = max;
				changed = true;
				updateSecondaryProgressBounds();
				
				// The thumb is left alone during a drag so an outside range change does not pull
				// it from under the finger.
				if(!mDragging)
				{
					updateThumb = true;
				}
			}
			
			long minSecondary = secondaryMin;
			long maxSecondary = secondaryMax;
			// A collapsed secondary range such as 0,0 is stored unclamped and means no secondary
			// range: verifyProgress, key seeking and the secondary draw all require min < max.
			if(secondaryMin != secondaryMax)
			{
				minSecondary = super.verifyProgress(secondaryMin);
				maxSecondary = super.verifyProgress(secondaryMax);
			}
			if(minSecondary != mMinSecondary || maxSecondary != mMaxSecondary)
			{
				changed = true;
				
				mMinSecondary = minSecondary;
				mMaxSecondary =  maxSecondary;
				
				updateSecondaryProgressBounds();
			}
			
			// Progress is clamped after the secondary range is stored, because verifyProgress here
			// also clamps into the new secondary range.
			progress = verifyProgress(progress);
			if(progress != mProgress)
			{
				mProgress = progress;
				if(!mDragging)
				{
					updateThumb = true;
				}
				else
				{
					// While dragging, a new progress does not move the thumb; repositionOnly
					// recomputes bounds from mDragProgress and never reads the event, so a null
					// mLastDragEvent is tolerated.
					changed |= trackTouchEvent(mLastDragEvent,true);
				}
			}
			
			if(updateThumb)
			{
				changed = true;
				updateProgressBounds();
				updateThumbBounds();
			}
			
			if(changed)
			{
				checkSeekableState();
				smartInvalidate();
			}
		}
	}
	
	/*** Updates the increment used for key based window movement.*/
	public void setKeyProgressIncrement(long increment)
	{
		// Only the magnitude is kept; the key alone decides the direction.
		if(increment < 0) increment = -increment;
		mKeyProgressIncrement = increment;
	}
	
	/*** Updates whether the selected view is to be used for key seeking.*/
	public void setKeySeekable(boolean seekable)
	{
		synchronized(this)
		{
			mIsKeySeekable = seekable;
		}
	}
	
	/*** Updates the current progress.*/
	@Override
	public void setProgress(long progress)
	{
		synchronized(this)
		{
			setAllParameters(mMin,mMax,mMinSecondary,mMaxSecondary,progress);
		}
	}
	
	/*** Updates the currently chosen primary range.*/
	@Override
	public void setRange(long min, long max)
	{
		synchronized(this)
		{
			setAllParameters(min,max,mMinSecondary,mMaxSecondary,mProgress);
		}
	}
	
	/*** Sets the seek bar's secondary progress display, typically in some way
	 * that is easy to differentiate against the primary progress display.*/
	public void setSecondaryProgressDrawable(Drawable d)
	{
		if(d != null)
		{
			d.setCallback(this);
		}
		mSecondaryProgressDrawable = d;
		updateSecondaryPaddings();
		updateSecondaryProgressBounds();
		
		smartInvalidate();
	}
	
	/*** Updates the currently chosen range for the secondary progress display.*/
	public void setSecondaryRange(long min, long max)
	{
		synchronized(this)
		{
			setAllParameters(mMin,mMax,min,max,mProgress);
		}
	}
	
	/*** Sets the seek bar's thumb drawable to use.*/
	public void setThumbDrawable(Drawable thumb, Drawable shadow)
	{
		if (thumb != null)
		{
			thumb.setCallback(this);
		}
		if (shadow != null)
		{
			shadow.setCallback(this);
		}
		mThumbDrawable = thumb;
		mThumbShadowDrawable = shadow;
		updateThumbBounds();
		smartInvalidate();
	}
	
	/*** Updates whether seeking is externally allowed.*/
	public void setUserSeekable(boolean seekable)
	{
		synchronized(this)
		{
			if(mIsUserSeekable != seekable)
			{
				mIsUserSeekable = seekable;
				checkSeekableState();
			}
		}
	}
	
	/*** Reacts to a finger event on the view and attempts upate the thumb
	 * position appropriately.*/
	protected boolean trackTouchEvent(MotionEvent event, boolean repositionOnly)
	{
		synchronized(this)
		{
			// True only for a real drag event; a reposition request or an event outside a drag
			// skips the progress math and just rebuilds bounds from stored values.
			boolean eventsUpdated = !repositionOnly & mDragging;
	
			if(eventsUpdated)
			{
				final int width = getWidth();
				final int availableWidth = width - getPaddingLeft() - getPaddingRight() - mBackgroundPaddingLeft - mBackgroundPaddingRight;
				final int x = (int)event.getX();
				float scale;
				if(x < getPaddingLeft()+mBackgroundPaddingLeft)
				{
					scale = 0;
				}
				else if(x > width - getPaddingRight() - mBackgroundPaddingRight)
				{
					scale = 1;
				}
				else
				{
					// Example: width 200, paddings 10 and 10, no background padding, gives
					// availableWidth 180; x = 100 gives scale 90/180 = 0.5, so range 0..1000
					// yields 500.
					scale = (float)(x - getPaddingLeft() - mBackgroundPaddingLeft) / (float)availableWidth;
				}
				final long newProgress = verifyProgress((long)(scale * getRange() + mMin));
				if(newProgress != mDragProgress)
				{
					// The subclass's return value becomes the drag value, so an override can snap
					// or reject the position.
					mDragProgress = onContinueTrackingTouch(mMin,mMax,mMinSecondary,mMaxSecondary,newProgress);
					eventsUpdated = true;
				}
				else
				{
					// nothing moved, so no repositioning is needed
					return false;
				}
			}
			else
			{
				eventsUpdated = true;
			}
			
			updateProgressBounds();
			updateThumbBounds();
			if(!repositionOnly)
				smartInvalidate();
			return eventsUpdated;
		}
	}
	
	/*** Updates the current padding variables.*/
	protected void updateSecondaryPaddings()
	{
		int left = 0;
		int right = 0;
		// Only nine-patch drawables supply paddings; any other drawable resets both to 0.
		if(mSecondaryProgressDrawable != null && (mSecondaryProgressDrawable instanceof NinePatchDrawable))
		{
			final NinePatchDrawable npdrawable = (NinePatchDrawable)mSecondaryProgressDrawable;
			final Rect padding = new Rect();
			
			if(npdrawable.getPadding(padding))
			{
				left = padding.left;
				right = padding.right;
			}
		}
		mSecondaryPaddingLeft = left;
		mSecondaryPaddingRight = right;
	}
	
	/*** Updates the secondary progress drawable's position.*/
	protected void updateSecondaryProgressBounds()
	{
		if(mSecondaryProgressDrawable != null)
		{
			int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft() - mBackgroundPaddingLeft - mBackgroundPaddingRight;
			// A view narrower than its paddings gets zero width rather than negative bounds.
			availableWidth = availableWidth < 0 ? 0 : availableWidth;
			final int availableHeight = getHeight() - getPaddingBottom() - getPaddingTop();
			final long r = getRange();
			// An empty range places the secondary drawable at 0 instead of dividing by zero.
			final float spos = r > 0 ? (float)(mMinSecondary - mMin) / r : 0.0f;
			final float epos = r > 0 ? (float)(mMaxSecondary - mMin) / r : 0.0f;
			
			final Drawable dw = mSecondaryProgressDrawable;
			// Example: availableWidth 180, range 0..1000, secondary 250..750 gives left 45 and
			// right 135, widened by both nine-patch paddings.
			dw.setBounds((int)(spos * availableWidth),0,((int)(epos * availableWidth)) + mSecondaryPaddingLeft + mSecondaryPaddingRight,availableHeight);
		}
	}
	
	/*** Updates the thumb's current position.*/
	protected void updateThumbBounds()
	{
		if(mThumbDrawable != null)
		{
			final int thumbWidth = mThumbDrawable.getIntrinsicWidth();
			final int thumbHeight = mThumbDrawable.getIntrinsicHeight();
			final int width = getWidth();
			final int availableWidth = width - getPaddingRight() - getPaddingLeft() - mBackgroundPaddingLeft - mBackgroundPaddingRight;
			final int height = getHeight();
			final int availableHeight = height - getPaddingTop() - getPaddingBottom();
			
			int thumbNewPos = availableWidth < 0 ? 0 : availableWidth;
			
			final long r = getRange();
			// While dragging the thumb follows mDragProgress, otherwise mProgress.
			float scale = r > 0 ? (float)(mDragging ? (mDragProgress - mMin) : (mProgress - mMin)) / (float)r : 0;
			thumbNewPos = (int)(scale * thumbNewPos);
			int thumbNewTop = (availableHeight - thumbHeight)/2;
			
			final Drawable dw = mThumbDrawable;
			// Centres the thumb on its position: a 20 px thumb at 90 spans 80 to 100, so at the
			// ends half of it sits in the padding.
			int thumbNewLeft = (thumbNewPos-(thumbWidth/2));
			int thumbNewBottom = thumbNewTop+thumbHeight;
			int thumbNewRight = thumbNewLeft+thumbWidth;
			
			dw.setBounds(thumbNewLeft,thumbNewTop,thumbNewRight,thumbNewBottom);
			
			if(mThumbShadowDrawable != null)
			{
				// center the shadow around the thumb
				int thumbShadowWidth = mThumbShadowDrawable.getIntrinsicWidth();
				int thumbShadowHeight = mThumbShadowDrawable.getIntrinsicHeight();
				// A 30 px shadow around a 20 px thumb gives an offset of 5, so it extends 5 px on
				// each side.
				int shadowOffsetX = (thumbShadowWidth - thumbWidth) / 2;
				int shadowOffsetY = (thumbShadowHeight - thumbHeight) / 2;
				mThumbShadowDrawable.setBounds(thumbNewLeft-shadowOffsetX,thumbNewTop-shadowOffsetY,thumbNewLeft-shadowOffsetX+thumbShadowWidth, thumbNewTop-shadowOffsetY+thumbShadowHeight);
			}
		}
	}
	
	@Override
	protected boolean verifyDrawable(Drawable dr)
	{
		// Accepting these drawables lets their invalidateSelf calls, routed through
		// setCallback(this), redraw this view.
		if(dr == mSecondaryProgressDrawable || dr == mThumbDrawable || dr == mThumbShadowDrawable)
		{
			return true;
		}
		return super.verifyDrawable(dr);
	}
	
	/*** Clamps the progress to the secondary range, if one is set.*/
	@Override
	protected long verifyProgress(long progress)
	{
		progress = super.verifyProgress(progress);
		if(mMinSecondary < mMaxSecondary)
		{
			if(progress < mMinSecondary)
			{
				return mMinSecondary;
			}
			else if(progress > mMaxSecondary)
			{
				return mMaxSecondary;
			}
		}
		return progress;
	}
}
