/*
 * Base activity that connects each screen to the shared audio session, the action bar, runtime
 * permissions, dialogs and app-wide broadcasts. Lifecycle callbacks are forwarded, in order, to a
 * per-activity list of IActivityLifecycleListener objects, iterated over a copy of that list.
 * While the activity is started it listens to the AudioSessionController. Each session or metadata
 * update rebuilds the now-playing state, broadcasts it, and refreshes the visibility of the action
 * bar icons. Broadcast receivers are registered only between onResume and onPause. Result codes 2
 * and 3 make a parent activity finish too, so exiting or handing an intent back unwinds the whole
 * stack.
 */
package tunein.ui.actvities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import audio.library.RecordingLibrary;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tunein.activities.BaseInjectableActivity;
import tunein.ads.AdProviderHelper;
import tunein.alarm.AlarmClock;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.base.views.ContextMenuItem;
import tunein.base.views.ListDialog;
import tunein.base.views.OnDialogDismissed;
import tunein.base.views.ThemedAlertDialog;
import tunein.controllers.ThirdPartyAuthenticationController;
import tunein.controllers.UpsellController;
import tunein.follow.CustomUrlController;
import tunein.helpers.LoginEventsHelper;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.model.report.EventReport;
import tunein.network.controller.FollowController;
import tunein.nowplaying.INowPlayingButtonInfo;
import tunein.nowplaying.NowPlayingAppContext;
import tunein.nowplaying.NowPlayingAppState;
import tunein.nowplaying.TuneInAudioStateHelper;
import tunein.player.TuneInAudioState;
import tunein.prompts.RatingsManager;
import tunein.settings.SubscriptionSettings;
import tunein.ui.helpers.UIUtils;
import tunein.unlock.UnlockActivityLifecycleListener;
import tunein.utils.ABTestSettingsController;
import tunein.utils.AsyncUtil;

import utility.Utils;

/**
 * Subclasses inherit every listener role declared here. Most ad callbacks are empty, so a subclass
 * overrides only the ones it needs.
 */
