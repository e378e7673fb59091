/*
 * Serves as the app's home screen: it routes each incoming intent (deep link, push tap, tune,
 * browse, profile, upsell, exit and similar) to playback or another screen, picks the drawer
 * fragment to land on, and handles sign-in, permission results, banners and ads. On a fresh start,
 * onCreate sends the launch intent through the same onNewIntent routing used for later intents,
 * then loads the first fragment. A pending landing drawer item is stored in mLandingDrawerItemId
 * by onNewIntent, onActivityResult or loadFirstFragment, and cleared to 0 once selected. onResume
 * starts a self-rescheduling 60-second catalog timer on mHandler, and onPause stops it. The static
 * flags sStationRestarted and sSmartlockChecked outlive single instances, so auto-restart and the
 * SmartLockHelper sign-in attempt happen at most once per process until reset.
 */
package tunein.ui.actvities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tunein.activities.ActivityRunnable;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.AnalyticsSettings;
import tunein.analytics.ReferrerTracker;
import tunein.analytics.TuneInEventReporter;
import tunein.audio.audiosession.AudioSessionCommand;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.authentication.AccountSettings;
import tunein.controllers.NavigationDrawerController;
import tunein.controllers.SubscriptionController;
import tunein.controllers.TooltipController;
import tunein.controllers.UpsellController;
import tunein.fragments.home.HomeFragment;
import tunein.fragments.profile.ProfileFragment;
import tunein.helpers.PlaybackHelper;
import tunein.intents.DeepLinkIntentHandler;
import tunein.intents.IntentFactory;
import tunein.leanback.LeanBackActivity;
import tunein.leanback.LeanbackUtils;
import tunein.library.R;
import tunein.library.account.SmartLockHelper;
import tunein.library.common.Globals;
import tunein.library.common.NetworkSettings;
import tunein.library.common.PlaySettings;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OptionsLoader;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.log.LogHelper;
import tunein.model.common.Metadata;
import tunein.model.report.EventReport;
import tunein.partners.branch.BranchReferralLoader;
import tunein.prompts.RatingsManager;
import tunein.recents.RecentItem;
import tunein.recents.RecentsController;
import tunein.settings.OptionsSettings;
import tunein.settings.SubscriptionSettings;
import tunein.startupflow.StartupFlowBountyManager;
import tunein.startupflow.StartupFlowFragmentSequenceManager;
import tunein.ui.actvities.fragments.BaseFragment;
import tunein.ui.actvities.fragments.RecordingFragment;
import tunein.ui.helpers.TooltipLayout;
import tunein.unlock.UnlockController;
import tunein.views.StaticBannerViewController;

import utility.LocationUtil;
import utility.Utils;

public class HomeActivity extends NavigationDrawerActivity implements HomeFragment.HideTooltipListener, ProfileFragment.IProfileFragmentListener {
    private static final String LOG_TAG = LogHelper.getTag(HomeActivity.class);
    /**
     * Set to true when an auto-restart is attempted and reset only in exit(); while true,
     * shouldAutoRestartPlayer returns false, so a recreated activity does not restart the recent
     * station a second time.
     */
    private static boolean sStationRestarted;
    /**
     * Set to true once a SmartLockHelper has been created; loadFirstFragment then skips sign-in,
     * although the GET_ACCOUNTS permission grant path still calls signInWithSmartLock directly.
     */
    private static boolean sSmartlockChecked;

    /**
     * Drawer item waiting to be selected; 0 means none. onPostResume selects it and resets it to
     * 0, so each pending value is applied once.
     */
    private int mLandingDrawerItemId = 0;
    /**
     * Created on the thread that constructs the activity, so catalog timer ticks run on that
     * thread; stopTimer removes its pending callbacks.
     */
    private final Handler mHandler = new Handler();
    /**
     * Non-null only between startTimer and stopTimer, which onResume and onPause call in pairs.
     */
    protected TimerTaskCatalogUpdateRunnable timerTaskCatalogUpdate;
    /**
     * Non-null only when a previous instance handed over a snapshot across a configuration change;
     * onCreate then skips loadFirstFragment because a fragment is already in place.
     */
    private HomeScreenSnapshot storedConfiguration;

    IntentFactory mIntentFactory = new IntentFactory();

    /**
     * Cleared once the power-saving dialog has been shown. It is saved in onSaveInstanceState, and
     * on restore a missing key yields false, so the dialog is not offered again after recreation.
     */
    private boolean mPowerAlertEnabled = true;

    /**
     * Restored from saved state so that a SmartLockHelper resolution started before recreation is
     * resumed instead of restarted.
     */
    private boolean mIsSmartLockResolving;
    private SmartLockHelper mAccountListener;
    private StartupFlowBountyManager mBountyManager;
    private ViewGroup mBannerViewContainer;
    private StaticBannerViewController mStaticBannerViewController;

