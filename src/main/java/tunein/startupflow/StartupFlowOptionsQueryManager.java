/*
 * Runs the startup config refresh through the shared OptionsLoader at most once per manager and
 * tells the controller when it answers. Two flags guard the start: started marks a refresh already
 * asked for, received marks an answer, and either one makes a later call return early. Only the
 * received flag goes into the saved instance state, and it can be set from outside, so a restored
 * true also stops a new query.
 */
package tunein.startupflow;

import android.app.Activity;
import android.os.Bundle;

import tunein.library.opml.OptionsLoader;
import tunein.library.opml.OptionsQueryEvents;

/**
 * The config part of the startup flow: loads the app config once and tells the controller when it
 * has arrived (fresh or from the local cache).
 */
public class StartupFlowOptionsQueryManager {
    private static final String KEY_RECEIVED_OPTIONS_CALLBACK = "receivedOptionsCallback";

    private final SplashScreenOptionsQueryManagerCallback mOptionsQueryCallback;
    private boolean mReceivedOptionsQueryCallback;
    private boolean mOptionsQueryStarted;
    private final OptionsLoader.OptionsLoaderListener mOptionsLoaderListener = new OptionsLoader.OptionsLoaderListener() {
        @Override
        public void onOptionsLoaded(OptionsQueryEvents.OptionsState state) {
            // Set before the callback so the controller already reads
            // hasReceivedOptionsQueryCallback as true.
            mReceivedOptionsQueryCallback = true;
            mOptionsQueryCallback.handleOptionsQueryLoadedCallback();
        }
    };

    /**
     * Implemented by StartupFlowController, which handles a loaded options query exactly like an
     * interstitial callback.
     */
    interface SplashScreenOptionsQueryManagerCallback {

        void handleOptionsQueryLoadedCallback();

    }

    public StartupFlowOptionsQueryManager(Activity activity, SplashScreenOptionsQueryManagerCallback optionsQueryCallback, StartupFlowCallback startupFlowCallback) {
        mOptionsQueryCallback = optionsQueryCallback;
    }

    public void maybeStartOptionsQuery() {
        if (mReceivedOptionsQueryCallback || mOptionsQueryStarted) {
            return;
        }
        mOptionsQueryStarted = true;
        OptionsLoader.getInstance().refreshConfig(false, "startup", 0, mOptionsLoaderListener);
    }

    public boolean hasReceivedOptionsQueryCallback() {
        return mReceivedOptionsQueryCallback;
    }

    public void setReceivedOptionsQueryCallback(boolean received) {
        mReceivedOptionsQueryCallback = received;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_RECEIVED_OPTIONS_CALLBACK, mReceivedOptionsQueryCallback);
    }

    /**
     * Removes the listener from the shared loader so a late answer does not reach this manager
     * after destroy.
     */
    public void onDestroy() {
        OptionsLoader.getInstance().removeListener(mOptionsLoaderListener);
    }
}
