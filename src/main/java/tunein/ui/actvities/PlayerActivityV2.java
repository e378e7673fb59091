/*
 * Runs the now-playing screen, which shows the current audio session's title, logo, seek bar and
 * transport buttons and lets the user control playback. Audio session callbacks from the base
 * class store the session in mAudioSession and pass resolvers built from it to a
 * NowPlayingPresenter. The presenter then calls the NowPlayingView setters here to set button
 * states, labels, seek ranges and the intents that onClick later sends with startService. Each
 * lifecycle event is forwarded to a Mosby delegate, which obtains the presenter from
 * createPresenter. The action bar and popup menus are rebuilt from session state and dimmed while
 * offline by a connectivity receiver registered from onStart to onStop, and ads run through an
 * AdViewController built in onCreate.
 */
package tunein.ui.actvities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegateImpl;
import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;
import com.beltadex.tuneinadsdkv2.model.AdRanker;

import java.util.Calendar;

import tunein.ads.CompanionAdHelper;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.analytics.CrashReporter;
import tunein.analytics.TuneInEventReporter;
import tunein.audio.audiosession.model.AudioSession;
import tunein.base.network.util.VolleyImageLoader;
import tunein.base.network.util.VolleyImageLoaderImageView;
import tunein.base.network.util.VolleyImageLoaderImageViewAnimated;
import tunein.base.views.ThemedAlertDialog;
import tunein.controllers.ShareController;
import tunein.controllers.UpsellController;
import tunein.helpers.PlaybackHelper;
import tunein.helpers.ProfilePlaybackHelper;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.Globals;
import tunein.library.common.NetworkSettings;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;
import tunein.nowplayinglite.AudioSessionNowPlayingInfoResolver;
import tunein.nowplayinglite.AudioSessionPlayerButtonStateResolver;
import tunein.nowplayinglite.AudioSessionSeekBarResolver;
import tunein.nowplayinglite.NowPlayingPresenter;
import tunein.nowplayinglite.NowPlayingView;
import tunein.player.EchoInfo;
import tunein.player.PlayListItemParcelable;
import tunein.player.TuneInAudioState;
import tunein.player.TuneInAudioType;
import tunein.settings.PlayerSettings;
import tunein.settings.SubscriptionSettings;
import tunein.startupflow.StartupFlowBountyManager;
import tunein.ui.activities.BasePlayerActivity;
import tunein.ui.helpers.UIUtils;
import tunein.unlock.UnlockSettings;
import tunein.utils.LogoUtil;

import utility.GuideItemUtils;
import utility.Utils;

public class PlayerActivityV2 extends BasePlayerActivity implements PopupMenu.OnMenuItemClickListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ActivityMvpDelegateCallback<NowPlayingView, NowPlayingPresenter>, NowPlayingView {
    private static final String LOG_TAG = PlayerActivityV2.class.getSimpleName();

    /**
     * IDs of the menu items that need a network connection;
     * adjustMenuItemIdsEnabledStateForOffline disables and dims each one it finds in a menu while
     * there is no internet.
     */
    private static final int[] menuItemIdsToDisableOffline;

    static {
        menuItemIdsToDisableOffline = new int[]{R.id.action_bar_echo,
                R.id.action_bar_preset, R.id.action_bar_share, R.id.menu_player_choose_stream};
    }

    /**
     * Mosby delegate that wires the presenter to this view. Every lifecycle method below forwards
     * to it, and it uses createPresenter and getMvpView to get both ends.
     */
    protected ActivityMvpDelegate mvpDelegate = new ActivityMvpDelegateImpl<>(this);

    private AppCompatSeekBar mSeekBar;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private TextView mSeekBubbleView;

    /**
     * Last value passed to setPlayButtonEnabled. setPauseButtonEnabled reads it to choose its
     * branch, so the order in which the presenter sets play and pause decides how the pause button
     * behaves.
     */
    private boolean mPlayButtonEnabled;
    /**
     * Cached visibility of the remaining-time label, so setIsRemainingLabelVisible skips view work
     * when nothing changed; it starts false, so a first call with false leaves the layout as
     * inflated.
     */
    private boolean mRemainingVisible;
    /**
     * Created in onCreate only on Lollipop and later, and startLoadingAnimation touches it only on
     * those versions.
     */
    private AnimatedVectorDrawableCompat mLoadingAnim;

    private DonateController donateController;
    private ImageView mLoading;

    // Helpers that do the actual work
    private CompanionAdHelper mCompanionAdHelper;
    /**
     * Created in onCreate and given the launching intent in every onStart so it can handle a
     * bounty link.
     */
    private StartupFlowBountyManager mBountyManager;
    private ActionBar mActionBar;

    // Saved Intents
    private Intent mPauseButtonIntent;
    /**
     * Each of these intents is supplied by the presenter through its matching setter and is sent
     * with startService when the matching button is tapped in onClick.
     */
    private Intent mPlayButtonIntent;
    private Intent mStopButtonIntent;
    private Intent mStopRecordButtonIntent;
    private Intent mFastForwardButtonIntent;
    private Intent mRecordButtonIntent;
    private Intent mRewindButtonIntent;

    /**
     * Most recent popup built by showPopup; updateEchoInformation adjusts its echo item when the
     * session changes while it exists.
     */
    private PopupMenu mPopup;
    /**
     * Built by adaptViewButtonShare each time the popup is prepared and set to null for
     * recordings; onShare does nothing while it is null.
     */
    private Intent mShareIntent;
    protected NowPlayingPresenter mPresenter;
    /**
     * Created lazily by setLogo; onPause removes its pending callbacks so the delayed background
     * logo load does not run after the screen pauses.
     */
    private Handler mCrossFadeHandler;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, onAudioPositionUpdate
     * skips seek bar updates so playback position does not move the thumb under the user's finger.
     */
    private boolean mUserSeeking;
    /**
     * Raw seek bar progress from the latest user drag; mMinSeekBar is added to it to get the
     * position sent to the presenter, e.g. min 120 and progress 30 gives 150.
     */
    private int mSeekProgress;
    /**
     * Set by the presenter via setBufferMax; setSeekBarProgress ignores updates while
     * Globals.getBufferSize() is below it.
     */
    private int mMaxSeekBar;
    private int mMinSeekBar;
    private boolean mLandscape;
    private AudioSession mAudioSession;
    /**
     * Guards registering and unregistering the receiver so it is registered at most once and
     * unregistered only when registered.
     */
    private boolean isReceiverRegistered;
    private final ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

