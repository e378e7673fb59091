package tunein.startupflow;

import android.app.Activity;
import android.os.Bundle;

import tunein.analytics.AnalyticsConstants;
import tunein.controllers.SubscriptionController;
import tunein.controllers.UpsellController;
import tunein.settings.SubscriptionSettings;

/**
 * The upsell part of the startup flow: shows the premium page at launch when the config asks for
 * it and the user can subscribe, and reports when it could not be shown.
 */
public class StartupFlowUpsellManager {
    public static final String KEY_UPSELL_SHOWING = "upsellShowing";

    private final Activity mActivity;
    private final StartupFlowCallback mStartupFlowCallback;
    private boolean mUpsellShowing;

    public StartupFlowUpsellManager(Activity activity, StartupFlowCallback startupFlowCallback) {
        mActivity = activity;
        mStartupFlowCallback = startupFlowCallback;
    }

    /**
     * Opens the launch upsell for a result (it comes back to the splash screen); false when it is
     * not wanted or the user cannot subscribe.
     */
    public boolean maybeShowUpsell() {
        if (!SubscriptionSettings.showUpsellOnLaunch() || SubscriptionSettings.isSubscribed() || !SubscriptionSettings.canSubscribe()) {
            return false;
        }
        String fromScreen = mStartupFlowCallback.isFirstLaunchAfterInstall() ? AnalyticsConstants.EventLabel.FIRST_LOAD_LABEL : "launch";
        new UpsellController(mActivity).launchUpsellForResult(mActivity, fromScreen, SubscriptionSettings.getUpsellLaunchTemplate());
        mUpsellShowing = true;
        return true;
    }

    public boolean isUpsellShowing() {
        return mUpsellShowing;
    }

    public void setUpsellShowing(boolean upsellShowing) {
        mUpsellShowing = upsellShowing;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_UPSELL_SHOWING, mUpsellShowing);
    }

    /** The launch upsell was wanted, but an interstitial went first. */
    public void reportSubscriptionFailureOnInterstitialLaunch() {
        if (SubscriptionSettings.showUpsellOnLaunch()) {
            SubscriptionController.reportSubscriptionFailure("upsellScreen.launch.interstitial");
        }
    }

    /** The launch upsell was wanted, but the splash screen timed out first. */
    public void reportSubscriptionFailureOnSplashTimeout() {
        if (SubscriptionSettings.showUpsellOnLaunch()) {
            SubscriptionController.reportSubscriptionFailure("upsellScreen.launch.timeout");
        }
    }
}
