/*
 * Drives the splash screen. `setupStartupFlowEvents` restores or initializes state and relays any
 * bounty link. On a first launch after install it then sets up the branch; otherwise it starts the
 * options query and maybe an interstitial. Last, it arms a 10 second timeout. Each outcome is
 * recorded in `mVisibleAction`: `handleAction` runs it at once if the activity is visible,
 * otherwise it waits for `onResume`. `onVisibleAction` picks home, upsell or interstitial, then
 * resets the action to `ACTION_NONE`. Helper managers call back through the implemented
 * interfaces. The pending action and first-launch flag survive recreation through the saved-state
 * bundle.
 */
package tunein.startupflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.analytics.metrics.MetricCollectorHelper;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;
import tunein.ui.actvities.SplashScreenActivity;

/**
 * Controls the startup flow for the splash screen activity and delegates to all the other helpers used in the splash screen flow.
 *
 * This class is defining the splash screen first run flow.
 */
public class StartupFlowController implements StartupFlowBranchManager.SplashScreenBranchManagerCallback, StartupFlowCallback, StartupFlowInterstitialManager.SplashScreenInterstitialManagerCallback, StartupFlowOptionsQueryManager.SplashScreenOptionsQueryManagerCallback {

    private static final String LOG_TAG = StartupFlowController.class.getSimpleName();

    /**
     * True when the activity was recreated from saved state; it selects the "_on_restored" metric
     * labels and is passed to `startLifecycleEvents`.
     */
    private boolean mIsActivityRestored;
    /**
     * Restored from the bundle on recreation because the persistent setting is cleared during the
     * first setup; without the bundle a recreated first launch would take the subsequent-launch
     * path.
     */
    private boolean mIsFirstLaunchAfterInstall = false;
    /**
     * Pending action waiting for the activity to be visible; `ACTION_NONE` means nothing is
     * pending.
     */
    private int mVisibleAction = ACTION_NONE;
    /**
     * Created in `setupStartupFlowEvents`, so `startTimer` and `stopTimer` need that call to have
     * happened first.
     */
    private Handler mHandler;
    private SplashScreenActivity mSplashScreenActivity;
    private StartupFlowBountyManager mStartupFlowBountyManager;
    private StartupFlowBranchManager mStartupFlowBranchManager;
    private StartupFlowInterstitialManager mStartupFlowInterstitialManager;
    private StartupFlowLifecycleEventsManager mStartupFlowLifecycleEventsManager;
    private StartupFlowHomeManager mStartupFlowHomeManager;
    private StartupFlowOptionsQueryManager mStartupFlowOptionsQueryManager;
    private StartupFlowUpsellManager mStartupFlowUpsellManager;
    private StartupFlowController.TimeoutLaunchHomeRunnable mSplashTimeoutRunnable = null;
    /**
     * Null once stopped, which makes `stopStartupFlowLoadTimer` safe to call repeatedly.
     */
    private MetricCollectorHelper.MetricTimer mStartupFlowLoadTimer;

    /**
     * Actions range from 0 to 3; restored values outside that range are reset to `ACTION_NONE`.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_LAUNCH_HOME_ACTIVITY = 1;
    private static final int ACTION_LAUNCH_HOME_ON_UPSELL_FAILURE = 2;
    private static final int ACTION_LAUNCH_INTERSTITIAL_OR_BRANCH_HOME_ON_UPSELL_FAILURE = 3;

    /**
     * Each helper receives this controller as its callback. The bounty manager is built here, so
     * the controller must be created on the main thread, which that manager asserts.
     */
    public StartupFlowController(SplashScreenActivity activity) {
        this.mSplashScreenActivity = activity;
        mStartupFlowInterstitialManager = new StartupFlowInterstitialManager(activity, this, this);
        mStartupFlowBranchManager = new StartupFlowBranchManager(activity, this, this);
        mStartupFlowUpsellManager = new StartupFlowUpsellManager(activity, this);
        mStartupFlowHomeManager = new StartupFlowHomeManager(activity, this);
        mStartupFlowOptionsQueryManager = new StartupFlowOptionsQueryManager(activity, this, this);
        mStartupFlowBountyManager =
                new StartupFlowBountyManager(activity, SplashScreenActivity.class.getSimpleName());
        mStartupFlowLifecycleEventsManager = new StartupFlowLifecycleEventsManager(activity, this);
    }

    //
    // setup Startup Flow Events
    //