    private EchoInfo mEchoInfo;

    /**
     * Whether the current station is a preset; adaptViewButtonPreset picks the full or empty heart
     * from it, refreshActions resets it and determineActionBarFeatures recomputes it.
     */
    private boolean presetCur = false;

    /** True when play button enabled state is being set due to the play button being clicked */
    private boolean mAnimateButton = false;

    /**
     * On each connectivity change broadcast it invalidates the options menu, so
     * onPrepareOptionsMenu runs again and re-enables or dims the network-dependent items.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean actionBarItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_bar_preset) {
            onPreset();
            return true;
        }
        if (itemId == R.id.action_bar_echo) {
            onEcho();
            return true;
        }
        return super.actionBarItemSelected(item);
    }

    public void animateRotateButton(int animationResId, int viewId) {
        // Plays a rotate animation from the given resource on the view with the given ID, used for
        // the fast forward and rewind buttons.
        findViewById(viewId).startAnimation(AnimationUtils.loadAnimation(this, animationResId));
    }

    public void animateScaleButton(int viewId) {
        findViewById(viewId).startAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_scale_button));
    }

    @NonNull
    @Override
    public NowPlayingPresenter createPresenter() {
        // Called by the Mosby delegate; the presenter is also kept in mPresenter because many
        // methods here call it directly.
        mPresenter = new NowPlayingPresenter();
        return mPresenter;
    }

    @Override
    protected String getAdScreenName() {
        return "NowPlaying";
    }

    @Override
    public NowPlayingView getMvpView() {
        return this;
    }

    public Object getNonMosbyLastCustomNonConfigurationInstance() {
        return null;
    }

    @Override
    public NowPlayingPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public Context getThemedContext() {
        return new ContextThemeWrapper(this, R.style.Theme_TuneIn_NowPlaying_MiniPlayer);
    }

    @Override
    public boolean isRetainInstance() {
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result codes 2 and 3 from a child activity are copied as this activity's result so they
        // reach this screen's caller too; exit() sets 2 as well, and other codes leave the result
        // unchanged.
        switch(resultCode){
            case 2:
                setResult(2, data);
                break;
            case 3:
                setResult(3, data);
                break;
            default:break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onAlarmClick() {
        // The tap is reported only when the alarm dialog helper exists; the base class handles the
        // click itself either way.
        if (alarmSettingsDialogHelper != null) {
            reportNowPlayingTap("setAlarm");
        }
        super.onAlarmClick();
    }

    @Override
    public void onAdDismissed(AdContext adContext) {
        // Upsell shows on ad close only when enabled, subscribing is possible and the last showing
        // was more than a day ago; storing the current time afterwards blocks it again for the
        // next day.
        if (shouldShowUpsellOnAdClose() && SubscriptionSettings.canSubscribe()) {
            new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.AD, AnalyticsConstants.EventAction.TAP, AnalyticsConstants.EventLabel.DISMISS_AD));
            new UpsellController(this).launchUpsellDismissAd(this);
            SubscriptionSettings.setLastUpsellOnAdCloseTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onAdFailedAdProviderDisabled() {
        // Called when the ad provider is disabled, so the why-ads button is hidden and its
        // listener removed.
        disableWhyAdsButton();
    }

    @Override
    public void onBackPressed() {
        Bundle extras = getIntent().getExtras();
        // When opened from a profile the caller gets RESULT_OK, so it can tell the player closed
        // by back press.
        if (extras != null && extras.getBoolean(ProfilePlaybackHelper.IS_FROM_PROFILE)) {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    /**
     * Update the UI using an updated state resolver
     */
    @Override
    public void onAudioMetadataUpdate(final AudioSession audioSession) {
        super.onAudioMetadataUpdate(audioSession);

        // The companion ad helper only gets metadata when medium ads are allowed, matching how the
        // ad controller was built; the session is then stored and the whole UI refreshed.
        if (mCompanionAdHelper != null && isMediumAdAllowed()) {
            mCompanionAdHelper.onAudioMetadataUpdate(audioSession);
        }

        mAudioSession = audioSession;

        updateAudioState(audioSession);
    }

    @Override
    public void onAudioPositionUpdate(final AudioSession audioSession) {
        mAudioSession = audioSession;
        // Only the seek bar is refreshed here, and not while the user is dragging it.
        if (!mUserSeeking) {
            mPresenter.updateSeekBar(AudioSessionSeekBarResolver.getInstance(audioSession));
        }
    }

    @Override
    public void onAudioSessionUpdated(final AudioSession session) {
        super.onAudioSessionUpdated(session);
        LogHelper.d(LOG_TAG, "onAudioSessionUpdated()");
        // A null session means there is nothing to show, so the home screen is started and this
        // one finished; the early return keeps the null session away from the code below.
        if (session == null) {
            LogHelper.d(LOG_TAG, "Returning to home due to null session");
            final Intent homeIntent = new IntentFactory().buildHomeIntent(this, true);
            startActivity(homeIntent);
            finish();
            return;
        }
        if (mCompanionAdHelper != null && isMediumAdAllowed()) {
            mCompanionAdHelper.onAudioSessionUpdated(session);
        }

        mAudioSession = session;

        updateAudioState(mAudioSession);
        updateEchoInformation();
    }

