package tunein.startupflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdViewController;
import com.mopub.mobileads.MoPubInterstitial;

import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.settings.SubscriptionSettings;

/**
 * The interstitial part of the startup flow: loads an interstitial ad on later launches, says
 * whether to show it, wait for it, or go on without it, and reports its click and dismissal.
 */
public class StartupFlowInterstitialManager {
    private static final String KEY_RECEIVED_INTERSTITIAL_CALLBACK = "receivedInterstitialCallback";
    /** The ad config's screen whose slot holds the interstitial. */
    private static final String SCREEN_INTERSTITIAL = "Interstitial";
    /** The controller's actions: none (wait), home after a failed upsell, interstitial first. */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_LAUNCH_HOME_ON_UPSELL_FAILURE = 2;
    private static final int ACTION_LAUNCH_INTERSTITIAL_OR_BRANCH_HOME_ON_UPSELL_FAILURE = 3;

    private final SplashScreenInterstitialManagerCallback mInterstitialCallback;
    private final StartupFlowCallback mStartupFlowCallback;
    private boolean mReceivedInterstitialCallback;
    /** Set once the controller has asked for the interstitial (a later launch asks right after the options query). */
    private boolean mInterstitialAsked;
    private boolean mInterstitialStarted;
    private boolean mInterstitialLoaded;
    private boolean mInterstitialShowing;
    private AdViewController mAdViewController;
    private AdContext mInterstitialAdContext;

    private final AdViewController.IListener mAdListener = new AdViewController.IListener() {
        @Override
        public void onInterstitialAdLoaded(AdContext adContext) {
            mInterstitialAdContext = adContext;
            TuneIn.get().setInterstitialAdContext(adContext);
            onInterstitialResult(true);
        }

        @Override
        public void onInterstitialAdFailed(AdContext adContext) {
            onInterstitialResult(false);
        }

        @Override
        public void onAdFailedAdProviderDisabled() {
            onInterstitialResult(false);
        }

        @Override
        public void onInterstitialAdClicked(AdContext adContext) {
            mInterstitialCallback.handleActionInterstitialClicked();
        }

        @Override
        public void onAdDismissed(AdContext adContext) {
            onInterstitialDismissed(true);
        }

        @Override
        public void onInterstitialDismissed(boolean userDismissable) {
            if (!mInterstitialShowing) {
                return;
            }
            mInterstitialShowing = false;
            mInterstitialCallback.handleActionInterstitialDismissed();
        }

        @Override
        public void onInterstitialShown() {
            mInterstitialShowing = true;
        }

        @Override
        public void onAudioAdFailed(AdContext adContext) {
        }

        @Override
        public void onAudioAdLoaded(AdContext adContext) {
        }

        @Override
        public void onDisplayAdFailed(AdContext adContext) {
        }

        @Override
        public void onDisplayAdLoaded(AdContext adContext) {
        }

        @Override
        public void onFallbackBannerClicked(View view) {
        }
    };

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
        mInterstitialCallback = interstitialCallback;
        mStartupFlowCallback = startupFlowCallback;
    }

    /**
     * Starts loading the interstitial unless the upsell is showing; true when a load started. The
     * load result comes back through handleInterstitialCallback.
     */
    public boolean maybeStartInterstitial(boolean isUpsellShowing) {
        mInterstitialAsked = true;
        // Display ads are off for subscribers and until the config turns them on.
        if (isUpsellShowing || SubscriptionSettings.isSubscribed() || !Globals.isBannerAdsEnabled()) {
            return false;
        }
        mAdViewController = new AdViewController.Builder(TuneIn.get().getAdProvider()).withListener(mAdListener).build();
        mAdViewController.setScreenName(SCREEN_INTERSTITIAL);
        mInterstitialStarted = true;
        return true;
    }

    /** Shows the loaded interstitial; false when there is none to show. */
    public boolean maybeShowInterstitial() {
        if (!mInterstitialLoaded) {
            return false;
        }
        Object ad = mInterstitialAdContext.getInterstitialAd();
        mInterstitialShowing = ad instanceof MoPubInterstitial && ((MoPubInterstitial) ad).show();
        return mInterstitialShowing;
    }

    private void onInterstitialResult(boolean loaded) {
        mReceivedInterstitialCallback = true;
        mInterstitialLoaded = loaded;
        mInterstitialCallback.handleInterstitialCallback();
    }

    /**
     * The action for the controller: wait while a started load has not answered, show the
     * interstitial once loaded, otherwise go on to upsell or home. On a later launch the cached
     * config answers before the controller asks for the interstitial: that wait lets its try begin,
     * and the controller queues home itself when none starts.
     */
    public int shouldHandleActionInterstitialOrWait() {
        if ((mInterstitialStarted && !mReceivedInterstitialCallback) || (!mInterstitialAsked && !mStartupFlowCallback.isFirstLaunchAfterInstall())) {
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
        if (mAdViewController != null) {
            mAdViewController.onResume();
        }
    }

    public void onPause() {
        if (mAdViewController != null) {
            mAdViewController.onPause();
        }
    }

    public void onDestroy() {
        if (mAdViewController != null) {
            mAdViewController.onDestroy();
        }
    }
}