    private void setupFromSavedInstanceState(Bundle savedState) {
        this.mIsActivityRestored = savedState != null;
        if (savedState != null) {
            this.mIsFirstLaunchAfterInstall = savedState.getBoolean("isFirstLaunch");

            mStartupFlowInterstitialManager.setReceivedInterstitialCallback(savedState.getBoolean("receivedInterstitialCallback"));
            LogHelper.d(LOG_TAG, this + " savedState: mReceivedInterstitialCallback = " + mStartupFlowInterstitialManager.hasReceivedInterstitialCallback());

            mStartupFlowUpsellManager.setUpsellShowing(savedState.getBoolean(StartupFlowUpsellManager.KEY_UPSELL_SHOWING));
            LogHelper.d(LOG_TAG, this + " savedState: mUpsellShowing = " + mStartupFlowUpsellManager.isUpsellShowing());

            mStartupFlowOptionsQueryManager.setReceivedOptionsQueryCallback(savedState.getBoolean("receivedOptionsCallback"));
            LogHelper.d(LOG_TAG, this + " savedState: mReceivedOptionsQueryCallback = " + mStartupFlowOptionsQueryManager.hasReceivedOptionsQueryCallback());

            // A missing key reads as 0, which is `ACTION_NONE`; a saved 7 exceeds 3 and is also
            // reset to `ACTION_NONE`.
            this.mVisibleAction = savedState.getInt("visibleAction");
            if (mVisibleAction < ACTION_NONE || mVisibleAction > ACTION_LAUNCH_INTERSTITIAL_OR_BRANCH_HOME_ON_UPSELL_FAILURE)
                    mVisibleAction = ACTION_NONE;

            LogHelper.d(LOG_TAG, this + ".onCreate() savedState: mVisibleAction = " + mVisibleAction);
        }
        else
        {
            // A fresh start reads the persistent flag that setup later clears.
            mIsFirstLaunchAfterInstall = StartupFlowSettings.isFirstLaunchOfSplash();
        }

        LogHelper.d(LOG_TAG, this + ".mIsFirstLaunchAfterInstall = " + mIsFirstLaunchAfterInstall);
    }

    private void setupLifecycleEventsAndFinishActivity() {
        mStartupFlowLifecycleEventsManager.startLifecycleEvents(mIsActivityRestored);
        // The activity is finished only after lifecycle events have started.
        mSplashScreenActivity.finish();
    }

    public void setupStartupFlowEvents(Bundle savedState) {
        // The no-argument `Handler` binds to the calling thread's looper, so timeout runnables run
        // on that thread.
        mHandler = new Handler();

        setupFromSavedInstanceState(savedState);

        boolean isInterstitialStarted = false;
        // The bounty link is relayed on every startup, first launch or not.
        mStartupFlowBountyManager.relayBountyLink();

        if (mIsFirstLaunchAfterInstall) {
            // Labels are "first" or "first_on_restored" here and "subsequent" or
            // "subsequent_on_restored" below.
            mStartupFlowLoadTimer = MetricCollectorHelper.createShortTimer(MetricCollectorFactory.create(), "flow.load", "startup", mIsActivityRestored ? "first_on_restored" : "first");
            // Cleared right away so later launches take the else branch, while the in-memory flag
            // keeps this launch on the first-launch path.
            StartupFlowSettings.setFirstLaunchOfSplash(false);
            // A first launch starts no options query and no interstitial, so
            // `isInterstitialStarted` stays false.
            mStartupFlowBranchManager.setupBranch();
        } else {
            mStartupFlowLoadTimer = MetricCollectorHelper.createShortTimer(MetricCollectorFactory.create(), "flow.load", "startup", mIsActivityRestored ? "subsequent_on_restored" : "subsequent");

            maybeStartOptionsQuery();

            isInterstitialStarted = mStartupFlowInterstitialManager.maybeStartInterstitial(mStartupFlowUpsellManager.isUpsellShowing());
        }

        setCurrentVisibleActionState(isInterstitialStarted);

        // Armed on every setup, including after a restore.
        startSplashTimeoutTimer();
    }

    //
    // stop timers
    //

    public void onDestroy() {
        // Timers are stopped before the helpers are torn down.
        stopTimers();
        mStartupFlowOptionsQueryManager.onDestroy();
        mStartupFlowInterstitialManager.onDestroy();
    }

    @Override
    public void stopTimers() {
        stopSplashTimeoutTimer();
        stopStartupFlowLoadTimer();
    }

    //
    // onSaveInstanceState
    //

    public void onSaveInstanceState(Bundle outState) {
        mStartupFlowInterstitialManager.onSaveInstanceState(outState);
        mStartupFlowUpsellManager.onSaveInstanceState(outState);
        mStartupFlowOptionsQueryManager.onSaveInstanceState(outState);

        // Written after the helpers save their own keys; `setupFromSavedInstanceState` reads these
        // same keys back.
        outState.putBoolean("isFirstLaunch", mIsFirstLaunchAfterInstall);
        outState.putInt("visibleAction", mVisibleAction);
    }