    /**
     * Holds the activity only weakly, so the one-second delayed post from onStart does not keep a
     * destroyed activity alive; if the activity was collected, run does nothing.
     */
    private static class CheckGoogleNowActionsRunnable implements Runnable {
        private WeakReference<HomeActivity> mActivityRef;

        public CheckGoogleNowActionsRunnable(HomeActivity activity) {
            mActivityRef = null;
            mActivityRef = new WeakReference(activity);
        }
        public void run() {
            HomeActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.checkGoogleNowActions(activity.getIntent());
            }
        }
    }

    /**
     * Handed across configuration changes by onRetainCustomNonConfigurationInstance and read back
     * in onCreate; selectedFragment holds the drawer position that was active.
     */
    private static class HomeScreenSnapshot {
        public Map<String, OpmlCatalog.Snapshot> snapshots = new HashMap<String, OpmlCatalog.Snapshot>();
        public int selectedFragment;
    }

    /**
     * Repeating catalog tick. onRun receives the activity from ActivityRunnable, reposts itself,
     * notifies the active fragment and refreshes the location used for Opml requests.
     */
    private static class TimerTaskCatalogUpdateRunnable extends ActivityRunnable<HomeActivity> {
        private final long mCatalogTimeout;

        public TimerTaskCatalogUpdateRunnable(HomeActivity activity, long catalogTimeout) {
            super(activity);
            mCatalogTimeout = catalogTimeout;
        }

        @Override
        protected void onRun(HomeActivity activity) {
            // Reposting happens before the work, so the next tick is already queued even if the
            // fragment's onTimer throws; with 60000 ms, a tick at 60 s queues the next at about
            // 120 s, until stopTimer removes it.
            activity.mHandler.postDelayed(this, mCatalogTimeout);

            // Only a BaseFragment has onTimer, so other fragment types receive no tick.
            if (activity.mActiveFragment != null && activity.mActiveFragment instanceof BaseFragment)
                ((BaseFragment) activity.mActiveFragment).onTimer();

            Opml.setLocation(LocationUtil.getInstance().getLocation(activity));
        }
    }

    @Override
    protected void requestLaunchPermissions() {
        // Request code 300 is matched in onRequestPermissionsResult, where a location grant fires
        // AppLifecycleEvents.onLocationGranted and an accounts grant triggers signInWithSmartLock.
        checkAndRequestPermissions(
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.GET_ACCOUNTS
                },
                300);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views and toolbar pick it up.
        setTheme(R.style.Theme_TuneIn_ActionBarLogo);
        super.onCreate(bundle);
        // On a TV device this launches LeanBackActivity and calls finish(); finish only marks the
        // activity, so the rest of onCreate still runs.
        finishIfTV( true );
        setContentView(R.layout.activity_home);

        // Must follow setContentView because it looks up the ad container view in the inflated
        // layout.
        buildAdViewController();
        mBannerViewContainer = (ViewGroup)findViewById(R.id.activity_home_banner_container);
        mStaticBannerViewController = new StaticBannerViewController(this, mBannerViewContainer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        Intent intent = getIntent();
        // An exit intent tears down and returns before any fragment, timer or intent routing is
        // set up.
        if (shouldExit(intent)) {
            exit();
            return;
        }

        if(bundle != null )
            mPowerAlertEnabled = bundle.getBoolean("power_alert_enabled", false);
        mBountyManager = new StartupFlowBountyManager(this, HomeActivity.class.getSimpleName());

        //Schedule alarms and recordings when activity created.
        TuneIn.get().scheduleAlarmsAndRecordings();

        // Returns the HomeScreenSnapshot produced by onRetainCustomNonConfigurationInstance when
        // the activity is recreated for a configuration change; it is null on a cold start.
        Object retained = getLastCustomNonConfigurationInstance();

        if ( retained != null ) {
            storedConfiguration = (HomeScreenSnapshot)retained;
        }

        // Location is pushed to Opml before any fragment loads, so the first catalog requests can
        // use it.
        Opml.setLocation(LocationUtil.getInstance().getLocation(this));

        // Only on a fresh creation: a recreated activity already handled its launch intent, so car
        // mode is not relaunched and the pending intent is not overwritten.
        if ((intent != null) && (bundle == null)){
            if (Globals.shouldAlwaysOpenAppInCarMode())
            {
                startActivity(mIntentFactory.buildCarModeIntent(TuneIn.get()));
            }

            if (tuneinCtx.getPendingIntent() == null)
                tuneinCtx.setPendingIntent(intent);
        }

        // Must run before loadFirstFragment or signInWithSmartLock, because both paths pass
        // mIsSmartLockResolving to a new SmartLockHelper.
        mIsSmartLockResolving = SmartLockHelper.readResolvingState(bundle);

        // Sets up the navigation drawer before routing, because onNewIntent and loadFirstFragment
        // select drawer items through navController.
        initUi();

        // The launch intent takes the same route as later intents; onNewIntent first clears the
        // pending intent that was just recorded.
        if (bundle == null) {
            onNewIntent(intent);
        }

        // Without a retained snapshot the landing fragment is chosen now; with one, only a
        // SmartLockHelper resolution that was in progress is resumed.
        if (storedConfiguration == null) {
            loadFirstFragment();
        }
        else if (mIsSmartLockResolving) {
            // resume a SmartLock sign-in that was still resolving
            signInWithSmartLock();
        }

        // This is reset after loadFirstFragment has run, so during this onCreate a set flag still
        // blocks the sign-in check in signInWithSmartLock.
        DeepLinkIntentHandler.sStartingWelcomestitial = false;

        if (bundle == null) {
            // Runs on a fresh start only, so rotating the screen does not trigger the ratings
            // prompt again.
            RatingsManager.getInstance().tryShowPrompt();
        }

        tryShowTooltip();
    }

    /**
     * Returns true only when the active BaseFragment consumed the back step itself; otherwise
     * onKeyDown passes the key to the default handling.
     */
    protected boolean onBack() {
        if (mActiveFragment != null && mActiveFragment instanceof BaseFragment) {
            if ((((BaseFragment) mActiveFragment).goBack())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The shared context reference is dropped and the SmartLockHelper released before
        // super.onDestroy.
        tuneinCtx = null;
        if(mAccountListener != null){
            mAccountListener.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only when the fragment navigated internally. Search always opens
        // search and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onBack())
                return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            Utils.onSearchClick(this, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {

        // On a TV device this finishes without launching LeanBackActivity again, because onCreate
        // already did that.
        finishIfTV( false );

        // clear old pending intent
        tuneinCtx.setPendingIntent(null);

        // Captured before any deep-link rewrite, so the unlock check below sees the URI as it
        // arrived.
        Uri data = intent.getData();
        LogHelper.d(LOG_TAG, "⇢ HomeActivity::onNewIntent::Data = " + (intent.getData() == null ? "null" : intent.getData().toString()));

        // Referrer and bounty handling run for every intent, including unlock links, before any
        // routing.
        handleDeepLinkReferrerParams(intent);
        mBountyManager.handleBountyLink(intent);

        // Unlock links leave early, so they skip the routing chain, the checkGoogleNowActions call
        // and the clearing of the interstitial ad context.
        if (UnlockController.isUnlockDeepLink(data)) {
            LogHelper.d(LOG_TAG, "Handling deep link intent %s", intent);
            UnlockController.startUnlockActivity(this, intent.getData());
            return;
        }

        if(DeepLinkIntentHandler.isDeepLinkIntent(intent)) {
            // From here on, every check and extra read uses the rebuilt internal intent, not the
            // original deep link.
            intent = DeepLinkIntentHandler.buildIntentFromDeepLink(this, intent);
        }

        final boolean isPushNotificationIntent = mIntentFactory.isPushNotificationIntent(intent);

        String itemToken;

        // Push taps carry their own item token as an extra; all other intents use the token stored
        // from the last deep link.
        if (isPushNotificationIntent) {
            itemToken = intent.getStringExtra("itemToken");
        } else {
            itemToken = AnalyticsSettings.getItemTokenDeepLink();
        }

        if (isPushNotificationIntent) {
            reportPushNotificationTap(intent);
        }

        LogHelper.d(LOG_TAG, "Handling intent %s", intent);

        // Branches are tested in order and only the first match runs. An intent that is both an
        // echo tune and a tune goes to echo. A deferred install item plays only when no earlier
        // type matched, and a recent station restarts only when nothing matched at all.
        if (mIntentFactory.isEchoTuneIntent(intent)) {
            echoTuneFromIntent(intent, itemToken);
        } else if (mIntentFactory.isTuneIntent(intent)) {
            tuneFromIntent(intent, itemToken);
        } else if (mIntentFactory.isBrowseCategoryIntent(intent)) {
            browseCategoryFromIntent(intent, itemToken);
        } else if (mIntentFactory.isOpenProfileIntent(intent)) {
            openProfileFromIntent(intent, itemToken);
        } else if (mIntentFactory.isOpenRegWallIntent(intent)) {
            openRegWallFromIntent(intent);
        } else if (mIntentFactory.isLandingFragmentIntent(intent)) {
            showFragmentFromIntent(intent, itemToken);
        } else if (mIntentFactory.isNavigateLandingFragmentIntent(intent)) {
            // Only records the pending item; onPostResume performs the actual selection.
            mLandingDrawerItemId = navController.HOME;
        } else if (mIntentFactory.isPremiumUpsellIntent(intent)) {
            Bundle args = new Bundle();

            // Ad upsells report the screen as "ad" and everything else as "deeplink";
            // auto_purchase is true only when the upsell came from a push tap.
            if (mIntentFactory.isAd(intent)) {
                args.putString("key_upsell_from_screen", "ad");
            } else {
                args.putString("key_upsell_from_screen", "deeplink");
            }

            args.putBoolean("auto_purchase", isPushNotificationIntent);

            UpsellController upsellController = new UpsellController(this);
            upsellController.launchUpsell(args);
        } else if (shouldExit(intent)) {
            exit();
        } else if (mIntentFactory.isSearchIntent(intent)) {
            startActivity(intent);
        } else if (mIntentFactory.isCarModeIntent(intent)) {
            startActivity(intent);
        } else if (PlaySettings.shouldTryToPlayDeferredItem()) {
            playDeferredItem();
        } else if (mIntentFactory.isWelcomeDestinationIntent(intent)) {
            routeToWelcomeDestinationIntent(intent);
        } else {
            playRecentStation();
        }

        // Called after every routed intent, except unlock links, which returned earlier.
        checkGoogleNowActions(intent);

        // Cleared after routing, so routeToWelcomeDestinationIntent can still read the context
        // before it is dropped.
        TuneIn.get().clearInterstitialAdContext();
    }

    /**
     * Resets sStationRestarted so the next launch may auto-restart, returns result 2 to any
     * caller, brings the player activity forward with the "exit_app" action, stops audio and
     * finishes this activity.
     */
    private void exit() {
        LogHelper.d(LOG_TAG, "Exit");
        sStationRestarted = false;

        setResult(2);

        // clean up activity stack and start player...
        Intent intent = mIntentFactory.buildPlayerActivityIntent(this, false);

        // CLEAR_TOP removes the activities above an existing player activity in the task instead
        // of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("exit_app");
        startActivity(intent);

        AudioSessionController.getInstance().stop();

        finish();
    }

    private void finishIfTV(boolean startLeanback) {
        if (LeanbackUtils.isTvDevice(this)) {
            if (startLeanback) {
                startActivity(new Intent(this, LeanBackActivity.class));
            }
            finish();
        }
    }

    /**
     * True only when the global setting allows it and no restart has been attempted since the last
     * exit.
     */
    private boolean shouldAutoRestartPlayer() {
        return (Globals.shouldAutoRestartPlayer() && (sStationRestarted == false));
    }

    private void checkGoogleNowActions(Intent intent) {
    }

    /**
     * Both cancels the runnable and removes its queued post, then nulls the field so the next
     * startTimer builds a fresh one.
     */
    private void stopTimer() {
        if (timerTaskCatalogUpdate != null) {
            timerTaskCatalogUpdate.cancel();
            mHandler.removeCallbacks(timerTaskCatalogUpdate);
            timerTaskCatalogUpdate = null;
        }
    }

    /**
     * The first tick fires 60000 ms after resume and later ticks are rescheduled by the runnable
     * itself; the location is also refreshed right away.
     */
    private void startTimer() {
        //run timer for 60 seconds
        timerTaskCatalogUpdate = new TimerTaskCatalogUpdateRunnable(this, 60000L);
        mHandler.postDelayed(timerTaskCatalogUpdate, 60000);
        Opml.setLocation(LocationUtil.getInstance().getLocation(this));
    }

    /**
     * Maps the extra values "home", "browse", "profile" and "recordings" to drawer items; any
     * other value selects nothing.
     */
    private void showFragmentFromIntent(Intent intent, String itemToken) {
        String fragment = intent.getStringExtra("key_landing_fragment");
        switch (fragment) {
            case "home":
                selectFragmentItem(navController.HOME);
                break;
            case "browse":
                selectFragmentItem(navController.BROWSE);
                break;
            case "profile":
                selectFragmentItem(navController.PROFILE);
                break;
            case "recordings":
                selectFragmentItem(navController.RECORDINGS);
                break;
        }
    }

    /**
     * The browse intent is already targeted at its screen, so it is forwarded unchanged.
     */
    private void browseCategoryFromIntent(Intent intent, String itemToken) {
        startActivity(intent);
    }

    /**
     * Opens the profile for the guide_id extra; autoPlay defaults to false when absent.
     */
    private void openProfileFromIntent(Intent intent, String itemToken) {
        String guideId = intent.getStringExtra("guide_id");
        boolean autoPlay = intent.getBooleanExtra("autoPlay", false);
        startActivity(mIntentFactory.buildProfileIntent(this, guideId, itemToken, null, autoPlay));
    }

    /**
     * The key_landing_value extra is passed through to the reg wall intent.
     */
    private void openRegWallFromIntent(Intent intent) {
        startActivity(mIntentFactory.buildRegWallIntent(this, intent.getStringExtra("key_landing_value")));
    }

    /**
     * Intents without a key_station value are ignored; otherwise the station plays and the echo
     * screen opens with the given item token.
     */
    private void echoTuneFromIntent(Intent intent, String itemToken) {
        String guideId = intent.getStringExtra("key_station");
        if (TextUtils.isEmpty(guideId))
            return;

        String description = guideId;
        if (TextUtils.isEmpty(description))
            return;

        PlaybackHelper.playAndOpenEcho(this, guideId, itemToken);
    }

    /**
     * With autoFollow set, the station is played and followed and the method returns; otherwise it
     * is only played. A missing or empty key_station stops both.
     */
    private void tuneFromIntent(Intent intent, String itemToken) {
        String guideId = intent.getStringExtra("key_station");
        if (TextUtils.isEmpty(guideId)) {
            return;
        }

        if (intent.getBooleanExtra("autoFollow", false)) {
            PlaybackHelper.playAndFollowItem(this, guideId, itemToken);
            return;
        }

        String description = guideId;
        if (!TextUtils.isEmpty(description)) {
            PlaybackHelper.playItem(this, guideId, itemToken, true);
        }
    }

    /**
     * Three cases: the intent's own URI has referrer params (store it and refresh the config), a
     * previously stored deep link exists (refresh under a different source name), or neither (load
     * the install referral asynchronously).
     */
    private void handleDeepLinkReferrerParams(Intent intent) {
        if (ReferrerTracker.containsReferrerParams(intent.getDataString())) {
            OptionsSettings.setLastUsedDeepLink(intent.getDataString());
            OptionsLoader.getInstance().forceRefreshConfigOnDeepLinkEntry("homeDeepLink");
        }
        else if (!TextUtils.isEmpty(OptionsSettings.getLastUsedDeepLink())) {
            //DEEP LINK VIA BRANCH IO
            OptionsLoader.getInstance().forceRefreshConfigOnDeepLinkEntry("homeBranchDeepLink");
        }
        else {
            //DEFERRED BRANCH IO APP INSTALL REFERRAL
            //Once the referral is loaded, force refresh if a last deep link has been set; otherwise do nothing
            new BranchReferralLoader().loadReferral(this, new Runnable() {
                @Override
                public void run() {
                    // Runs after the referral load completes; the config refresh happens only if a
                    // deep link was stored by then.
                    if (!TextUtils.isEmpty(OptionsSettings.getLastUsedDeepLink())) {
                        OptionsLoader.getInstance().forceRefreshConfigOnDeepLinkEntry("homeBranchDeepLink");
                    }
                }
            });
        }
    }

    /**
     * The push id comes from the "id" extra, or else from the pushId query parameter of the intent
     * URI; with neither, no tap event is reported.
     */
    private void reportPushNotificationTap(Intent intent) {
        String pushId = intent.getStringExtra("id");
        if (TextUtils.isEmpty(pushId)) {
            Uri uri = intent.getData();
            if (uri != null) {
                pushId = uri.getQueryParameter("pushId");
            }
        }
        if (!TextUtils.isEmpty(pushId)) {
            new TuneInEventReporter()
                    .reportEvent(EventReport
                            .create(AnalyticsConstants.EventCategory.PUSH, AnalyticsConstants.EventAction.TAP, pushId));
        }
    }

    /**
     * The ad context, if any, is told the welcome destination URI before the activity starts.
     */
    private void routeToWelcomeDestinationIntent(Intent intent) {
        AdContext adCntx = TuneIn.get().getInterstitialAdContext();
        if (adCntx != null) {
            adCntx.reportWelcomeStart(intent.getDataString());
        }
        startActivity(intent);
    }

    /**
     * Re-checks the flag so a direct call does nothing once the item is consumed.
     */
    private void playDeferredItem()
    {
        if (!PlaySettings.shouldTryToPlayDeferredItem())
            return;

        // Flag and stored guide id are cleared before playback starts, so the install item is
        // tried once even if playback then fails.
        PlaySettings.setShouldTryToPlayDeferredItem(false);
        String guideId = TuneIn.readPreference("install_guide_id");
        TuneIn.writePreference("install_guide_id", "");

        String itemToken = AnalyticsSettings.getItemTokenInstallReferral();
        PlaybackHelper.playItem(this, guideId, itemToken, true);
    }

    /**
     * Reads only the single most recent item. An entry missing a guide id or title is skipped
     * without setting sStationRestarted, so a later call can still try.
     */
    private void playRecentStation() {
        if (shouldAutoRestartPlayer()) {
            RecentsController rc = new RecentsController(this);
            final List<RecentItem> items = rc.getRecents(1);
            if (items.size() > 0) {
                final RecentItem current = items.get(0);
                if (TextUtils.isEmpty(current.getGuideId())
                 || TextUtils.isEmpty(current.getTitle())) {
                    // don't attempt to auto restart invalid recent entries
                    return;
                }
                LogHelper.d(LOG_TAG, "Attempt auto restart");
                // Set before the command runs, so even an aborted restart counts as the one
                // attempt for this process.
                sStationRestarted = true;
                // The command is built and run immediately; if a session is already active, the
                // restart is abandoned so existing audio is not interrupted.
                new AudioSessionCommand("AutoRestart", getAudioController()) {
                    protected void run(final AudioSession session) {
                        if((session != null) && session.isActive()){
                            LogHelper.d(LOG_TAG, "Auto restart aborted due to existing audio");
                            return;
                        }
                        PlaybackHelper.playAutoRestartedItem(TuneIn.get(), current.getGuideId());
                    }
                }.run();
            }
        }
    }

    /**
     * The token update runs only when subscribing is allowed, forcing a fresh purchases query when
     * the settings ask for it.
     */
    private void checkSubscription() {
        if (SubscriptionSettings.canSubscribe()) {
            SubscriptionController.updateToken(this, SubscriptionSettings.shouldForceGetPurchases());
        }
    }

    /**
     * If the reg wall is shown, nothing else happens here; the landing item is chosen in
     * onActivityResult instead. Otherwise sign-in is attempted once per process and a landing item
     * is selected only when no fragment is active yet.
     */
    private void loadFirstFragment() {
        if (!showRegWallIfNecessary()) {
            if (!sSmartlockChecked) {
                signInWithSmartLock();
            }

            if (mActiveFragment == null) {
                mLandingDrawerItemId = determineLandingDrawerItemId();
                if (mLandingDrawerItemId != 0) {
                    selectFragmentItem(mLandingDrawerItemId);
                    mLandingDrawerItemId = 0;
                }
            }
        }
    }

    /**
     * Fallback chain, where 0 means not found. Offline, the offline default is used. Online with
     * no subsequent startup sequence, the last seen item comes first. If that is 0, or a sequence
     * is defined, the startup flow's landing fragment tag is tried, then the default position.
     */
    private int determineLandingDrawerItemId() {
        if (!NetworkSettings.haveInternet()) {
            return navController.getOfflineDefaultPosition();
        }
        else {
            int landingFragmentId = 0;

            // without a subsequent startup flow sequence we pick the last seen fragment,
            // otherwise the landing fragment from the startup flow
            if (!StartupFlowFragmentSequenceManager.getInstance().isSubsequentStartupFlowFragmentSequenceDefined()) {
                landingFragmentId = navController.getLastSeenDrawerItemId();
            }

            if (landingFragmentId == 0) {
                String tag = StartupFlowFragmentSequenceManager.getInstance().getLandingFragment();
                landingFragmentId = navController.getDrawerItemIdForFragment(tag);
            }
            if (landingFragmentId == 0) {
                landingFragmentId = navController.getDefaultPosition();
            }
            return landingFragmentId;
        }
    }

    private void initUi() {
        refreshStatus();

        // Both navigation drawer flags are passed through unchanged to setupNavigationDrawer in
        // the base activity.
        setupNavigationDrawer(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopTimer in onPause, so at most one timer is queued while the activity is
        // in the foreground.
        startTimer();
    }

    @Override
    public void onStart() {
        super.onStart();

        // check for google now intents a little later on the UI thread
        new Handler().postDelayed(new CheckGoogleNowActionsRunnable(this), 1000);

        // Runs on every start, but mPowerAlertEnabled and the fragment tag check limit the dialog
        // to a single appearance.
        showPowerSavingDialogIfApplicable();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Position 0 is treated as no selection and is not persisted.
        if (mDrawerPosition != 0) {
            TuneIn.writePreference("selected_item", mDrawerPosition);
        }

        // The first pause ends the first launch, which makes tryShowTooltip eligible on later
        // calls.
        if (StartupFlowFragmentSequenceManager.getInstance().isFirstLaunchOfHomeActivity()) {
            StartupFlowFragmentSequenceManager.getInstance().setFirstLaunchOfHomeActivity(false);
        }

        stopTimer();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Deferring the selection to here keeps fragment transactions out of onActivityResult and
        // onNewIntent, which can run before the activity is resumed.
        if (mLandingDrawerItemId != 0) {
            selectFragmentItem(mLandingDrawerItemId);
            mLandingDrawerItemId = 0;
        }
    }

    @Override
    public void onStop() {
        // Collapses an expanded search view on stop so it is not still open when the screen
        // returns.
        if (actionBarMenu != null) {
            MenuItem item = actionBarMenu.findItem(R.id.action_bar_search);
            if (item != null) {
                MenuItemCompat.collapseActionView(item);
            }
        }
        super.onStop();
    }

    /**
     * Row types 2, 3 and 4 perform an action (a recordings tag click, opening settings, opening
     * the FAQ URL), close the drawer and keep the current fragment. Any other row converts the
     * list position to a row id and selects that fragment.
     */
    @Override
    protected void drawerItemClicked(int position) {
        NavigationDrawerController.DrawerItem item = navController.getDrawerItem(position);
        if (item != null) {
            switch (item.getRowType()) {
                case 2:
                    FragmentManager fm = getSupportFragmentManager();
                    BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.content_frame);
                    // The tag click reaches the content fragment only if it is a
                    // RecordingFragment; the drawer closes either way.
                    if (fragment instanceof RecordingFragment) {
                        ((RecordingFragment) fragment).onTagClicked(item.getId());
                    }

                    closeDrawer(true);
                    return;

                case 3:
                    onSettings(this);
                    closeDrawer(true);
                    return;

                case 4:
                    Utils.launchUrl(this, Opml.getFaqUrl());
                    closeDrawer(true);
                    return;
            }
        }

        // List positions and row ids differ, so the position is converted before
        // selectFragmentItem receives it.
        position = navController.getDrawerRowIdForListPosition(position);
        selectFragmentItem(position);
        tryShowTooltip();
    }

    private void tryShowTooltip() {
        TooltipLayout tooltip = (TooltipLayout) findViewById(R.id.home_tooltip);
        if (tooltip != null) {
            String tooltipClass = TooltipController.getShowTooltipView();
            // The tooltip shows only when a tooltip view is configured, this is not the first
            // launch of the home screen, and the user has not dismissed it.
            if (!TextUtils.isEmpty(tooltipClass) && !StartupFlowFragmentSequenceManager.getInstance().isFirstLaunchOfHomeActivity() && !TooltipController.isTooltipDismissed()) {
                tooltip.showTooltip();
            }
        }
    }

    @Override
    public void hideTooltip() {
        TooltipLayout tooltip = (TooltipLayout) findViewById(R.id.home_tooltip);
        // Hides only a tooltip that is showing, so repeated calls from the fragment do nothing
        // extra.
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.hideTooltip();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The landing item chosen here is selected later in onPostResume.
        if (requestCode == RegWallController.REQUEST_CODE_REG_WALL) {
            // coming back from the regwall
            mLandingDrawerItemId = determineLandingDrawerItemId();
            // The logout flag is cleared once the reg wall returns, so the next
            // showRegWallIfNecessary check does not reopen it for that logout.
            Globals.setShowRegWallDueToLogout(false);
        }
        else {
            // The SmartLockHelper sees every result except those from the reg wall, before the
            // unlock controller.
            if (mAccountListener != null) {
                mAccountListener.onActivityResult(requestCode, resultCode, data);
            }

            if (!UnlockController.handleActivityResult(this, requestCode, resultCode, data)) {
                // When the unlock controller did not handle the result, result code 3 returns
                // without reaching super; all other codes are passed to the base activity.
                switch (resultCode) {
                case 3:
                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onAudioMetadataUpdate(AudioSession session) {
        super.onAudioMetadataUpdate(session);
        // The action bar buttons are refreshed after the base class has processed the new
        // metadata.
        updateActionBarButtons();
    }

    @Override
    public void onAudioSessionUpdated(AudioSession session) {
        super.onAudioSessionUpdated(session);
        updateActionBarButtons();
    }

     @Override
     public void onSaveInstanceState(Bundle outState) {
         outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
         // Saves the helper's resolving state, which SmartLockHelper.readResolvingState reads back
         // into mIsSmartLockResolving on recreation.
         if (mAccountListener != null) {
             mAccountListener.saveInstanceState(outState);
         }
         super.onSaveInstanceState(outState);
         // Written after super, so the power alert flag is part of the bundle restored in
         // onCreate.
         outState.putBoolean("power_alert_enabled", mPowerAlertEnabled);
     }

    /**
     * The old snapshot is dropped first. The new one records the drawer position only when a
     * fragment is active; otherwise selectedFragment keeps its int default of 0.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        clearLastConfiguration();

        HomeScreenSnapshot snap = new HomeScreenSnapshot();
        if (mActiveFragment != null) {
            snap.selectedFragment = this.mDrawerPosition;
        }

        return snap;
    }

    /**
     * Empties the retained snapshot, resets its selection to the default position and releases it,
     * so nothing is kept from the previous configuration.
     */
    public void clearLastConfiguration() {
        if (storedConfiguration != null) {
            storedConfiguration.snapshots.clear();
            storedConfiguration.selectedFragment = navController.getDefaultPosition();
            storedConfiguration = null;
        }
    }

    /**
     * Without an ad provider no controller is built here, and mAdViewController keeps whatever
     * value the base class set.
     */
    private void buildAdViewController() {
        final AdProvider adProvider = TuneIn.get().getAdProvider();

        if (adProvider == null) {
            return;
        }

        ViewGroup bannerAdContainer = (ViewGroup) findViewById(R.id.activity_home_ad_container);

        mAdViewController = new AdViewController.Builder(adProvider)
                .withAdContainerBanner(bannerAdContainer)
                .withListener(this)
                .build();

        // The ad screen name is applied right after the controller is built, so the first ad
        // request carries it.
        updateAdScreenName(getAdScreenName());
    }

    private boolean showRegWallIfNecessary() {
        // Returns true when the reg wall was launched for a result, which makes loadFirstFragment
        // skip sign-in and landing selection.
        if (RegWallController.getInstance().shouldShowRegWall()) {
            RegWallController.getInstance().showRegWallForResult(this);
            return true;
        }

        return false;
    }

    private void signInWithSmartLock() {
        // Sign-in starts only for a logged-out user with GET_ACCOUNTS granted, and not while a
        // welcome interstitial is starting. Request code 922 identifies the helper's results,
        // which arrive through onActivityResult. The completion callback checks the subscription
        // whether or not sign-in succeeded.
        if (!AccountSettings.isUserLoggedIn() && (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) && !DeepLinkIntentHandler.sStartingWelcomestitial) {
            mAccountListener = new SmartLockHelper(this, 922, null, new SmartLockHelper.SmartLockCallback() {
                @Override
                public void onComplete(boolean success) {
                    checkSubscription();
                }
            }, mIsSmartLockResolving);
            sSmartlockChecked = true;
        }
    }

    private void showPowerSavingDialogIfApplicable() {
        // Requires the global power-save setting, the per-activity flag and API level M or higher,
        // because isPowerSaveMode is used below.
        if (Globals.getPowerSaveEnabled() && mPowerAlertEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String mfr = Build.MANUFACTURER;
            // The manufacturer name is compared in lower case, so any capitalisation matches.
            if(!TextUtils.isEmpty(mfr) && mfr.toLowerCase().contains("samsung")) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

                if (powerManager.isPowerSaveMode()) {
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment dialog = manager.findFragmentByTag("power_savings_dialog");

                    // The tag lookup prevents a second dialog when one restored by the fragment
                    // manager already exists.
                    if(dialog == null) {
                        dialog = PowerSavingDialog.newInstance();
                        ((DialogFragment)dialog).show(getSupportFragmentManager(), "power_savings_dialog");
                        mPowerAlertEnabled = false;
                    }
                }
            }
        }
    }

    /**
     * Alert whose OK button opens the system settings screen for this package named by
     * ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS.
     */
    public static class PowerSavingDialog extends DialogFragment {
        public static PowerSavingDialog newInstance() {
            PowerSavingDialog dialog = new PowerSavingDialog();
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.power_setting_dialog_title);
            builder.setMessage(R.string.power_setting_dialog_msg);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" URI scopes the settings screen to this app's own
                            // package.
                            Intent intent = new Intent(
                                    Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            getActivity().startActivity(intent);
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] results) {
        //Propagate the result to the currently active fragment
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (activeFragment != null) {
            activeFragment.onRequestPermissionsResult(requestCode, permissions, results);
        }

        // Walks the parallel permissions and results arrays; each granted entry triggers its own
        // follow-up, and denied entries are ignored.
        if (requestCode == 300) {
            for (int i = 0; i < permissions.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                        AppLifecycleEvents.onLocationGranted(this);
                    } else if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i])) {
                        signInWithSmartLock();
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public void onProfileOfflineModeChanged(boolean offline) {
        // Banner and ad changes are skipped while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        if ((mBannerViewContainer != null) && (mStaticBannerViewController != null))
        {
            // Offline shows the offline banner and disables ads; online hides the banner and
            // enables ads again. Each part runs only if its controller exists.
            if (offline) {
                mStaticBannerViewController.showOrHideStaticBanner(true, R.layout.offline_banner);
            } else {
                mStaticBannerViewController.showOrHideStaticBanner(false, R.layout.offline_banner);
            }
        }

        if (mAdViewController != null) {
            if (offline) {
                mAdViewController.setAdsEnabled(false);
            } else {
                mAdViewController.setAdsEnabled(true);
            }

        }
    }

    @Override
    public void onProfileLoaded(String nodeId, String url, Metadata metadata) {

    }
}
