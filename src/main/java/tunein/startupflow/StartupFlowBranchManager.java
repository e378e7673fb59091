package tunein.startupflow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tunein.partners.branch.BranchReferralLoader;

/**
 * The Branch part of the startup flow: on first launch it loads the Branch referral and then lets
 * the options query start; a deep link that opened the splash screen skips upsell and
 * interstitial and is handed on to the next screen.
 */
public class StartupFlowBranchManager {
    private final Activity mActivity;
    private final SplashScreenBranchManagerCallback mBranchCallback;
    private boolean mPendingBranchDeepLinkCheck;

    /**
     * Implemented by StartupFlowController, which starts the options query only while the splash
     * activity is not destroyed.
     */
    interface SplashScreenBranchManagerCallback {

        void maybeStartOptionsQuery();

    }

    public StartupFlowBranchManager(Activity activity, SplashScreenBranchManagerCallback branchCallback, StartupFlowCallback startupFlowCallback) {
        mActivity = activity;
        mBranchCallback = branchCallback;
    }

    public void setupBranch() {
        new BranchReferralLoader().loadReferral(mActivity, new Runnable() {
            @Override
            public void run() {
                mBranchCallback.maybeStartOptionsQuery();
            }
        });
    }

    /** True when the splash screen was opened by a deep link. */
    public boolean shouldBranchDeepLinkSkipUpsellAndInterstitial() {
        return getDeepLink() != null;
    }

    public void setPendingBranchDeepLinkCheck(boolean pending) {
        mPendingBranchDeepLinkCheck = pending;
    }

    /** While a deep-link check is pending, gives the splash screen's deep link to an intent that has none. */
    public void maybeReattachBranchDeepLink(Intent intent) {
        Uri deepLink = getDeepLink();
        if (!mPendingBranchDeepLinkCheck || deepLink == null || intent.getData() != null) {
            return;
        }
        intent.setData(deepLink);
        mPendingBranchDeepLinkCheck = false;
    }

    private Uri getDeepLink() {
        Intent intent = mActivity.getIntent();
        return intent != null ? intent.getData() : null;
    }
}