    //
    // onResume
    //

    public void onResume() {
        // Runs any action `handleAction` deferred while the activity was not visible.
        onVisibleAction();

        mStartupFlowInterstitialManager.onResume();
    }

    //
    // onActivityResult
    //

    public void onActivityResult() {
        // Any returned activity result is treated as the upsell having ended, and home is always
        // shown next.
        mStartupFlowUpsellManager.setUpsellShowing(false);
        mStartupFlowHomeManager.showHome();
    }

    //
    // onPause
    //

    public void onPause() {
        mStartupFlowInterstitialManager.onPause();
    }

    //
    // startup flow actions
    //

    private void handleAction(int action) {
        // Stored before the visibility check so `onResume` can pick it up when the action is
        // deferred.
        mVisibleAction = action;
        // if it is safe to start one of these actions immediately, do so
        if (mSplashScreenActivity.isVisible())
        {
            onVisibleAction();
        }
        // save the action and wait until Activity.onResume()
        else
        {
            LogHelper.d(LOG_TAG, this + ".handleAction(): deferring action " + action);
        }
    }

    private void onVisibleAction() {
        // do not start any of these actions if there is no pending action
        if (mVisibleAction != ACTION_NONE) {
            LogHelper.d(LOG_TAG, this + ".onVisibleAction(): " + mVisibleAction);
            // The load metric is stopped before any outcome runs, so it measures time until the
            // first action.
            stopStartupFlowLoadTimer();
            switch (mVisibleAction) {
                // Also covers `ACTION_LAUNCH_HOME_ACTIVITY`.
                default:
                    mStartupFlowHomeManager.showHome();
                    break;
                case ACTION_LAUNCH_HOME_ON_UPSELL_FAILURE:
                    // A branch deep link that skips upsell goes straight home. Otherwise the
                    // upsell is tried, and home is the fallback. A branch check is marked pending
                    // whenever upsell or home is chosen here.
                    if (mStartupFlowBranchManager.shouldBranchDeepLinkSkipUpsellAndInterstitial()) {
                        mStartupFlowBranchManager.setPendingBranchDeepLinkCheck(true);
                        mStartupFlowHomeManager.showHome();
                    } else if (mStartupFlowUpsellManager.maybeShowUpsell()) {
                        mStartupFlowBranchManager.setPendingBranchDeepLinkCheck(true);
                    } else {
                        mStartupFlowHomeManager.showHome();
                    }
                    break;
                case ACTION_LAUNCH_INTERSTITIAL_OR_BRANCH_HOME_ON_UPSELL_FAILURE:
                    // Tries in order: branch skip to home, interstitial, upsell, then plain home.
                    // For example, with no skipping deep link and no interstitial available, a
                    // shown upsell ends the chain.
                    if (mStartupFlowBranchManager.shouldBranchDeepLinkSkipUpsellAndInterstitial()) {
                        mStartupFlowBranchManager.setPendingBranchDeepLinkCheck(true);
                        mStartupFlowHomeManager.showHome();
                    } else if (mStartupFlowInterstitialManager.maybeShowInterstitial()) {
                        mStartupFlowBranchManager.setPendingBranchDeepLinkCheck(true);
                        mStartupFlowUpsellManager.reportSubscriptionFailureOnInterstitialLaunch();
                    } else if (mStartupFlowUpsellManager.maybeShowUpsell()) {
                        mStartupFlowBranchManager.setPendingBranchDeepLinkCheck(true);
                    } else {
                        mStartupFlowHomeManager.showHome();
                    }
                    break;
            }

            // Reset after dispatch so a later `onResume` does not repeat the action.
            mVisibleAction = ACTION_NONE;
        }
    }

    //
    // handle splash timeout
    //

    private void startSplashTimeoutTimer() {
        mSplashTimeoutRunnable = new StartupFlowController.TimeoutLaunchHomeRunnable(mSplashScreenActivity);
        // 10000 ms is 10 seconds; the runnable calls the activity's `handleSplashTimeout`.
        startTimer(mSplashTimeoutRunnable, 10000);
    }

    private void stopSplashTimeoutTimer()
    {
        stopTimer(mSplashTimeoutRunnable);
        mSplashTimeoutRunnable = null;
    }

    private void stopStartupFlowLoadTimer() {
        if (mStartupFlowLoadTimer != null) {
            mStartupFlowLoadTimer.stop();
            mStartupFlowLoadTimer = null;
        }
    }

