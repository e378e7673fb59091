/*
 * Ends the startup flow by opening the home screen: a home intent is built for the splash activity
 * and handed to the startup flow callback, which launches it.
 */
package tunein.startupflow;

import android.app.Activity;

import tunein.intents.IntentFactory;

/**
 * The last step of the startup flow: opens the home screen.
 */
public class StartupFlowHomeManager {
    private final Activity mActivity;
    private final StartupFlowCallback mStartupFlowCallback;

    public StartupFlowHomeManager(Activity activity, StartupFlowCallback startupFlowCallback) {
        mActivity = activity;
        mStartupFlowCallback = startupFlowCallback;
    }

    public void showHome() {
        mStartupFlowCallback.launchIntent(new IntentFactory().buildHomeIntent(mActivity, true));
    }
}
