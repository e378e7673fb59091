package tunein.unlock;

import android.app.Activity;

import tunein.ui.actvities.EmptyActivityLifecycleListener;

/**
 * Shows the upsell the last unlock asked for when an activity comes to the front.
 */
public class UnlockActivityLifecycleListener extends EmptyActivityLifecycleListener {

    @Override
    public void onResume(final Activity activity) {
        super.onResume(activity);

        UnlockController.showUpsellIfNeeded(activity);
    }
}