    public void handleSplashTimeout() {
        // The timeout acts only when no action is pending and no upsell is showing. If an
        // interstitial is showing, home still launches, but no subscription failure is reported.
        if (mVisibleAction == ACTION_NONE && !mStartupFlowUpsellManager.isUpsellShowing()) {
            handleAction(ACTION_LAUNCH_HOME_ACTIVITY);

            reportSplashTimeout(mStartupFlowInterstitialManager.isInterstitialShowing());
        }
    }

    /**
     * Static, so it holds no reference to the controller; it reaches the flow only through the
     * activity.
     */
    private static class TimeoutLaunchHomeRunnable extends SplashScreenActivity.SplashActivityRunnable {

        public TimeoutLaunchHomeRunnable(SplashScreenActivity splashScreenActivity) {
            super(splashScreenActivity);
        }

        @Override
        protected void onRun(SplashScreenActivity splashScreenActivity) {
            splashScreenActivity.handleSplashTimeout();
        }
    }

    //
    // maybe start Options Query
    //

    @Override
    public void maybeStartOptionsQuery() {
        // Skipped once the activity is destroyed, so no query starts for a dead screen.
        if (!mSplashScreenActivity.isDestroyedCompat()) {
            mStartupFlowOptionsQueryManager.maybeStartOptionsQuery();
        }
    }

    //
    // functions to support working with Branch.io
    //

    @Override
    public boolean isFirstLaunchAfterInstall() {
        return mIsFirstLaunchAfterInstall;
    }

    @Override
    public void launchIntent(Intent intent) {
        // Any branch deep link is put back into the intent before it starts; the splash activity
        // then finishes.
        mStartupFlowBranchManager.maybeReattachBranchDeepLink(intent);
        mSplashScreenActivity.startActivity(intent);
        setupLifecycleEventsAndFinishActivity();
    }

    //
    // handle Interstitial Callback
    //

    @Override
    public void handleInterstitialCallback() {
        // An interstitial callback arriving before the options query result is ignored; the
        // options-loaded callback re-enters here, so the action is chosen only once both are
        // known.
        if (mStartupFlowOptionsQueryManager.hasReceivedOptionsQueryCallback()) {
            handleAction(mStartupFlowInterstitialManager.shouldHandleActionInterstitialOrWait());
        }
    }

    //
    // handle Options Query Loaded Callback
    //

    @Override
    public void handleOptionsQueryLoadedCallback() {
        handleInterstitialCallback();
    }

    //
    // handle Clicked Action Interstitial
    //

    @Override
    public void handleActionInterstitialClicked() {
        setupLifecycleEventsAndFinishActivity();
    }

    @Override
    public void handleActionInterstitialDismissed() {
        // A dismissed interstitial always leads home, deferred if the activity is not visible.
        handleAction(ACTION_LAUNCH_HOME_ACTIVITY);
    }

    //
    // report subscription analytics
    //

    private void reportSplashTimeout(boolean isInterstitialShowing) {
        new BroadcastEventReporter().reportEvent(
                EventReport.create(AnalyticsConstants.EventCategory.DEBUG, AnalyticsConstants.EventAction.SPLASH, AnalyticsConstants.EventLabel.TIMEOUT)
        );

        // A splash timeout counts as a subscription failure only when no interstitial is showing.
        if (!isInterstitialShowing) {
            mStartupFlowUpsellManager.reportSubscriptionFailureOnSplashTimeout();
        }
    }

    //
    // set current visible action state
    //

    private void setCurrentVisibleActionState(boolean isInterstitialStarted) {
        // Defaults to home only when options have loaded, no interstitial started, no upsell is
        // showing and nothing is pending. The first-launch path always passes false, so there it
        // depends on the options flag.
        if (mStartupFlowOptionsQueryManager.hasReceivedOptionsQueryCallback() && !isInterstitialStarted && !mStartupFlowUpsellManager.isUpsellShowing() && mVisibleAction == ACTION_NONE) {
            mVisibleAction = ACTION_LAUNCH_HOME_ACTIVITY;
        }
    }

    //
    // start and stop timers
    //

    public void startTimer(SplashScreenActivity.SplashActivityRunnable runnable, int timeInMillis) {
        // The runnable runs on the `Handler` created during setup.
        this.mHandler.postDelayed(runnable, timeInMillis);
    }

    public void stopTimer(SplashScreenActivity.SplashActivityRunnable runnable) {
        // A null runnable is ignored, so stopping an unarmed timer does nothing.
        if (runnable == null) {
            return;
        }
        // The runnable is cancelled as well as removed from the queue.
        runnable.cancel();
        mHandler.removeCallbacks(runnable);
    }

}
