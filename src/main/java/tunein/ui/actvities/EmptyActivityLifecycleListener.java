package tunein.ui.actvities;

import android.app.Activity;

/**
 * An activity lifecycle listener that does nothing; subclasses override the steps they need.
 */
public class EmptyActivityLifecycleListener implements IActivityLifecycleListener {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