    @Override
    public void onClick(View v) {
        // Transport buttons each play a short animation and then send the intent the presenter
        // saved for them to the service; the UI changes only when the presenter later calls the
        // setters.
        switch (v.getId()) {
            case android.R.id.home: // back button
                reportNowPlayingTap("close");
                Bundle extras = getIntent().getExtras();
                // With no extras at all the screen returns home; with extras it returns home only
                // when "return_home_on_close" is true, otherwise it behaves as back.
                boolean returnHome = extras == null || extras.getBoolean("return_home_on_close", false);
                if (returnHome) {
                    Intent home = new IntentFactory().buildHomeIntent(this, true);
                    finish();
                    startActivity(home);
                } else {
                    onBackPressed();
                }
                break;
            case R.id.mini_player_options:
                animateScaleButton(R.id.mini_player_options);
                showPopup(v);
                break;
            case R.id.player_main_title_pri:
                openProfile();
                break;
            case R.id.player_main_info_pri:
                openProfile();
                break;
            case R.id.mini_player_button_pause:
                // Marks that the next play or pause enabled state comes from this tap.
                mAnimateButton = true;
                animateScaleButton(R.id.mini_player_button_pause);
                startService(mPauseButtonIntent);
                break;
            case R.id.mini_player_button_play:
                mAnimateButton = true;
                animateScaleButton(R.id.mini_player_button_play);
                startService(mPlayButtonIntent);
                break;
            case R.id.mini_player_button_stop:
                animateScaleButton(R.id.mini_player_button_stop);
                startService(mStopButtonIntent);
                break;
            case R.id.mini_player_button_recording:
                animateScaleButton(R.id.mini_player_button_recording);
                startService(mStopRecordButtonIntent);
                break;
            case R.id.mini_player_button_fast_forward:
                animateRotateButton(R.anim.ani_rotate_right, R.id.mini_player_button_fast_forward);
                startService(mFastForwardButtonIntent);
                break;
            case R.id.mini_player_button_rewind:
                animateRotateButton(R.anim.ani_rotate_left, R.id.mini_player_button_rewind);
                startService(mRewindButtonIntent);
                break;
            case R.id.mini_player_button_record:
                // Without storage write permission it requests it and drops this tap, so the user
                // has to tap record again after granting.
                if(checkStoragePermission()) {
                    animateScaleButton(R.id.mini_player_button_record);
                    startService(mRecordButtonIntent);
                }
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Order matters: the delegate creates the presenter right after super, and an exit intent
        // finishes before any layout is inflated or listener attached.
        super.onCreate(savedInstanceState);

        mvpDelegate.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (shouldExit(intent)) {
            exit();
            return;
        }

        mLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        donateController = new DonateController();

        setContentView(R.layout.activity_player_v2);

        // initialize the Ad View Controller
        buildAdViewController();

        if (mAdViewController != null) {
            // Tells the ad controller whether this is a recreation with saved state.
            mAdViewController.onCreate(savedInstanceState != null);
            mCompanionAdHelper = new CompanionAdHelper(mAdViewController);
        }

        mBountyManager = new StartupFlowBountyManager(this, LOG_TAG);

        // Resets the preset flag so the heart icon starts empty until a session says otherwise.
        refreshActions();

        Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            mActionBar = getSupportActionBar();
            mActionBar.setTitle(null);
            mActionBar.setSubtitle(null);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(false);
            mActionBar.setElevation(0);
            mActionBar.setHomeAsUpIndicator(R.drawable.material_chevron_down);
        }

        ImageView play = (ImageView) findViewById(R.id.mini_player_button_play);
        ImageView pause = (ImageView) findViewById(R.id.mini_player_button_pause);
        mLoading = (ImageView) findViewById(R.id.vector_player_loading);
        // On Lollipop and later the enter transition is held until the large logo is about to
        // draw, which onResume arranges, and the loading animation is prepared.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            mLoadingAnim = AnimatedVectorDrawableCompat.create(this, R.drawable.avd_loading);
        }

        mTitleView = (TextView) findViewById(R.id.player_main_title_pri);
        mSubTitleView = (TextView) findViewById(R.id.player_main_info_pri);
        ImageView mOptionImageView = (ImageView) findViewById(R.id.mini_player_options);
        ImageView fastForward = (ImageView) findViewById(R.id.mini_player_button_fast_forward);
        ImageView stop = (ImageView) findViewById(R.id.mini_player_button_stop);
        ImageView rewind = (ImageView) findViewById(R.id.mini_player_button_rewind);
        TextView record = (TextView) findViewById(R.id.mini_player_button_record);
        TextView stopRecord = (TextView) findViewById(R.id.mini_player_button_recording);

        mSeekBar = (AppCompatSeekBar) findViewById(R.id.player_progress);
        mSeekBar.incrementProgressBy(1);
        mSeekBubbleView = (TextView) findViewById(R.id.mini_player_seek_bubble);
        // In portrait the seek bar loses its padding, and for subscribers the control layout is
        // re-laid with 16dp side margins.
        if (!mLandscape) {
            mSeekBar.setPadding(0, 0, 0, 0);
            if(SubscriptionSettings.isSubscribed()) {
                setControlLayoutCentered();
            }
        }

        mTitleView.setOnClickListener(this);
        mSubTitleView.setOnClickListener(this);
        mOptionImageView.setOnClickListener(this);

        fastForward.setOnClickListener(this);

        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        stop.setOnClickListener(this);
        rewind.setOnClickListener(this);
        record.setOnClickListener(this);
        stopRecord.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is kept in actionBarMenu so updateEchoInformation can adjust the echo item
        // later without a new inflate.
        getMenuInflater().inflate(R.menu.menu_player_activity_v2, menu);

        setupActionBar(menu);

        actionBarMenu = menu;

        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the inherited context reference before the delegate and base class tear down.
        tuneinCtx = null;

