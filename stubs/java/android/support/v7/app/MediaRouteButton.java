/**
 * Stand-in for mediarouter-v7's MediaRouteButton: a plain view that, when clicked in a
 * FragmentActivity, opens the route chooser (or, while a route is selected, the controller).
 */
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private MediaRouteSelector mSelector;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    /** Opens the chooser, or the controller while a route other than the default one is selected. */
    public boolean showDialog() {
        FragmentActivity activity = getFragmentActivity();
        // Returns false here; mediarouter-v7 throws IllegalStateException when the activity is not
        // a FragmentActivity.
        if (activity == null) {
            return false;
        }
        MediaRouter router = MediaRouter.getInstance(getContext());
        // Only the default route opens the chooser here; mediarouter-v7 also opens it for a route
        // not matching the selector, and skips a dialog already showing.
        if (router.getSelectedRoute() == router.getDefaultRoute()) {
            MediaRouteChooserDialogFragment fragment = mDialogFactory.onCreateChooserDialogFragment();
            fragment.setRouteSelector(mSelector);
            fragment.show(activity.getSupportFragmentManager(), "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        } else {
            mDialogFactory.onCreateControllerDialogFragment()
                    .show(activity.getSupportFragmentManager(), "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        }
        return true;
    }

    private FragmentActivity getFragmentActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
