package tunein.startupflow;

import android.app.Activity;
import android.os.Bundle;

/**
 * The interstitial part of the startup flow: loads an interstitial ad on later launches, says
 * whether to show it, wait for it, or go on without it, and reports its click and dismissal.
 */
public class StartupFlowInterstitialManager {
    private static final String KEY_RECEIVED_INTERSTITIAL_CALLBACK = "receivedInterstitialCallback";
    /** The controller's actions: none (wait), home after a failed upsell, interstitial first. */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_LAUNCH_HOME_ON_UPSELL_FAILURE = 2;
    private static final int ACTION_LAUNCH_INTERSTITIAL_OR_BRANCH_HOME_ON_UPSELL_FAILURE = 3;

    private final Activity mActivity;
    private final SplashScreenInterstitialManagerCallback mInterstitialCallback;
    private final StartupFlowCallback mStartupFlowCallback;
    private boolean mReceivedInterstitialCallback;
    private boolean mInterstitialStarted;
    private boolean mInterstitialLoaded;
    private boolean mInterstitialShowing;

    /**
     * Implemented by StartupFlowController, which acts on the interstitial callback only after the
     * options query callback has arrived.
     */
    interface SplashScreenInterstitialManagerCallback {

        void handleInterstitialCallback();

        void handleActionInterstitialClicked();

        void handleActionInterstitialDismissed();

    }

    public StartupFlowInterstitialManager(Activity activity, SplashScreenInterstitialManagerCallback interstitialCallback, StartupFlowCallback startupFlowCallback) {
        mActivity = activity;
        mInterstitialCallback = interstitialCallback;
        mStartupFlowCallback = startupFlowCallback;
    }

    /**
     * Starts loading the interstitial unless the upsell is showing; true when a load started. The
     * load result comes back through handleInterstitialCallback.
     */
    public boolean maybeStartInterstitial(boolean isUpsellShowing) {
        if (isUpsellShowing) {
            return false;
        }
        throw new UnsupportedOperationException("not written yet");
    }

    /** Shows the loaded interstitial; false when there is none to show. */
    public boolean maybeShowInterstitial() {
        if (!mInterstitialLoaded) {
            return false;
        }
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The action for the controller: wait while a started load has not answered, show the
     * interstitial once loaded, otherwise go on to upsell or home.
     */
    public int shouldHandleActionInterstitialOrWait() {
        if (mInterstitialStarted && !mReceivedInterstitialCallback) {
            return ACTION_NONE;
        }
        return mInterstitialLoaded ? ACTION_LAUNCH_INTERSTITIAL_OR_BRANCH_HOME_ON_UPSELL_FAILURE : ACTION_LAUNCH_HOME_ON_UPSELL_FAILURE;
    }

    public boolean isInterstitialShowing() {
        return mInterstitialShowing;
    }

    public boolean hasReceivedInterstitialCallback() {
        return mReceivedInterstitialCallback;
    }

    public void setReceivedInterstitialCallback(boolean received) {
        mReceivedInterstitialCallback = received;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_RECEIVED_INTERSTITIAL_CALLBACK, mReceivedInterstitialCallback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
