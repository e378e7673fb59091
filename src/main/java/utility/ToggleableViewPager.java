/*
 * A ViewPager subclass that adds only the two standard view constructors; the AttributeSet one is
 * used when the view is inflated from a layout.
 */
package utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the player screens.
 */
public class ToggleableViewPager extends ViewPager {

    public ToggleableViewPager(Context context) {
        super(context);
    }

    public ToggleableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
