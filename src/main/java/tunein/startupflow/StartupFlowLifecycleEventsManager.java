package tunein.startupflow;

import android.app.Activity;

/**
 * Starts the app-start work that follows the splash screen, once it hands over to the next screen.
 */
public class StartupFlowLifecycleEventsManager {
    private final Activity mActivity;
    private final StartupFlowCallback mStartupFlowCallback;

    public StartupFlowLifecycleEventsManager(Activity activity, StartupFlowCallback startupFlowCallback) {
        mActivity = activity;
        mStartupFlowCallback = startupFlowCallback;
    }

    public void startLifecycleEvents(boolean isActivityRestored) {
        throw new UnsupportedOperationException("not written yet");
    }
}
