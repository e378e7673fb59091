/*
 * FrameLayout that shows one child at a time and records its index in mLastVisible, with -1
 * meaning none. showView switches at once, and showViewAnimate swaps with a rotation-out then
 * rotation-in pair. Both check the index against getChildCount and hide the outgoing view by
 * position. Only indices 0 and 1 have VIEW_MAP entries, and the incoming view is found by the
 * mapped id rather than by position.
 */
package utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tunein.library.R;

/**
 * Switches between child views using a rotation transform.
 */
public class ViewRotator extends FrameLayout {
    /**
     * Duration of each half of the swap; the incoming rotation starts after the outgoing one, so a
     * full switch takes 500 ms.
     */
    private static final long CHILD_ANIM_DURATION = 250L;
    /**
     * Maps a child index to the layout id looked up with findViewById.
     */
    private static final Map<Integer, Integer> VIEW_MAP;

    static {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.id.player_logo_layout_small);
        map.put(1, R.id.player_logo_layout_large);
        VIEW_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Starts at -1, so the first switch has no view to hide.
     */
    private int mLastVisible = -1;

    public ViewRotator(Context context) {
        this(context, null);
    }

    public ViewRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears any animation attached by showViewAnimate before setting the view to GONE.
     */
    private void hideView(View v) {
        if (v != null) {
            v.clearAnimation();
            v.setAnimation(null);
            v.setVisibility(View.GONE);
        }
    }

    public int getDisplayedChild() {
        return mLastVisible;
    }

    /**
     * Ignores an out-of-range index and the index already shown.
     */
    public void showView(int whichChild) {
        if (whichChild < 0 || whichChild >= getChildCount() || whichChild == mLastVisible)
            return;

        //hide the current view
        if (mLastVisible >= 0) {
            hideView(getChildAt(mLastVisible));
        }

        if (VIEW_MAP.containsKey(whichChild)) {
            int viewId = VIEW_MAP.get(whichChild);
            View toBeVisible = whichChild >= 0 ? findViewById(viewId) : null;
            if (toBeVisible != null) {
                toBeVisible.clearAnimation();
                toBeVisible.setAnimation(null);
                toBeVisible.setVisibility(View.VISIBLE);
            }
        }

        // Recorded even when the index has no VIEW_MAP entry and nothing became visible.
        mLastVisible = whichChild;
    }

    /**
     * Display the given child view with a rotation animation
     */
    public void showViewAnimate(int whichChild) {
        // Unlike showView this does not skip the current index: the same view then gets
        // rotationOut and then rotationIn, and stays visible.
        if (whichChild < 0 || whichChild >= getChildCount()) {
            return;
        }

        // Rotation centre in pixels from the current size; before layout both values are 0.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // The incoming view turns from -90f to 0f and the outgoing view from 0f to 90f, both about
        // the same centre.
        final Animation rotationIn = new AnimationRotate(-90f, 0f, centerX, centerY);
        final Animation rotationOut = new AnimationRotate(0f, 90f, centerX, centerY);
        rotationIn.setInterpolator(new DecelerateInterpolator(2f));
        rotationIn.setDuration(CHILD_ANIM_DURATION);
        // Delays the incoming rotation by one full duration so that it plays after the outgoing
        // one.
        rotationIn.setStartOffset(CHILD_ANIM_DURATION);
        rotationOut.setDuration(CHILD_ANIM_DURATION);
        rotationOut.setInterpolator(new AccelerateInterpolator(2f));

        // On the first call mLastVisible is -1, so getChildAt returns null and nothing is hidden.
        View lastVisibleView = getChildAt(mLastVisible);
        if (lastVisibleView != null) {
            lastVisibleView.setAnimation(rotationOut);
            lastVisibleView.setVisibility(View.GONE);
        }

        if (VIEW_MAP.containsKey(whichChild)) {
            int viewId = VIEW_MAP.get(whichChild);
            View toBeVisible = whichChild >= 0 ? findViewById(viewId) : null;
            if (toBeVisible != null) {
                toBeVisible.setAnimation(rotationIn);
                toBeVisible.setVisibility(View.VISIBLE);
            }
        }

        mLastVisible = whichChild;
    }
}
