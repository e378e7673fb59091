package tunein.startupflow;

import android.app.Activity;

import tunein.library.push.PushNotificationUtility;
import tunein.log.LogHelper;

/**
 * Starts the app-start work that follows the splash screen, once it hands over to the next screen.
 */
public class StartupFlowLifecycleEventsManager {
    private static final String LOG_TAG = LogHelper.getTag(StartupFlowLifecycleEventsManager.class);
    private final StartupFlowCallback mStartupFlowCallback;

    public StartupFlowLifecycleEventsManager(Activity activity, StartupFlowCallback startupFlowCallback) {
        mStartupFlowCallback = startupFlowCallback;
    }

    /**
     * The splash screen is done: its timers stop, and the push registration left from an earlier
     * start is retried.
     */
    public void startLifecycleEvents(boolean isActivityRestored) {
        LogHelper.d(LOG_TAG, "Startup flow done, restored: %s", isActivityRestored);
        mStartupFlowCallback.stopTimers();
        PushNotificationUtility.handleStartupRegistration();
    }
}