public abstract class TuneInBaseActivity extends BaseInjectableActivity implements
        AdViewController.IListener,
        AudioSessionController.AudioSessionListener,
        AddCustomUrlController.IObserver,
        PresetController.ICallback
{
    private static final String LOG_TAG = TuneInBaseActivity.class.getSimpleName();

    /**
     * A single shared controller for all activities. This activity registers itself as a session
     * listener in onStart and unregisters in onStop.
     */
    private final AudioSessionController mAudioController = AudioSessionController.getInstance();
    /**
     * Static, so one listener object is shared by every instance of this class. Each instance adds
     * it to its own list in onCreate.
     */
    private static final IActivityLifecycleListener TRACKING_LISTENER = new TrackingLifecycleListener();
    private static final IActivityLifecycleListener UNLOCK_LISTENER = new UnlockActivityLifecycleListener();
    /**
     * Unlike the two static listeners above, each activity instance gets its own network change
     * listener.
     */
    private final IActivityLifecycleListener NETWORK_CHANGE_LISTENER = new NetworkChangeLifecycleListener();

    private PresetController mPresetController;

    /**
     * Static flag shared by all activities. The first refreshable activity to resume while it is
     * set restarts itself, and refresh() clears the flag.
     */
    private static boolean mNeedsRefresh = false;

    /**
     * Assigned in onCreate from getApplication(). It stays null before that, which onNewIntent and
     * shouldShowPlayerActivity check for.
     */
    protected TuneIn tuneinCtx;

    /**
     * Both helpers are created in onCreate and nulled in onDestroy, so the click and save/restore
     * paths check them for null.
     */
    protected SettingsSleepTimer settingsSleep;
    protected AlarmSettingsDialogHelper alarmSettingsDialogHelper;

    /**
     * Non-null only between onResume and onPause; a new receiver is created on each resume.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set only in onRestoreInstanceState, and only when this activity is one of the player
     * activities.
     */
    protected String onRestoreAlarmGuideId;
    protected String onRestoreAlarmStationTitle;
    protected Menu actionBarMenu;
    protected AddCustomUrlController addCustomUrlController = new AddCustomUrlController();
    protected BuyController buyController = new BuyController();
    /**
     * Stays null until setupActionBar runs from onCreateOptionsMenu. Until then,
     * updateActionBarButtons and onPrepareOptionsMenu change nothing.
     */
    protected ActionBarController actionBarController = null;
    protected TuneInAudioStateHelper audioStateHelper = new TuneInAudioStateHelper();

    /**
     * Always iterated through cloneActivityLifecycleListeners(), so a listener can subscribe or
     * unsubscribe during a callback without a ConcurrentModificationException.
     */
    private ArrayList<IActivityLifecycleListener> mActivityLifecycleListeners;
    /**
     * May stay null; every lifecycle use checks it first.
     */
    protected AdViewController mAdViewController;
    /**
     * Allows at most one list dialog at a time. showDialogMenu refuses while this is set, and the
     * dismiss callback clears it.
     */
    private ListDialog currentDialog = null;

    private ThirdPartyAuthenticationController mThirdPartyAuthenticationController;

    private ActivityCastHelper mCastHelper;
    /**
     * Used by isActivityDestroyed on API levels below 17, where Activity.isDestroyed() is not
     * available.
     */
    private boolean mHasBeenDestroyed;
    private boolean mSmartLockOngoingAttempt;


    /**
     * These controllers receive the activity at construction time, before onCreate has run.
     */
    public TuneInBaseActivity() {
        mActivityLifecycleListeners = new ArrayList<>();
        mThirdPartyAuthenticationController = new ThirdPartyAuthenticationController(this);
        mCastHelper = new ActivityCastHelper(this);
        mHasBeenDestroyed = false;
    }

    /**
     * Returns a shallow copy, so iteration is unaffected by changes to the list made during a
     * callback; the listener objects themselves are shared.
     */
    private ArrayList<IActivityLifecycleListener> cloneActivityLifecycleListeners() {
        return (ArrayList<IActivityLifecycleListener>) mActivityLifecycleListeners.clone();
    }

    /**
     * Hook for subclasses. It is the last handler tried in onOptionsItemSelected; returning false
     * leaves the item unhandled.
     */
    public boolean actionBarItemSelected(final MenuItem item) {
        return false;
    }

    /**
     * Builds a fresh NowPlayingAppState from the current audio session and stores both on the app
     * context. It returns false, changing nothing, when the context or the session is null.
     */
    private boolean adaptNowPlayingState(NowPlayingAppContext appContext) {
        boolean adaptedState = false;

        if (appContext != null) {
            final AudioSession tuneInAudio = mAudioController.getAudioSession();
            if (tuneInAudio != null) {
                appContext.setTuneInAudio(tuneInAudio);

                final NowPlayingAppState appState = new NowPlayingAppState();
                appState.setCanControlPlayback(tuneInAudio.getCanControlPlayback());

                appContext.getNowPlayingAppStateAdapter().adaptState(appState, tuneInAudio);

                appContext.setNowPlayingAppState(appState);
                adaptedState = true;
            }
        }

        return adaptedState;
    }

    private void broadcastNowPlayingEvent(NowPlayingAppContext appContext) {
        if (appContext == null) {
            return;
        }

        appContext.broadcastNowPlayingEvent();
    }

    /**
     * The broadcast happens only if the state was adapted. With no active audio session, listeners
     * receive no now-playing event.
     */
    protected void adaptNowPlayingStateAndBroadcastEvent() {
        final NowPlayingAppContext appContext = TuneIn.get().getNowPlayingAppContext();
        if (adaptNowPlayingState(appContext)) {
            broadcastNowPlayingEvent(appContext);
        }
    }


    /**
     * Each config holds a menu item id, its title and a view id. The view ids for sleep, alarm and
     * preset are the ones onActionBarViewClicked dispatches on; search uses 0.
     */
    protected ArrayList<ActionBarController.ActionBarMenuItemConfig> buildActionBarMenuItemConfigs() {
        ArrayList<ActionBarController.ActionBarMenuItemConfig> list = new ArrayList<ActionBarController.ActionBarMenuItemConfig>();
        list.add(new ActionBarController.ActionBarMenuItemConfig(R.id.action_bar_sleep, getString(R.string.settings_sleep_timer_title), R.id.sleep));
        list.add(new ActionBarController.ActionBarMenuItemConfig(R.id.action_bar_alarm, getString(R.string.settings_alarm_title), R.id.alarm));
        list.add(new ActionBarController.ActionBarMenuItemConfig(R.id.action_bar_preset, getString(R.string.menu_follows_title), R.id.preset));
        list.add(new ActionBarController.ActionBarMenuItemConfig(R.id.action_bar_echo, getString(R.string.menu_echo_title), R.id.echo));
        list.add(new ActionBarController.ActionBarMenuItemConfig(R.id.action_bar_share, getString(R.string.share), R.id.share));
        list.add(new ActionBarController.ActionBarMenuItemConfig(R.id.action_bar_search, getString(R.string.search_hint), 0));
        return list;
    }

    /**
     * Does nothing if the permission is already granted. The explanation dialog calls back here
     * with withExplanation false, so the explanation is shown at most once per request chain.
     */
    public void checkAndRequestPermission(final String permission, final int requestCode, boolean withExplanation) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (withExplanation && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionExplanation(permission, requestCode, false);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Requests only the permissions not yet granted, in a single batch. If all are granted, no
     * request is made and onRequestPermissionsResult is not called.
     */
    public void checkAndRequestPermissions(String[] permissions, int requestCode) {
        List<String> permissionsToRequest = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Dismisses the current TuneIn dialog if one exists.
     */
    protected void dismissCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * The cast helper sees every key event first; if it consumes one, normal dispatch is skipped.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (mCastHelper.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Defaults to the concrete subclass name, for example the name of the player activity class;
     * subclasses may override it.
     */
    protected String getAdScreenName() {
        return getClass().getSimpleName();
    }

    protected AudioSessionController getAudioController() {
        return mAudioController;
    }

    ActivityCastHelper getCastHelper() {
        return mCastHelper;
    }

    /**
     * Returns null when there is no now-playing context yet, which callers such as isAlarmReserve
     * treat as "no state".
     */
    protected NowPlayingAppState getNowPlayingAppState() {
        NowPlayingAppContext npAppContext = TuneIn.get().getNowPlayingAppContext();

        if (npAppContext == null) {
            return null;
        }

        return npAppContext.getNowPlayingAppState();
    }

    /**
     * Marks whether a Smart Lock sign-in with a stored credential is under way.
     */
    public void setSmartLockOngoingAttempt(boolean ongoingAttempt) {
        mSmartLockOngoingAttempt = ongoingAttempt;
    }

    /**
     * Tells the user why a Smart Lock sign-in failed.
     */
    public void createSmartLockErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    /**
     * Created lazily on first use, with this activity serving as both context and callback.
     */
    public PresetController getPresetController() {
        if (mPresetController == null) {
            mPresetController = new PresetController(this, this);
        }

        return mPresetController;
    }

    public Context getThemedContext() {
        return this;
    }

    public ThirdPartyAuthenticationController getThirdPartyAuthenticationController() {
        return mThirdPartyAuthenticationController;
    }

    @Override
    public AudioSession getTuneInAudio() {
        return mAudioController.getAudioSession();
    }

    /**
     * @return true if activity has been destroyed
     */
    public boolean isActivityDestroyed() {
        // A finishing activity counts as destroyed. After that, API 17+ asks the platform, and
        // older versions use the flag set at the start of onDestroy.
        if (isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return mHasBeenDestroyed;
        }
    }

    /**
     * Returns false when there is no now-playing state.
     */
    protected boolean isAlarmReserve() {
        NowPlayingAppState appState = getNowPlayingAppState();

        if (appState == null) {
            return false;
        }

        if (appState.isAlarmReserve()) {
            return true;
        }

        return false;
    }

    public final boolean isCasting() {
        return mAudioController.isCasting();
    }

    public boolean isMiniPlayerOpen() {
        return false;
    }

    /**
     * True only for PlayerActivity or PlayerActivityV2 instances.
     */
    protected boolean isPlayerActivity() {
        return checkPlayerInstance();
    }

    protected boolean isPresetVisible() {
        return getPresetController().isPresetVisible(this, getNowPlayingAppState());
    }

    protected boolean isRefreshable() {
        return true;
    }

    /**
     * Drives the visibility of the sleep icon in updateActionBarButtons and onPrepareOptionsMenu.
     */
    protected boolean isSleepActive() {
        if (TuneIn.get().getSleepTimerManager().isScheduled(getApplicationContext())) {
            return true;
        }
        return false;
    }

    /**
     * Reached through ActionBarOnClickListener. View ids other than buy, sleep, alarm and preset
     * are ignored.
     */
    protected void onActionBarViewClicked(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.buy:
                onBuySong();
                break;
            case R.id.sleep:
                onSleepClick();
                break;
            case R.id.alarm:
                onAlarmClick();
                break;
            case R.id.preset:
                onPreset();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result code 2 comes from stopAudioAndExit and 3 from onNewIntent. Finishing here lets a
        // child's exit close every activity below it. Super and the controllers still receive the
        // result afterwards.
        switch (resultCode) {
            case 2:
            case 3:
                finish();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
        mThirdPartyAuthenticationController.onActivityResult(requestCode, resultCode, data);
        LoginEventsHelper.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onAdDismissed(AdContext adContext) {
        // no-op for now
    }

    @Override
    public void onAdFailedAdProviderDisabled() {
        // no-op for now
    }

    /**
     * When no alarm is scheduled, the helper gets false, empty station strings and -1 for repeat,
     * start, duration and volume. After onDestroy the helper is null and the click is ignored.
     */
    protected void onAlarmClick() {
        if (alarmSettingsDialogHelper != null) {
            AlarmClock alarmClock;
            alarmClock = TuneIn.get().getAlarmClockManager().getNextScheduledAlarmClock(getApplicationContext());

            alarmSettingsDialogHelper.chooseAlarm(
                    this, alarmClock != null,
                    (alarmClock == null) ? "" : alarmClock.getStationId(),
                    (alarmClock == null) ? "" : alarmClock.getStationName(),
                    (alarmClock == null) ? -1 : alarmClock.getRepeat(),
                    (alarmClock == null) ? -1 : alarmClock.getStartUTC(),
                    (alarmClock == null) ? -1 : alarmClock.getDuration(),
                    (alarmClock == null) ? -1 : alarmClock.getVolume());
        }
    }

    /**
     * Requests dithering and a 32-bit RGBA window format for this activity's window.
     */
    public void onAttachedToWindow() {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onAudioAdFailed(AdContext adContext) {
        // no-op for now
    }

    @Override
    public void onAudioAdLoaded(AdContext adContext) {
        // no-op for now
    }

    @Override
    public void onAudioMetadataUpdate(AudioSession tuneInAudio) {
        // Metadata changes, such as a new song title, rebuild the now-playing state and refresh
        // the icons. The cast check done on full session updates is skipped here.
        adaptNowPlayingStateAndBroadcastEvent();
        updateActionBarButtons();
    }

    @Override
    public void onAudioPositionUpdate(AudioSession tuneInAudio) {

    }

    @Override
    public void onAudioSessionUpdated(AudioSession tuneInAudio) {
        // The cast state is checked before the state is rebuilt, so the rebuilt state reflects the
        // current cast route.
        mCastHelper.checkForCast(mAudioController);

        adaptNowPlayingStateAndBroadcastEvent();
        updateActionBarButtons();
    }

    /**
     * Does nothing without an audio session or when the secondary title (the song) is empty.
     */
    protected final void onBuySong() {

        final AudioSession audioSession = mAudioController.getAudioSession();

        if (audioSession != null) {

            final String songToBuy = audioSession.getSecondaryAudioTitle();

            if (!TextUtils.isEmpty(songToBuy)) {
                buyController.buySong(this, songToBuy, BuyController.UISource.NowPlaying);
            }
        }
    }

    @Override
    public void onCreate(final Bundle inState) {
        super.onCreate(inState);
        // Listeners are subscribed before anything else, but they receive onCreate only at the end
        // of this method, once all fields are set up.
        subscribeToActivityLifecycleEvents(NETWORK_CHANGE_LISTENER);
        subscribeToActivityLifecycleEvents(TRACKING_LISTENER);
        subscribeToActivityLifecycleEvents(UNLOCK_LISTENER);

        // A positive duration starts the timer, for example 900000 ms starts a 15-minute timer.
        // Zero cancels it. A negative value changes nothing but still refreshes the icons.
        settingsSleep = new SettingsSleepTimer() {
            @Override
            public void onNewDuration(final long millis) {
                if (millis > 0) {
                    TuneIn.get().getSleepTimerManager().enable(TuneInBaseActivity.this.getApplicationContext(), millis);
                } else if (millis == 0) {
                    TuneIn.get().getSleepTimerManager().disable(TuneInBaseActivity.this.getApplicationContext());
                }
                updateActionBarButtons();
            }
        };

        // After an alarm change, refreshes the icons and lets subclasses update their alarm
        // settings through updateAlarmInSettings.
        alarmSettingsDialogHelper = new AlarmSettingsDialogHelper() {
            @Override
            public void onChanged() {
                updateActionBarButtons();
                updateAlarmInSettings();
            }
        };
        // Assumes the application object is a TuneIn instance; any other type makes this cast
        // throw.
        tuneinCtx = (TuneIn) getApplication();

        // Normally a no-op, because actionBarController is still null until the options menu is
        // created.
        updateActionBarButtons();
        for (IActivityLifecycleListener io : cloneActivityLifecycleListeners()) {
            io.onCreate(this);
        }

        mThirdPartyAuthenticationController.onCreate(inState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is inflated before setupActionBar, which builds the controller and cast button
        // from it.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        setupActionBar(menu);
        actionBarMenu = menu;
        return true;
    }

    @Override
    public void onCustomUrlAdded(final String url) {
        // The custom URL is tuned only when showPlayerActivity returns true. That includes already
        // being a player activity and the car-mode case, where no player is opened. Following
        // happens in every case.
        if (showPlayerActivity()) {
            final AudioSessionController audioSessionController = AudioSessionController.getInstance();
            // Tune to the custom url
            audioSessionController.tuneCustomUrl(url, url, new TuneConfig());
        }

        // Follow the custom url
        new CustomUrlController().follow(url);
    }

    @Override
    public void onDestroy() {
        // Set first, so isActivityDestroyed reports true to anything called during the rest of the
        // teardown.
        mHasBeenDestroyed = true;

        dismissCurrentDialog();

        if (mAdViewController != null) {
            mAdViewController.onDestroy();
        }

        // Listeners are notified before the dialog helpers and menu are nulled, so they can still
        // reach them.
        for (IActivityLifecycleListener io : cloneActivityLifecycleListeners()) {
            io.onDestroy(this);
        }

        settingsSleep = null;
        alarmSettingsDialogHelper = null;
        actionBarMenu = null;

        super.onDestroy();

        mThirdPartyAuthenticationController.onDestroy();
    }

    @Override
    public void onDisplayAdFailed(AdContext adContext) {
        // no-op for now
    }

    @Override
    public void onDisplayAdLoaded(AdContext adContext) {
        // no-op for now
    }

    @Override
    public void onFallbackBannerClicked(View view) {
        // Opens the upsell screen with the "fallbackbanner" entry point, using the clicked view's
        // context rather than this activity.
        new UpsellController(view.getContext()).launchUpsell("fallbackbanner", false);
    }

    @Override
    public void onInterstitialAdClicked(AdContext adContext) {
        // no-op
    }

    @Override
    public void onInterstitialAdFailed(AdContext adContext) {
        // no-op
    }

    @Override
    public void onInterstitialAdLoaded(AdContext adContext) {
        // no-op
    }

    @Override
    public void onInterstitialDismissed(boolean userDismissable) {
        // no-op
    }

    @Override
    public void onInterstitialShown() {
        // no-op
    }

    @Override
    public void onInvalidCustomUrl(final String url) {
        // Shows only a short toast; the invalid URL is not followed or tuned.
        Toast.makeText(this, getString(R.string.add_custom_invalid_url), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // An intent arriving before onCreate, or a null intent, is ignored.
        if (null == tuneinCtx || null == intent) {
            return;
        }

        // An intent whose scheme is our package name is handed back to the caller
        Uri data = intent.getData();
        // The scheme match ignores case. Result code 3 makes the calling activity finish as well
        // in its onActivityResult.
        if (null != data && getPackageName().equalsIgnoreCase(data.getScheme())) {
            setResult(3, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handlers are tried in order: fixed items, then the shared car-mode handler, then the
        // subclass hook. The first match returns true.
        if (item.getItemId() == R.id.menu_exit) {
            stopAudioAndExit();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_bar_sleep) {
            onSleepClick();
            return true;
        } else if (item.getItemId() == R.id.action_bar_alarm) {
            onAlarmClick();
            return true;
        } else if (item.getItemId() == R.id.action_bar_search) {
            onSearchClick();
            return true;
        } else if (item.getItemId() == R.id.action_bar_echo) {
            getPresetController().echo();
            return true;
        } else if (optionsItemSelected(this, item)) {
            return true;
        } else if (actionBarItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // The receiver is unregistered first, so no broadcast reaches a paused activity. The cast
        // check stops before super.onPause.
        stopReceivingBroadcasts();

        if (mAdViewController != null) {
            mAdViewController.onPause();
        }

        for (IActivityLifecycleListener io : cloneActivityLifecycleListeners()) {
            io.onPause(this);
        }

        mCastHelper.stopCheckingForCast();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Only the sleep and alarm icons are updated here; echo and preset visibility is set in
        // updateActionBarButtons.
        if (null == actionBarController) {
            return true;
        }
        actionBarController.setMenuItemVisible(R.id.action_bar_sleep, isSleepActive());
        actionBarController.setMenuItemVisible(R.id.action_bar_alarm, shouldShowAlarmIcon());
        return true;
    }

    /**
     * Empty hook, reached from the preset action bar view; subclasses provide the behaviour.
     */
    protected void onPreset() {

    }

    // PresetController.ICallback
    @Override
    public void onPresetChanged(boolean added, String guideId) {

        // A toast is shown only when a preset was added, not when one was removed.
        if (added) {
            FollowController.showSuccessToast(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as delivered when a request is interrupted, is ignored. Only the
        // first permission's result is examined below.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 100: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Request code 100 is the location request made by requestLaunchPermissions.
                    AppLifecycleEvents.onLocationGranted(this);
                }
                break;
            }

            case 200: {
                // Request code 200 is storage for the record button. Storage is refreshed first,
                // then recording is toggled on the current session.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RecordingLibrary.getRecordingLibrary().refreshStorage();
                    final NowPlayingAppContext appContext = TuneIn.get().getNowPlayingAppContext();

                    if (appContext == null) {
                        Log.d(LOG_TAG, "onRequestPermissionsResult: invalid npAppContext");
                        break;
                    }

                    final AudioSession audio = appContext.getTuneInAudio();

                    if (audio == null) {
                        Log.d(LOG_TAG, "onRequestPermissionsResult: invalid audio");
                        break;
                    }

                    final NowPlayingAppState appState = appContext.getNowPlayingAppState();

                    if (appState == null) {
                        Log.d(LOG_TAG, "onRequestPermissionsResult: invalid npAppState");
                        break;
                    }

                    // If the button offers START_RECORDING, a Stopped or Error session is started
                    // before recording begins. Otherwise the button's action is to stop, so
                    // recording stops.
                    if (appState.getButtonStateRecord() == INowPlayingButtonInfo.ButtonStateRecord.START_RECORDING) {
                        TuneInAudioStateHelper tuneinAudioStateHelper = new TuneInAudioStateHelper();
                        boolean isStopped = tuneinAudioStateHelper.isAny(appState.getTuneInAudioState(),
                                new TuneInAudioState[] {
                                        TuneInAudioState.Stopped,
                                        TuneInAudioState.Error
                                });

                        if (isStopped) {
                            audio.play(new TuneConfig());
                        }

                        audio.startRecording();
                    } else {
                        audio.stopRecording();
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionExplanation(permissions[0], requestCode, true);
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // These keys are written by onSaveInstanceState, which dismissed the dialogs; here they
        // are reopened.
        if (savedInstanceState.getBoolean("sleepDialogIsVisible")) {
            onSleepClick();
        }

        if (savedInstanceState.getBoolean("alarmDialogIsVisible")) {

            // The station guide id and title are restored only for player activities, matching how
            // they were saved.
            if (checkPlayerInstance()) {
                final String guideId = savedInstanceState.getString("alarmGuideId");
                onRestoreAlarmGuideId = guideId;

                final String title = savedInstanceState.getString("alarmStationTitle");
                onRestoreAlarmStationTitle = title;
            }

            onAlarmClick();
        }

        // The controller restores its own state and reports whether its dialog was open.
        if (addCustomUrlController.onRestoreInstanceState(savedInstanceState, this, this)) {
            addCustomUrlController.showDialog();
        }
    }

    @Override
    public void onResume() {
        // Marks this activity as current before listeners or a possible refresh run.
        tuneinCtx.setCurrentActivity(this);
        if (mAdViewController != null) {
            mAdViewController.onResume();
        }

        startReceivingBroadcasts();

        for (IActivityLifecycleListener io : cloneActivityLifecycleListeners()) {
            io.onResume(this);
        }

        updateActionBarButtons();

        // A refresh finishes this activity and restarts it with the same intent, before
        // super.onResume is reached.
        if (getNeedsRefresh() && isRefreshable()) {
            refresh();
        }

        super.onResume();
        ABTestSettingsController.toggleSettingsModifiedBorder(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each open dialog is recorded and then dismissed, so it does not outlive the activity;
        // onRestoreInstanceState reopens it.
        boolean dialogState = settingsSleep != null && settingsSleep.dialogIsShowing();
        outState.putBoolean("sleepDialogIsVisible", dialogState);
        if (settingsSleep != null) {
            settingsSleep.dismissDialog();
        }

        if (alarmSettingsDialogHelper != null && alarmSettingsDialogHelper.dialogIsShowing()) {
            outState.putBoolean("alarmDialogIsVisible", true);

            final AudioSession tuneInAudio = mAudioController.getAudioSession();

            // The guide id and title come from the primary audio and are saved only by player
            // activities that have a session.
            if (checkPlayerInstance() && tuneInAudio != null) {
                outState.putString("alarmGuideId", tuneInAudio.getPrimaryAudioGuideId());
                outState.putString("alarmStationTitle", tuneInAudio.getPrimaryAudioTitle());
            }

            alarmSettingsDialogHelper.dismissDialog();
        }

        if (addCustomUrlController.onSaveInstanceState(outState)) {
            addCustomUrlController.dismissDialog();
        }
    }

    protected void onSearchClick() {
        // Passes a null second argument to the shared search helper.
        Utils.onSearchClick(this, null);
    }

    protected void onShare() {

    }

    protected void onSleepClick() {
        if (settingsSleep != null) {
            // The dialog is told a timer is active when more than 0 ms remain.
            boolean active = TuneIn.get().getSleepTimerManager().getRemaining(getApplicationContext()) > 0;
            settingsSleep.chooseSleepTimerDuration(active, this);
        }
    }

    /**
     * Empty hook, called when an "updateUsername" broadcast arrives.
     */
    protected void onUpdateUsername() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start. If location is already granted, nothing is asked.
        requestLaunchPermissions();

        for (IActivityLifecycleListener listener : cloneActivityLifecycleListeners()) {
            listener.onStart(this);
        }

        // Added after the listeners' onStart; onStop removes it so stopped activities get no audio
        // callbacks.
        mAudioController.addSessionListener(this);
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: listeners first, then the session listener is removed, and super.onStop
        // runs last.
        for (IActivityLifecycleListener listener : cloneActivityLifecycleListeners()) {
            listener.onStop(this);
        }

        mAudioController.removeSessionListener(this);

        super.onStop();
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Refreshes the icons whenever the content view changes.
        updateActionBarButtons();
    }

    /**
     * Rebuilds and broadcasts the now-playing state without touching the action bar.
     */
    protected void refreshStatus() {
        adaptNowPlayingStateAndBroadcastEvent();
    }

    protected void requestLaunchPermissions() {
        // Code 100 must match the location branches in onRequestPermissionsResult and
        // showPermissionExplanation.
        checkAndRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                100, true);
    }

    protected void setupActionBar(final Menu menu) {
        mCastHelper.setupActionBar(menu);

        // A new controller replaces the old one each time the menu is created. Its click listener
        // holds only a weak reference to this activity.
        actionBarController = new ActionBarController(menu, buildActionBarMenuItemConfigs(), new ActionBarOnClickListener(this));
        updateActionBarButtons();
    }

    public boolean shouldShowPlayerActivity() {
        // False before onCreate has set tuneinCtx, and in mobile car mode.
        if (tuneinCtx == null || tuneinCtx.isMobileCarMode()) {
            return false;
        } else {
            return true;
        }
    }

    public void showAddCustomUrlAlert() {
        addCustomUrlController.buildAndshowDialog(this, this);
    }

    protected void showDialogMenu(final List<ContextMenuItem> contextMenuItems, final String title) {

        // Does nothing when a dialog is already showing or when the list is null or empty.
        if (currentDialog == null && contextMenuItems != null && contextMenuItems.size() > 0) {
            currentDialog = UIUtils.getListDialog(this, title, contextMenuItems, new OnDialogDismissed() {
                @Override
                public void onDismiss() {
                    currentDialog = null;
                }
            });
            currentDialog.show();
        }
    }

    @Override
    public void showDialogMenuForPresets(final List<ContextMenuItem> contextMenuItems, final String title) {
        showDialogMenu(contextMenuItems, title);
    }

    public boolean showPlayerActivity() {
        // Opens the player with no extras.
        return showPlayerActivity(null);
    }

    public void showPermissionExplanation(final String permission, final int requestCode, final boolean selectAppsForbid) {
        String title = null;
        // With selectAppsForbid false, the explanation text is used and OK requests the permission
        // again. With true, the stronger text is used and OK only closes the dialog.
        if (!selectAppsForbid) {
            switch (requestCode) {
                case 100:
                    title = this.getString(R.string.permission_explanation_location);
                    break;
                case 400:
                case 401:
                    title = this.getString(R.string.permission_explanation_google_login);
                    break;
                case 200:
                    title = this.getString(R.string.permission_explanation_storage_record_button);
                    break;
                case 201:
                    title = this.getString(R.string.permission_explanation_storage_recordings);
                    break;
                case 202:
                    title = this.getString(R.string.permission_explanation_storage_scheduled_recording);
                    break;
            }
        } else {
            switch (requestCode) {
                case 100:
                    title = this.getString(R.string.permission_begging_location);
                    break;
                case 400:
                case 401:
                    title = this.getString(R.string.permission_begging_google_login);
                    break;
                case 200:
                    title = this.getString(R.string.permission_begging_storage_record_button);
                    break;
                case 201:
                    title = this.getString(R.string.permission_begging_storage_recordings);
                    break;
                case 202:
                    title = this.getString(R.string.permission_begging_storage_scheduled_recording);
                    break;
            }
        }
        // Request codes other than 100, 200, 201, 202, 400 and 401 leave the title null, and no
        // dialog is shown.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        final ThemedAlertDialog alert = new ThemedAlertDialog(this);
        alert.setMessage(title);
        // Not cancelable, so OK is the only way to close it; the follow-up request therefore
        // always runs in the explanation case.
        alert.setCancelable(false);
        alert.setPositiveButton(this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!selectAppsForbid) {
                    checkAndRequestPermission(permission, requestCode, false);
                }
                alert.dismiss();
            }
        });
        alert.show();
    }

    public boolean showPlayerActivity(Bundle extras) {
        // Returns true without opening anything when this is already a player activity or when the
        // player should not be shown (car mode).
        if (isPlayerActivity()) {
            return true;
        }
        if (!shouldShowPlayerActivity()) {
            return true;
        }
        try {
            IntentFactory intents = new IntentFactory();
            Intent playerIntent = intents.buildPlayerActivityIntent(tuneinCtx, extras, false, false, false, false);

            View logoView = findViewById(R.id.mini_player_logo);
            ActivityOptionsCompat options = null;
            // When a mini player logo is on screen, it becomes a shared-element transition named
            // "logo"; otherwise the default animation is used.
            if (logoView != null) {
                options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, logoView, "logo");
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(playerIntent, (options != null) ? options.toBundle() : null);
            } else {
                startActivity(playerIntent);
            }

            return true;
        } catch (ActivityNotFoundException e) {
            // The only false result is a missing player activity.
            return false;
        }
    }

    private void startReceivingBroadcasts() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // Each action maps to a hook. "launchUpsell" is honoured only when subscriptions
                // are enabled, and "tuneinSubscriptionStatusChanged" restarts refreshable
                // activities.
                if ("updateUsername".equalsIgnoreCase(action)) {
                    onUpdateUsername();
                } else if ("launchUpsell".equalsIgnoreCase(action) && SubscriptionSettings.isSubscriptionsEnabled()) {
                    // Missing extras fall back to the "broadcast" entry point, no finish on exit
                    // and a null template.
                    String entryPoint = "broadcast";
                    if (intent.hasExtra("key_upsell_from_screen")) {
                        entryPoint = intent.getStringExtra("key_upsell_from_screen");
                    }

                    boolean finishOnExit = false;
                    if (intent.hasExtra("extra_key_finish_on_exit")) {
                        finishOnExit = intent.getBooleanExtra("extra_key_finish_on_exit", false);
                    }

                    String template = null;
                    UpsellController upsellController = new UpsellController(TuneInBaseActivity.this);
                    if (intent.hasExtra("extra_key_upsell_template")) {
                        template = intent.getStringExtra("extra_key_upsell_template");
                    }

                    upsellController.launchUpsell(entryPoint, finishOnExit, template);
                } else if ("launchPrompt".equals(action)) {
                    launchPrompt();
                } else if ("tuneinSubscriptionStatusChanged".equals(action)) {
                    if (isRefreshable()) {
                        refresh();
                    }
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateUsername");
        intentFilter.addAction("launchUpsell");
        intentFilter.addAction("launchPrompt");
        intentFilter.addAction("tuneinSubscriptionStatusChanged");
        // On API 33+ the receiver is registered as not exported, so apps other than this one
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void stopReceivingBroadcasts() {
        // Safe to call repeatedly; the null check avoids unregistering a receiver twice.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public void subscribeToActivityLifecycleEvents(IActivityLifecycleListener listener) {
        // Must be called on the main thread. Adding the same listener twice means it is called
        // twice; remove takes out only one occurrence.
        AsyncUtil.assertOnMainThread();
        mActivityLifecycleListeners.add(listener);
    }

    public void unsubscribeToActivityLifecycleEvents(IActivityLifecycleListener listener) {
        AsyncUtil.assertOnMainThread();
        mActivityLifecycleListeners.remove(listener);
    }

    protected void updateActionBarButtons() {
        if (null == actionBarController) {
            return;
        }

        // Echo and preset share the same visibility rule.
        actionBarController.setMenuItemVisible(R.id.action_bar_echo, isPresetVisible());
        actionBarController.setMenuItemVisible(R.id.action_bar_preset, isPresetVisible());
        actionBarController.setMenuItemVisible(R.id.action_bar_sleep, isSleepActive());
        actionBarController.setMenuItemVisible(R.id.action_bar_alarm, shouldShowAlarmIcon());
    }

    /**
     * Updates the local ad controller, if any, and notifies other components. setPackage limits
     * the broadcast to this app's own package.
     */
    public void updateAdScreenName(String adScreenName) {
        if (mAdViewController != null) {
            mAdViewController.setScreenName(adScreenName);
        }

        Intent adScreenNameChangedBroadcast = new Intent(AdProviderHelper.ACTION_AD_SCREEN_NAME_CHANGED);
        adScreenNameChangedBroadcast.putExtra(AdProviderHelper.EXTRA_AD_SCREEN_NAME, adScreenName);
        adScreenNameChangedBroadcast.setPackage(TuneIn.get().getPackageName());
        TuneIn.get().sendBroadcast(adScreenNameChangedBroadcast);
    }

    /**
     * Called by the alarm dialog helper after each change.
     */
    protected void updateAlarmInSettings() {
        // default, do nothing
    }

    protected static class ActionBarOnClickListener implements View.OnClickListener {
        /**
         * A weak reference lets the action bar's listener outlive the activity without keeping it
         * in memory. Clicks after the activity has been collected are ignored.
         */
        private WeakReference<TuneInBaseActivity> mActivityRef = null;
        public ActionBarOnClickListener(TuneInBaseActivity activity) {
            mActivityRef = new WeakReference<TuneInBaseActivity>(activity);
        }
        @Override
        public void onClick(View v) {
            TuneInBaseActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.onActionBarViewClicked(v);
        }
    }

    private boolean checkPlayerInstance() {
        // Decides player-only behaviour, such as saving the alarm station and skipping player
        // launch.
        return (this instanceof PlayerActivity) || (this instanceof PlayerActivityV2);
    }

    public static void setNeedsRefresh(final boolean val) {
        // Static, so setting it affects every activity that resumes afterwards.
        mNeedsRefresh = val;
    }

    public static boolean getNeedsRefresh() {
        return mNeedsRefresh;
    }

    /**
     * Whether a prompt actually appears is up to the ratings manager.
     */
    private void launchPrompt() {
        final RatingsManager ratingsManager = RatingsManager.getInstance();
        ratingsManager.tryShowPrompt();
    }

    /**
     * Static, so other activities can reuse it. Only the car-mode item is handled; every other
     * item returns false.
     */
    public static boolean optionsItemSelected(Activity a, MenuItem item) {
        boolean selected = false;

        if (item != null) {
            int itemId = item.getItemId();

            if (itemId == R.id.menu_carmode) {
                onCarMode(a);
                selected = true;
            }
        }
        return selected;
    }

    private static void onCarMode(Activity a) {
        if (a == null) {
            return;
        }

        // Reports a car-mode start event before opening the car mode screen.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a
        // new one.
        final TuneInEventReporter tuneinEventReporter = new TuneInEventReporter();
        tuneinEventReporter.reportEvent(EventReport.create(AnalyticsConstants.EventCategory.CAR, AnalyticsConstants.EventAction.START, AnalyticsConstants.EventLabel.BASE));

        final Intent settings = new Intent(a, TuneInCarModeActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        a.startActivity(settings);
    }

    public static void onSettings(Activity a) {
        if (a == null)
            return;
        final Intent settings = new Intent(a, TuneInSettings.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Opened for a result with request code 1.
        a.startActivityForResult(settings, 1);
    }

    private boolean shouldShowAlarmIcon() {
        // Drives the alarm icon visibility in both icon update paths.
        if (TuneIn.get().getAlarmClockManager().isScheduled(getApplicationContext())) {
            return true;
        }
        return false;
    }

    private void refresh() {
        // The flag is cleared before restarting, so the new instance's onResume does not trigger
        // another refresh.
        setNeedsRefresh(false);
        Intent newIntent = getIntent();
        finish();
        startActivity(newIntent);
    }

    private void stopAudioAndExit() {
        synchronized (this) {
            // When casting, playback is left running and only the app exits.
            if (!mAudioController.isCasting()) {
                mAudioController.stop();
            }
        }

        final IntentFactory intentFactory = new IntentFactory();
        final Intent intent = intentFactory.buildHomeIntent(this, true);
        intent.setAction("exit_app");
        // Result code 2 makes the calling activities finish in turn. The home intent carries the
        // "exit_app" action to the home screen.
        setResult(2);
        startActivity(intent);
        finish();
    }
}
