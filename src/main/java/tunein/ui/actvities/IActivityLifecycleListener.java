package tunein.ui.actvities;

import android.app.Activity;

/**
 * Told of each lifecycle step of a TuneInBaseActivity it subscribed to.
 */
public interface IActivityLifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