        mvpDelegate.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onDisplayAdLoaded(AdContext adContext) {
        // The why-ads button appears only when the global flag is on and the user can subscribe.
        if (Globals.isNowPlayingWhyAdsEnabled()) {
            if(SubscriptionSettings.canSubscribe()) {
                enableWhyAdsButton();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware search key opens search and is consumed.
            case KeyEvent.KEYCODE_SEARCH:
                Utils.onSearchClick(this, null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Handles the popup from the options button. Choose stream and car mode return true; the
        // other matched items act and then reach the final return false.
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_player_choose_stream) {
            reportNowPlayingTap("chooseStream");
            if (mAudioSession != null) {
                PlayListItemParcelable[] items = mAudioSession.getPlayListItemOptions();
                // The dialog opens only when the session has at least one stream option.
                if (items != null && items.length > 0) {
                    showChooseStreamDialog(items);
                }
            }
            return true;
        }

        if (itemId == R.id.menu_exit) {
            reportNowPlayingTap("close");
            exit();
        } else if (itemId == R.id.menu_player_sleep_timer) {
            onSleepClick();
        } else if (itemId == R.id.menu_player_alarm) {
            onAlarmClick();
        } else if (itemId == R.id.action_bar_echo) {
            onEcho();
        } else if (itemId == R.id.action_bar_preset) {
            onPreset();
        } else if (itemId == R.id.menu_player_schedule_recording) {
            onScheduledRecordingClick();
        } else if (itemId == R.id.action_bar_share) {
            onShare();
        } else if (itemId == R.id.menu_carmode) {
            new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.CAR, AnalyticsConstants.EventAction.START, AnalyticsConstants.EventLabel.BASE));
            final Intent carMode = new Intent(this, TuneInCarModeActivity.class);
            // Reorder to front brings an existing car mode activity forward.
            carMode.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(carMode);
            return true;
        }

        return false;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // An exit intent that arrives while the screen is open finishes it the same way onCreate
        // does.
        if (shouldExit(intent)) {
            exit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_player_choose_stream) {
            reportNowPlayingTap("chooseStream");
            if (mAudioSession != null) {
                PlayListItemParcelable[] items = mAudioSession.getPlayListItemOptions();
                if (items != null && items.length > 0) {
                    showChooseStreamDialog(items);
                }
            }
            return true;
        }

        if (itemId == android.R.id.home) { // back button
            // The item is disabled first so a second tap cannot run the navigation again while
            // finishing.
            item.setEnabled(false);
            reportNowPlayingTap("close");
            Bundle extras = getIntent().getExtras();
            boolean returnHome = extras == null || extras.getBoolean("return_home_on_close", false);

            if (returnHome) {
                Intent home = new IntentFactory().buildHomeIntent(this, true);
                finish();
                startActivity(home);
            } else {
                onBackPressed();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (mCrossFadeHandler != null) {
            // Removes every pending callback, including the delayed background logo load posted by
            // setLogo.
            mCrossFadeHandler.removeCallbacksAndMessages(null);
        }

        super.onPause();
        mvpDelegate.onPause();
    }

    /**
     * Disable the action bar buttons that require internet when we are offline.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs after each menu invalidation, including connectivity changes, and returns true so
        // the menu is shown.
        adjustMenuItemIdsEnabledStateForOffline(menu);
        return true;
    }

    @Override
    protected void onPreset() {
        // After the preset toggles, determineActionBarFeatures recomputes presetCur and
        // invalidates the menu so the heart icon updates.
        getPresetController().preset();
        determineActionBarFeatures();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored; only drags move the bubble and update the
        // label.
        if (!fromUser) {
            return;
        }

        this.mSeekProgress = progress;
        // Thumb x offset in pixels, e.g. width 600, max 300 and progress 150 gives 300; the bubble
        // is then centred on it by half its width and placed one bubble height above the bar.
        int updatePos = (seekBar.getWidth() * progress) / seekBar.getMax();
        // The label gets the absolute position, progress plus the seek bar minimum.
        mPresenter.updateSeekLabel(mSeekProgress + mMinSeekBar, AudioSessionSeekBarResolver.getInstance(mAudioSession));

        mSeekBubbleView.setX(seekBar.getX() + updatePos - mSeekBubbleView.getWidth() / 2);
        mSeekBubbleView.setY(seekBar.getY() - mSeekBubbleView.getHeight());
    }

    @Override
    public void onResume() {
        super.onResume();

        mvpDelegate.onResume();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Starts the enter transition held back in onCreate once the large logo is ready to
            // draw.
            scheduleStartPostponedTransition(findViewById(R.id.player_logo_large));
        }
    }

    @Override
    public Object onRetainNonMosbyCustomNonConfigurationInstance() {
        return null;
    }

    /**
     * Perform share
     */
    @Override
    protected void onShare() {
        if (mShareIntent != null) {
            // The share is tracked with the guide ID stored in the share intent's extras.
            UIUtils.trackShareEvent(null, mShareIntent.getStringExtra("guideId"));
            startActivity(mShareIntent);
        }
    }

    @Override
    protected void onSleepClick() {
        if (settingsSleep != null) {
            reportNowPlayingTap("sleep");

            // Passes whether the sleep timer still has time remaining, along with this activity.
            settingsSleep.chooseSleepTimerDuration(TuneIn.get().getSleepTimerManager().getRemaining(getApplicationContext()) > 0, this);
        }
    }

    @Override
    protected void onStart() {
        // The session is cleared and the buttons reset before super, so nothing from an earlier
        // start is shown until a new session arrives.
        mAudioSession = null;

        mPresenter.resetButtons();
        super.onStart();

        mvpDelegate.onStart();

        // The screen is kept on only for users who are neither on the pro version nor subscribed;
        // onStop clears the flag.
        if(!TuneIn.get().isProVersion() && !SubscriptionSettings.isSubscribed()) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mBountyManager.handleBountyLink(getIntent());
        // Paired with detachConnectivityReceiver in onStop so the receiver is only active while
        // the screen is visible.
        attachConnectivityReceiver();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mUserSeeking = true;
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: drops the session, unregisters the receiver and clears keep-screen-on
        // before the delegate and base stop.
        mAudioSession = null;
        detachConnectivityReceiver();

        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mvpDelegate.onStop();
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeekBubbleView.setVisibility(View.GONE);

        // Seeks to the last dragged progress plus the minimum, then clears mUserSeeking so
        // position updates move the bar again.
        mPresenter.seek(AudioSessionSeekBarResolver.getInstance(mAudioSession), mSeekProgress + mMinSeekBar);
        mUserSeeking = false;
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();

        // Reapplies the stored session to the new content; updateAudioState does nothing when it
        // is null.
        updateAudioState(mAudioSession);
    }

    public void openProfile() {
        // Opens the station profile only when the session has a profile ID and is not an upload,
        // clearing activities above it and finishing this screen.
        String profileId = GuideItemUtils.getProfileId(mAudioSession);
        if (!TextUtils.isEmpty(profileId) && !mAudioSession.isUpload()) {
            final Intent intent = new IntentFactory().buildProfileIntent(this, profileId, null, null, false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void setBufferMax(int max) {
        // Stored only; setSeekBarProgress compares it with the buffer size.
        mMaxSeekBar = max;
    }

    @Override
    public void setBufferMin(int min) {
        // Offset added to seek bar progress before it is sent to the presenter.
        mMinSeekBar = min;
    }

    @Override
    public void setBufferProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    @Override
    public void setFastForwardButtonEnabled(boolean enabled) {
        ImageView fastForward = ((ImageView) findViewById(R.id.mini_player_button_fast_forward));
        // Disabled buttons are dimmed to 30% alpha; the text label under the button is dimmed too
        // but stays enabled.
        fastForward.setAlpha(enabled ? 1f : 0.3f);
        fastForward.setEnabled(enabled);
        TextView tv = (TextView) findViewById(R.id.mini_player_button_fast_forward_text);
        tv.setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public void setFastForwardButtonIntent(Intent intent) {
        mFastForwardButtonIntent = intent;
    }

    @Override
    public void setIsRemainingLabelVisible(boolean visible) {
        // The remaining-time label and the live label are shown one at a time.
        if (mRemainingVisible == visible) return;
        mRemainingVisible = visible;

        TextView timeLeft = (TextView)findViewById(R.id.player_time_left);
        TextView live = (TextView)findViewById(R.id.player_live);
        if (visible) {
            timeLeft.setVisibility(View.VISIBLE);
            live.setVisibility(View.GONE);
        } else {
            timeLeft.setVisibility(View.GONE);
            live.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLogo(final String url) {
        // cross fade to the small icons
        if (mCrossFadeHandler == null) {
            mCrossFadeHandler = new Handler();
        }

        VolleyImageLoaderImageViewAnimated mLogo = (VolleyImageLoaderImageViewAnimated) findViewById(R.id.player_logo_large);
        adaptImageView(url, mLogo);

        // set the image background low icon
        mCrossFadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adaptImageView(url, (ImageView)findViewById(R.id.player_logo_bg), R.drawable.station_logo);
            }
        }, mLogo.getAnimationDuration());
    }

    @Override
    public void setPauseButtonEnabled(boolean enabled) {
        // toggle between pause and play is on the pause button
        ImageView pause = (ImageView) findViewById(R.id.mini_player_button_pause);

        // When play is not enabled the pause button always shows, is dimmed and disabled when not
        // enabled, and the loading spinner runs while it is disabled; when play is enabled the
        // pause button's visibility follows enabled.
        if (!mPlayButtonEnabled) {
            pause.setVisibility(View.VISIBLE);
            pause.setAlpha(enabled ? 1f : 0.3f);
            pause.setEnabled(enabled);

            startLoadingAnimation(enabled);
        } else {
            if (mAnimateButton) {
                mAnimateButton = false;
            }

            pause.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPauseButtonIntent(Intent intent) {
        mPauseButtonIntent = intent;
    }

    @Override
    public void setPlayButtonEnabled(boolean enabled) {
        // toggle of the pause button is on play button
        ImageView play = (ImageView) findViewById(R.id.mini_player_button_play);

        if (mAnimateButton) {
            mAnimateButton = false;
        }

        play.setEnabled(enabled);
        play.setVisibility(enabled ? View.VISIBLE : View.GONE);

        mPlayButtonEnabled = enabled;
    }

    @Override
    public void setPlayButtonIntent(Intent intent) {
        mPlayButtonIntent = intent;
    }

    @Override
    public void setPresenter(final NowPlayingPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setProgressLabel(String time) {
        ((TextView)findViewById(R.id.player_time_passed)).setText(time);
    }

    @Override
    public void setRecordButtonActiveState(boolean toActive) {
        // Swaps the two record views so only one shows: the recording view when active, the record
        // view otherwise.
        TextView record = (TextView) findViewById(R.id.mini_player_button_recording);
        record.setVisibility(toActive ? View.VISIBLE : View.GONE);

        TextView stop = (TextView) findViewById(R.id.mini_player_button_record);
        stop.setVisibility(toActive ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setRecordButtonEnabled(boolean enabled) {
        // Dims the record button to 30% alpha and disables it when not enabled.
        TextView record = (TextView) findViewById(R.id.mini_player_button_record);
        record.setAlpha(enabled ? 1f : 0.3f);
        record.setEnabled(enabled);
    }

    @Override
    public void setRecordButtonIntent(Intent intent) {
        mRecordButtonIntent = intent;
    }

    @Override
    public void setRemainingLabel(String time) {
        ((TextView)findViewById(R.id.player_time_left)).setText(time);
    }

    public void setRetainInstance(boolean retainInstance) {
    }

    @Override
    public void setRewindButtonEnabled(boolean enabled) {
        ImageView rewind = ((ImageView) findViewById(R.id.mini_player_button_rewind));
        rewind.setAlpha(enabled ? 1f : 0.3f);
        rewind.setEnabled(enabled);
        TextView textView = (TextView) findViewById(R.id.mini_player_button_rewind_text);
        textView.setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public void setRewindButtonIntent(Intent intent) {
        mRewindButtonIntent = intent;
    }

    @Override
    public void setSeekBarMax(int max) {
        mSeekBar.setMax(max);
    }

    @Override
    public void setSeekBarProgress(int progress) {
        // Progress is ignored while the buffer size is below the stored maximum, e.g. buffer 100
        // with max 300 leaves the bar unchanged.
        if (Globals.getBufferSize() < mMaxSeekBar) {
            return;
        }
        mSeekBar.setProgress(progress);
    }

    @Override
    public void setSeekLabel(String time) {
        // An empty time leaves the bubble as it is.
        if (!TextUtils.isEmpty(time)) {
            mSeekBubbleView.setVisibility(View.VISIBLE);
            mSeekBubbleView.setText(time);
        }
    }

    @Override
    public void setSeekThumbVisible(boolean visible) {
        if (mSeekBar != null) {
            if (visible) {
                mSeekBar.setOnTouchListener(null);
            } else { // disable seeking
                mSeekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The thumb drawable is mutated first so its alpha change does not affect other
                // views sharing the same drawable.
                mSeekBar.getThumb().mutate().setAlpha(visible ? 255: 0);
            }
        }
    }

    @Override
    public void setStopButtonEnabled(boolean enabled) {
        ImageView stop = ((ImageView) findViewById(R.id.mini_player_button_stop));
        stop.setAlpha(enabled ? 1f : 0.3f);
        stop.setEnabled(enabled);
    }

    @Override
    public void setStopButtonIntent(Intent intent) {
        mStopButtonIntent = intent;
    }

    /**
     * Stop recording button
     */
    @Override
    public void setStopRecordButtonIntent(Intent intent) {
        mStopRecordButtonIntent = intent;
    }

    @Override
    public void setSubtitle(final String subtitle) {
        if (mSubTitleView != null) {
            mSubTitleView.setText(subtitle);
            mSubTitleView.setSelected(true);
        }
    }

    @Override
    public void setTitle(final String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setSelected(true);
        }
    }

    @Override
    protected void setupActionBar(Menu menu) {
        // The action bar gets the echo item when the setting puts comments top right and the
        // preset item otherwise; hideShowDynamicMenuItems puts the other one in the popup.
        if(menu != null) {
            if(showCommentsButtonInActionBarMenu()) {
                adaptViewButtonEcho(menu);
            } else {
                adaptViewButtonPreset(menu);
            }

            super.setupActionBar(menu);
        }
    }

    protected boolean shouldExit(Intent intent) {
        // Only intents with the action "exit_app" close the screen.
        return intent != null && "exit_app".equals(intent.getAction());
    }

    @Override
    public boolean shouldInstanceBeRetained() {
        return false;
    }

    @Override
    public void updateActionBarButtons() {
        // Custom URL presets hide the echo and share items.
        if (actionBarController != null && mAudioSession != null) {
            String guideId = mAudioSession.getPrimaryAudioGuideId();
            if (getPresetController().isCustomUrlPreset(guideId)) {
                actionBarController.setMenuItemVisible(R.id.action_bar_echo, false);
                actionBarController.setMenuItemVisible(R.id.action_bar_share, false);
            }
        }
    }

    /**
     * Loads without a fallback image resource.
     */
    private void adaptImageView(String url, ImageView iv) {
        adaptImageView(url, iv, 0);
    }

    /**
     * The view's tag holds the last URL applied, so repeated calls with the same URL skip
     * reloading and an empty URL clears only when an image was set.
     */
    private void adaptImageView(String url, ImageView iv, int imageResId) {
        // If we have no image set, and we get the empty string, then we don't care, ignore it.
        // If we have set something, and we now get an empty string, then we need to clear the image view
        // If not images have been set, and we no get a string, then clear the image view

        if (iv == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            url = null;
        }

        if (url == null && iv.getTag() == null) {
            return;
        }

        if (url != null && url.equals(iv.getTag())) {
            return;
        }

        iv.setTag(url);

        if (url == null) {
            ((VolleyImageLoaderImageView)iv).clearImageUrl();
            iv.setImageResource(R.drawable.station_logo);
        } else {
            // A resized logo URL is preferred; when offline and that size is not in the offline
            // cache, the original URL is used instead.
            String logoUrl = LogoUtil.getResizedLogoUrl(url);
            if (!NetworkSettings.haveInternet() && !VolleyImageLoader.getInstance().isImageInOfflineImageCache(logoUrl)) {
                logoUrl = url;
            }
            try {
                if (imageResId != 0) {
                    VolleyImageLoader.loadImageView((VolleyImageLoaderImageView) iv, logoUrl, imageResId);
                } else {
                    VolleyImageLoader.loadImageView((VolleyImageLoaderImageView) iv, logoUrl);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
    }

    /**
     * Choose Stream menu item
     * @param menu
     */
    private void adaptViewButtonChooseStream(Menu menu) {
        MenuItem chooseStreamItem = menu.findItem(R.id.menu_player_choose_stream);

        if (chooseStreamItem == null) {
            return;
        }

        if ((mAudioSession != null) && !mAudioSession.isDownload() &&
                !isCasting() && (mAudioSession.getType() != TuneInAudioType.Recording.ordinal())) {
            PlayListItemParcelable[] items = mAudioSession.getPlayListItemOptions();
            chooseStreamItem.setVisible(items != null && items.length > 1);
        } else {
            chooseStreamItem.setVisible(false);
        }
    }

    /**
     * Show/hide the echo item in the overflow
     */
    private void adaptViewButtonEcho(Menu menu) {
        MenuItem echo = menu.findItem(R.id.action_bar_echo);

        if (echo == null) {
            return;
        }

        if (mEchoInfo != null && mEchoInfo.canEcho() && (mAudioSession != null) && (mAudioSession.getType() != TuneInAudioType.Recording.ordinal())) {
            echo.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            echo.setVisible(true);
        } else {
            menu.removeItem(R.id.action_bar_echo);
        }
    }

    private void adaptViewButtonPreset(Menu menu) {
        MenuItem preset = menu.findItem(R.id.action_bar_preset);

        if (preset == null) {
            return;
        }

        // Full heart for a preset station, empty heart otherwise.
        preset.setIcon(presetCur ? R.drawable.material_heart_full : R.drawable.material_heart_empty);
        preset.setVisible(true);
    }

    /**
     * Show the schedule recording item, but also make sure to enabled it/disable it
     * @param menu
     */
    private void adaptViewButtonScheduleRecording(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_player_schedule_recording);

        if (item == null) {
            return;
        }

        if (mAudioSession == null) {
            enableMenuItem(item, false, false);
        } else if (mAudioSession.getState() != TuneInAudioState.Playing.ordinal() && mAudioSession.getState() != TuneInAudioState.Paused.ordinal()) {
            enableMenuItem(item, false, false);
        } else if (mAudioSession.getCanRecord()) {
            enableMenuItem(item, true, true);
        } else {
            enableMenuItem(item, false, true);
        }
    }

    /**
     * Also builds mShareIntent for onShare; with no session it returns early and keeps the
     * previous intent.
     */
    private void adaptViewButtonShare(Menu menu) {
        MenuItem share = menu.findItem(R.id.action_bar_share);

        if (share == null || mAudioSession == null) {
            return;
        }

        boolean shareVisible = mAudioSession.getType() != TuneInAudioType.Recording.ordinal();

        if (!shareVisible) {
            mShareIntent = null;
        } else {
            ShareController.AudioShareDetails shareDetails = ShareController.AudioShareDetails.fromAudioSession(mAudioSession);
            mShareIntent = new ShareController().buildShareIntent(shareDetails);
        }

        share.setVisible(mShareIntent != null);
    }

    private void adjustMenuItemIdsEnabledStateForOffline(final Menu menu) {
        // Offline items are disabled and their icons drawn at reduced alpha; online they are
        // enabled at full alpha.
        final boolean offlineMode = !NetworkSettings.haveInternet();
        for (final int menuItemId : menuItemIdsToDisableOffline) {
            final MenuItem menuItem = menu.findItem(menuItemId);
            if (menuItem != null) {
                menuItem.setEnabled(!offlineMode);
                menuItem.getIcon().setAlpha(offlineMode ? 0x99 : 0xFF);
            }
        }
    }

    private void attachConnectivityReceiver() {
        if (!isReceiverRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Returns without a controller when there is no ad provider.
     */
    private void buildAdViewController() {
        // initialize the Ad View Controller
        AdProvider adProvider = TuneIn.get().getAdProvider();

        if (adProvider == null) {
            return;
        }

        ViewGroup bannerContainer = (ViewGroup) findViewById(R.id.player_ad_container_banner);
        ViewGroup mediumContainer = (ViewGroup) findViewById(R.id.player_ad_container_medium);

        AdRanker.RankingFilter rejectRankFilter = null;
        // When medium ads are not allowed the ranking filter rejects the "300x250" format, so that
        // size is never placed.
        if (!isMediumAdAllowed()) {
            rejectRankFilter = new AdRanker.RankingFilter();
            rejectRankFilter.addRejectFormats(new String[]{"300x250"});
        }

        mAdViewController = new AdViewController.Builder(adProvider)
                .withAdContainerBanner(bannerContainer)
                .withAdContainerMedium(mediumContainer)
                .withRankingFilter(rejectRankFilter)
                .withAdRequestDelayMillis(2000)
                .withListener(this).build();

        // Ad requests wait 2000 ms, and this activity is the controller's listener for load, fail
        // and dismiss callbacks.
        updateAdScreenName(getAdScreenName());
    }

    /**
     * Example: bitrate 128, media type "mp3" and reliability 95 give "128 kbps MP3 - 95% " plus
     * the reliable string; reliability 0 drops the suffix.
     */
    private String buildStreamItemText(PlayListItemParcelable item) {
        if (item == null) {
            return null;
        }

        return item.getBitRate() + " kbps " + item.getMediaType().toUpperCase() +
                ((item.getReliability() == 0) ? "" : (" - " + item.getReliability() + "% " + getString(R.string.reliable)));
    }

    private boolean checkStoragePermission() {
        // Returns true only if write permission is already granted; otherwise it starts the
        // request with code 200 and returns false.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 200, true);
            return false;
        } else {
            return true;
        }
    }

    private void detachConnectivityReceiver() {
        if (isReceiverRegistered) {
            // An IllegalStateException from unregistering is reported instead of thrown, and the
            // flag is cleared either way.
            try {
                unregisterReceiver(mConnectivityReceiver);
            } catch (IllegalStateException e) {
                CrashReporter.logExceptionOrThrowIfDebug("Previously unregistered receiver", e);
            }
            isReceiverRegistered = false;
        }
    }

    private void determineActionBarFeatures() {
        // The preset flag is false when there is no session or when the alarm reserve is set; the
        // menu is invalidated every time so icons follow.
        boolean presetCurrent = false;
        if (mAudioSession != null && !isAlarmReserve()) {
            presetCurrent = mAudioSession.getPreset();
        }

        if (presetCurrent != presetCur) {
            presetCur = presetCurrent;
        }

        ActivityCompat.invalidateOptionsMenu(this);
    }

    private void disableWhyAdsButton() {
        View whyAdsButton = findViewById(R.id.player_why_ads);
        if (whyAdsButton != null) {
            whyAdsButton.setOnClickListener(null);
            whyAdsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any item you don't want to be clickable when it's not active should be enabled when active
     *
     * @param item      item to change
     * @param enabled   set to true if the "button" is active
     * @param clickable choose if the "button" should be clickable while inactive
     */
    private void enableMenuItem(MenuItem item, boolean enabled, boolean clickable) {
        if (item == null) {
            return;
        }

        // The whole title is recoloured, black when active and light grey when not, and clickable
        // decides whether a grey item still responds.
        final SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append(item.getTitle());

        if (enabled) {
            item.setEnabled(true);
            sb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // but allow clicks to happen
            item.setEnabled(clickable);
            sb.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        item.setTitle(sb);
    }

    private void enableWhyAdsButton() {
        View whyAds = findViewById(R.id.player_why_ads);
        if (whyAds != null) {
            // The listener is installed on every call, but the button is shown and its show event
            // reported only when it first becomes visible in portrait.
            whyAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String guideId = GuideItemUtils.getTuneId(mAudioSession);
                    new BroadcastEventReporter().reportEvent(EventReport.create(
                            AnalyticsConstants.EventCategory.AD,
                            AnalyticsConstants.EventAction.TAP,
                            AnalyticsConstants.EventLabel.WHY_ADS)
                            .withGuideId(guideId));
                    new UpsellController(v.getContext()).launchUpsellWhyAds(PlayerActivityV2.this);
                }
            });
            boolean isPhoneInPortrait = !DeviceManager.isScreenInLandscapeMode(whyAds.getContext());
            if (whyAds.getVisibility() != View.VISIBLE && isPhoneInPortrait) {
                whyAds.setVisibility(View.VISIBLE);
                new BroadcastEventReporter().reportEvent(EventReport.create(
                        AnalyticsConstants.EventCategory.AD,
                        AnalyticsConstants.EventAction.SHOW,
                        AnalyticsConstants.EventLabel.WHY_ADS));
            }
        }
    }

    private void exit() {
        // Result 2 matches the code onActivityResult passes up, so a chain of player screens can
        // close together.
        setResult(2);
        finish();
    }

    private void hideShowDynamicMenuItems(Menu menu) {
        // Places in the popup whichever of preset and echo setupActionBar did not put in the
        // action bar, then updates share, stream choice and scheduled recording.
        if (showCommentsButtonInActionBarMenu()) {
            adaptViewButtonPreset(menu);
        } else {
            adaptViewButtonEcho(menu);
        }

        adaptViewButtonShare(menu);
        adaptViewButtonChooseStream(menu);
        adaptViewButtonScheduleRecording(menu);
    }

    private boolean isMediumAdAllowed() {
        // Medium ads are off on phones in landscape, and when the unlock settings disable the
        // 300x250 size.
        return !(DeviceManager.isPhone(this) && DeviceManager.isScreenInLandscapeMode(this) ||
                (UnlockSettings.isUnlocked() && UnlockSettings.is300x250Disabled()));
    }

    private void onEcho() {
        getPresetController().echo();
    }

    @Override
    protected void onScheduledRecordingClick() {
        // The tap is reported only when the session can record; the base class handles the click
        // either way.
        if (mAudioSession != null && mAudioSession.getCanRecord()) {
            reportNowPlayingTap("schedule");
        }
        super.onScheduledRecordingClick();
    }

    private void refreshActions() {
        presetCur = false;
    }

    private void reportNowPlayingTap(String label) {
        // Reports a tap in the now-playing category with the given label.
        new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.NOW_PLAYING_V2,
                AnalyticsConstants.EventAction.TAP, label));
    }

    @TargetApi(21)
    private void scheduleStartPostponedTransition(final View sharedElement) {
        // The listener removes itself on the first pre-draw, so the postponed transition starts
        // once, when the view is laid out.
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    private void setControlLayoutCentered(){
        // we need to show the buttons in the center of the screen
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mini_player);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Full-size params with 16dp left and right margins converted to pixels.
        params.setMargins((int)UIUtils.convertDpToPixel(16, this), 0, (int)UIUtils.convertDpToPixel(16, this), 0);
        mainLayout.setLayoutParams(params);
    }

    private boolean shouldShowUpsellOnAdClose() {
        // Example: last shown 30 hours ago is before the time one calendar day back, so true; 5
        // hours ago gives false.
        if(SubscriptionSettings.showUpsellOnAdClose()) {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            long lastOptionsShowingTime = SubscriptionSettings.getLastUpsellOnAdCloseTime();
            return lastOptionsShowingTime < yesterday.getTimeInMillis();
        }

        return false;
    }

    /**
     * Shows a list of alternate streams so the user can pick one
     * @param items The available items to show for choosing
     */
    private void showChooseStreamDialog(final PlayListItemParcelable[] items) {
        // Each row shows bitrate, type and reliability; picking one plays that stream ID under the
        // current guide ID and closes the dialog, and cancel just closes.
        final ThemedAlertDialog dialog = new ThemedAlertDialog(this);
        String[] itemsArray = new String[items.length];
        for (int i = 0; i < items.length; ++i) {
            itemsArray[i] = (buildStreamItemText(items[i]));
        }
        dialog.setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface anInterface, int index) {
                PlayListItemParcelable item = items[index];

                final String guideId = mAudioSession.getPrimaryAudioGuideId();
                PlaybackHelper.playItem(TuneIn.get(), guideId, item.getStreamId(), null, false, false, false, false);
                anInterface.dismiss();
            }
        });
        dialog.setTitle(getString(R.string.choose_stream));
        dialog.setCancelable(true);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * We provide 2 options for how the comments action menu item appears.
     *
     * @return true for comments button on top right, false for vertical menu button
     */
    private boolean showCommentsButtonInActionBarMenu() {
        return PlayerSettings.useEchoButtonTopRight();
    }

    private void showPopup(View v){
        // A new popup is built on each tap, then offline dimming and the session-based items are
        // applied before it shows.
        mPopup = new PopupMenu(this, v);
        MenuInflater inflater = mPopup.getMenuInflater();
        mPopup.setOnMenuItemClickListener(this);
        inflater.inflate(R.menu.player_context_menu, mPopup.getMenu());
        adjustMenuItemIdsEnabledStateForOffline(mPopup.getMenu());
        hideShowDynamicMenuItems(mPopup.getMenu());
        mPopup.show();
    }

    private void startLoadingAnimation(boolean loadingFinished) {
        // True hides and stops the spinner, false shows and starts it; earlier versions have no
        // spinner.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(loadingFinished) {
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingAnim.stop();
            } else {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.setImageDrawable(mLoadingAnim);
                mLoadingAnim.start();
            }
        }
    }

    private void updateAudioState(AudioSession audioSession) {
        // Stores the session, updates echo and preset state, and then has the presenter refresh
        // buttons, metadata and the seek bar from resolvers over it.
        if (audioSession == null) {
            return;
        }

        mAudioSession = audioSession;

        updateEchoInformation();

        determineActionBarFeatures();

        mPresenter.updateButtonState(new AudioSessionPlayerButtonStateResolver(audioSession, this),
                TuneIn.get().isProVersion());
        mPresenter.updateMetadata(new AudioSessionNowPlayingInfoResolver(audioSession, true, this));
        mPresenter.updateSeekBar(AudioSessionSeekBarResolver.getInstance(audioSession));
        mPresenter.tryResetSeekBar(AudioSessionSeekBarResolver.getInstance(audioSession));
    }

    /**
     * Manage echo from changes in the presets or from changes in the audio session
     */
    private void updateEchoInformation() {
        // With the setting on, the echo item of the last popup is adjusted; otherwise the echo
        // item of the action bar menu, if it was created.
        if (mAudioSession != null) {
            mEchoInfo = mAudioSession.getEchoInfo();

            if (showCommentsButtonInActionBarMenu()) {
                if(mPopup != null) {
                    adaptViewButtonEcho(mPopup.getMenu());
                }
            } else if (actionBarMenu != null) {
                adaptViewButtonEcho(actionBarMenu);
            }
        }
    }
}
