/*
 * Shows a full-screen alarm that turns on and unlocks the display, shows the station the alarm is
 * playing, and offers snooze, stop and close. onCreate reads the alarm id from the intent extras
 * and restores the snooze id and finished flag. It also wires clicks to onClick and schedules a
 * one-time layout adjustment that depends on orientation. While registered with the audio
 * controller (onStart to onStop), each session update runs through getNowPlayingState. That method
 * starts or stops a flashing background on state transitions, refreshes station text and artwork
 * when they change, and marks the alarm finished when this alarm's session stops. The snooze id
 * and the finished flag together decide the snooze button text, whether the screen stays on, and
 * whether dismissing opens the player.
 */
package tunein.ui.actvities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import tunein.activities.BaseInjectableActivity;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.base.network.util.VolleyImageLoader;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.nowplaying.NowPlayingAppContext;
import tunein.nowplaying.NowPlayingAppState;
import tunein.nowplaying.NowPlayingStateAdapter;
import tunein.player.TuneInAudioState;
import tunein.ui.helpers.ImageBlurrer;
import tunein.ui.helpers.UIUtils;

import utility.Utils;

/**
 * Activity shown when an alarm is triggered. Supports snooze as well.
 */
public class AlarmClockActivity extends BaseInjectableActivity implements View.OnClickListener,
        AudioSessionController.AudioSessionListener {
    /**
     * Shared audio controller; this activity adds itself as a session listener in onStart and
     * removes itself in onStop.
     */
    private final AudioSessionController mAudioController = AudioSessionController.getInstance();
    /**
     * Used by getNowPlayingState to skip UI refreshes when title, subtitle and artwork URL are
     * unchanged.
     */
    private AlarmClockNowPlayingStateComparator mNowPlayingStateComparator = new AlarmClockNowPlayingStateComparator();

    /**
     * Last state pushed to the UI. It is null until the first update, so the first non-null state
     * always counts as a change.
     */
    private NowPlayingAppState mNowPlayingState = null;
    /**
     * Raw session state from the previous update, starting at 0. The flashing predicates compare
     * it with the new state to detect moves into or out of state 1.
     */
    private int mAudioState = 0;
    /**
     * Alarm that launched this screen, read from the ALARM_CLOCK_ID extra. It stays -1 without
     * extras, and becomes 0 if extras exist but lack the key, because Bundle.getLong defaults to
     * 0.
     */
    private long mOriginalmAlarmClockId = -1;
    /**
     * Id returned by the alarm manager's snooze call. Any value of 0 or more means a snooze is
     * pending (see isSnoozing). It is reset to -1 for a new alarm and saved across recreation.
     */
    private long mSnoozeAlarmClockId = -1;

    /*
     * UI elements
     */
    private ViewGroup mParentView = null;
    private ImageView mBlurredBg = null;
    private ImageView mStationLogo = null;
    private TextView mStationTitle = null;
    private TextView mStationSlogan = null;
    private ViewGroup mStationInfoContainer = null;
    private ViewGroup mStationLogoWrapper = null;

    private View mCloseButton = null;
    private TextView mSnoozeButton = null;
    private TextView mStopButton = null;
    private View mButtonSeparator = null;
    /**
     * Overlay that carries the flashing animation; stopFlashingAnimation clears it and gives it a
     * fixed color.
     */
    private View mFlashingBg = null;

    /**
     * Snooze ticker
     */
    private Handler mHandler = null;
    /**
     * Set by onStop so the posted ticker runnable returns without reposting. The runnable is not
     * removed from the handler, so it still fires once. startSnoozeUpdateTimer clears the flag
     * before starting a new ticker.
     */
    private boolean mTickerStopped = false;

    /**
     * Set once the alarm audio finished playing
     */
    private boolean mReceivedAlarmStop = false;

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate. The original alarm id is
     * not saved because it is read again from the intent.
     */
    private final String KEY_SNOOZE_ALARM_CLOCK_ID = "snoozeAlarmClockId";
    private final String KEY_RECEIVED_ALARM_STOP = "receivedAlarmStop";

    /**
     * Tells the AlarmClockManager to snooze the specified alarm
     */
    private void snoozeAlarm() {
        long alarmToSnooze = -1;

        // While a snooze is pending, the snooze alarm is snoozed again instead of the original, so
        // a second snooze reschedules the pending one.
        if (isSnoozing()) {
            alarmToSnooze = mSnoozeAlarmClockId;
        } else {
            alarmToSnooze = mOriginalmAlarmClockId;
        }

        // Negative means no alarm is known, for example when the screen was opened without extras;
        // nothing is disabled or stopped in that case.
        if (alarmToSnooze < 0) {
            Log.e("AlarmClockActivity", "snoozeAlarm failed: alarmToSnooze < 0");
            return;
        }

        // The button is disabled before the audio stops and before the new snooze id is stored.
        // onClick starts the ticker right after this method, relying on the stored id to make
        // isSnoozing true. 540000 ms is 9 × 60 × 1000.
        enableButton(mSnoozeButton, false);
        stopAlarmAudio();

        // snooze for 9 minutes
        mSnoozeAlarmClockId = TuneIn.get().getAlarmClockManager().snooze(this, alarmToSnooze, 540000L);
    }

    /**
     * Stops or removes all alarms that are already playing
     */
    private void cancelOrSkipAlarm() {
        // Runs on both close and stop with the original id, even when that id is -1.
        TuneIn.get().getAlarmClockManager().cancelOrSkip(this, mOriginalmAlarmClockId);
    }

    /**
     * No-op unless a snooze is pending; otherwise cancels it so it cannot fire after the screen is
     * dismissed.
     */
    private void cancelSnooze() {
        if (!isSnoozing()) {
            return;
        }

        TuneIn.get().getAlarmClockManager().cancel(this, mSnoozeAlarmClockId);
    }

    /**
     * Starts the player before finishing, so the player takes over when this activity goes away.
     */
    private void dismiss(boolean showPlayer) {
        if (showPlayer) {
            IntentFactory intentFactory = new IntentFactory();
            Intent intent = intentFactory.buildPlayerActivityIntent(TuneIn.get(), true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back dismisses without cancelling the alarm or the snooze, so a pending snooze stays
        // scheduled.
        dismiss(shouldShowNowPlayingOnDismiss());
    }

    @Override
    public void onClick(View v) {
        // Read once before any branch runs, so the decision reflects the state at the moment of
        // the click.
        boolean shouldShowNowPlayingOnDismiss = shouldShowNowPlayingOnDismiss();
        // Close differs from stop only in not calling stopAlarmAudio; both then cancel the alarm
        // and any snooze and dismiss.
        if (v.getId() == R.id.close) {
            cancelOrSkipAlarm();
            cancelSnooze();
            dismiss(shouldShowNowPlayingOnDismiss);
        } else if (v.getId() == R.id.snooze) {
            snoozeAlarm();
            // let the screen turn off and show the time until the snooze expires
            setKeepScreenOn(false);
            // isSnoozing is now true if the manager returned a valid id, so the ticker starts
            // counting down.
            startSnoozeUpdateTimer(this);
        } else if (v.getId() == R.id.stop) {
            stopAlarmAudio();
            cancelOrSkipAlarm();
            cancelSnooze();
            dismiss(shouldShowNowPlayingOnDismiss);
        } else if (v.getId() == R.id.stationInfoContainer) {
            // Tapping the station always opens the player and cancels nothing, whatever the snooze
            // or finished state.
            dismiss(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed to turn on and unlock the screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // FLAG_KEEP_SCREEN_ON is set above unconditionally; checkScreen in onStart clears it if
        // the alarm is snoozing or finished.
        setContentView(R.layout.activity_alarm_clock);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOriginalmAlarmClockId = bundle.getLong("ALARM_CLOCK_ID");
        }

        // Restored values override the defaults, so a recreated screen keeps its countdown and its
        // finished look.
        if (savedInstanceState != null) {
            mSnoozeAlarmClockId = savedInstanceState.getLong(KEY_SNOOZE_ALARM_CLOCK_ID);
            mReceivedAlarmStop = savedInstanceState.getBoolean(KEY_RECEIVED_ALARM_STOP);
        }

        mFlashingBg = findViewById(R.id.flashingBg);
        mBlurredBg = (ImageView) findViewById(R.id.blurredBg);
        mParentView = (ViewGroup) findViewById(R.id.parent_view);
        mStationLogo = (ImageView) findViewById(R.id.stationLogo);
        mStationTitle = (TextView) findViewById(R.id.stationTitle);
        mStationSlogan = (TextView) findViewById(R.id.stationSlogan);
        mStationInfoContainer = (ViewGroup) findViewById(R.id.stationInfoContainer);
        mStationLogoWrapper = (ViewGroup) findViewById(R.id.stationLogoWrapper);

        mCloseButton = findViewById(R.id.close);
        mSnoozeButton = (TextView) findViewById(R.id.snooze);
        mStopButton = (TextView) findViewById(R.id.stop);

        mButtonSeparator = findViewById(R.id.button_separator);

        mCloseButton.setOnClickListener(this);
        mSnoozeButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mStationInfoContainer.setOnClickListener(this);
        // Both branches defer their work to the first global layout, because view sizes are zero
        // before layout.
        if (DeviceManager.isScreenInPortraitMode(this)) {
            makeStationContainerSquareAndMakeButtonSeparatorWidthMatchSquare();
        } else {
            lineUpBottomOfStationLogoWithButtonSeparator();
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; nothing is released here.
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.d("AlarmClockActivity", "onNewIntent");
        // setIntent makes getIntent return the new alarm. A new alarm clears the snooze id and
        // finished flag, re-enables both buttons and recomputes the keep-screen-on flag.
        setIntent(intent);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mOriginalmAlarmClockId = bundle.getLong("ALARM_CLOCK_ID");
            mSnoozeAlarmClockId = -1;
            mReceivedAlarmStop = false;

            enableButton(mSnoozeButton, true);
            enableButton(mStopButton, true);
            checkScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the two values that onCreate restores.
        outState.putLong(KEY_SNOOZE_ALARM_CLOCK_ID, mSnoozeAlarmClockId);
        outState.putBoolean(KEY_RECEIVED_ALARM_STOP, mReceivedAlarmStop);
    }

    @Override
    protected void onStart() {
        LogHelper.d("AlarmClockActivity", "onStart()");
        super.onStart();
        // Registers before checkScreen and the ticker, so session updates are received while the
        // screen is visible.
        mAudioController.addSessionListener(this);

        checkScreen();
        // Restarts the countdown when returning to the screen, because onStop halted the previous
        // ticker.
        startSnoozeUpdateTimer(this);
    }

    @Override
    protected void onStop() {
        LogHelper.d("AlarmClockActivity", "onStop()");
        // Stops the ticker first, then drops the keep-screen-on flag and unregisters from the
        // controller.
        mTickerStopped = true;
        setKeepScreenOn(false);
        mAudioController.removeSessionListener(this);

        super.onStop();
    }

    @SuppressLint("NewApi")
    private void makeStationContainerSquareAndMakeButtonSeparatorWidthMatchSquare() {
        if (mParentView == null || mStationInfoContainer == null) {
            return;
        }

        mParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mStationInfoWidth = mStationInfoContainer.getWidth();
                int mStationInfoHeight = mStationInfoContainer.getHeight();

                // The side of the square is the smaller of the two dimensions.
                int sizeOfSquare = (mStationInfoWidth < mStationInfoHeight) ? mStationInfoWidth : mStationInfoHeight;

                /*
                 * Make container square to fit in the largest square possible
                 */
                int margin = 0;
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mStationInfoContainer.getLayoutParams();
                if (mStationInfoWidth > mStationInfoHeight) {
                    // narrow horizontally
                    margin = (mStationInfoWidth - mStationInfoHeight) / 2;
                    mlp.setMargins(margin, 0, margin, 0);
                } else if (mStationInfoHeight > mStationInfoWidth) {
                    // shorten vertically
                    margin = (mStationInfoHeight - mStationInfoWidth) / 2;
                    mlp.setMargins(0, margin, 0, margin);
                }

                // Layout params are only replaced when the container was not already square.
                // Integer division drops odd pixels; for example, 601x400 gives margins of 100.
                if (margin != 0) {
                    mStationInfoContainer.setLayoutParams(mlp);
                }

                /*
                 * Make separator line up with station
                 */
                if (mButtonSeparator != null) {
                    margin = (mButtonSeparator.getWidth() - sizeOfSquare) / 2;
                    mlp = (ViewGroup.MarginLayoutParams) mButtonSeparator.getLayoutParams();
                    mlp.setMargins(margin, 0, margin, 0);
                    mButtonSeparator.setLayoutParams(mlp);
                }

                // removeOnGlobalLayoutListener exists from Jelly Bean; older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStationInfoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mStationInfoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void lineUpBottomOfStationLogoWithButtonSeparator() {
        if (mParentView == null || mStationLogoWrapper == null || mButtonSeparator == null) {
            return;
        }

        mParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = getScreenHeight();
                int yCord = getYInWindow(mButtonSeparator);

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mStationLogoWrapper.getLayoutParams();
                mlp.setMargins(0, 0, 0, screenHeight - yCord);
                mStationLogoWrapper.setLayoutParams(mlp);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStationInfoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mStationInfoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Height in pixels of the default display, read from its DisplayMetrics.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Gets y location of view relative to top of window
     */
    private int getYInWindow(final View view) {
        // Returns -1 for null; the only caller has already checked that its view is not null.
        if (view == null) {
            return -1;
        }
        int[] outLocation = new int[2];
        view.getLocationInWindow(outLocation);
        return outLocation[1];
    }

    /**
     * Based on current alarm clock and snooze values, checks to see if the screen should be kept on
     */
    private void checkScreen() {
        // The flag stays on only while no snooze is pending and the alarm audio has not finished.
        setKeepScreenOn(shouldKeepScreenOn());
    }

    private void setKeepScreenOn(boolean keepScreenOn) {
        LogHelper.d("AlarmClockActivity", "setKeepScreenOn: %s", keepScreenOn);

        // The window flag only affects the screen while this window is visible.
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Starts a ticker that will keep track of the snooze timer and update the snooze button textview with the remaining time until snooze expires
     */
    private void startSnoozeUpdateTimer(final Context context) {
        if (context == null) {
            return;
        }

        // Three cases: the alarm has finished (default text, button disabled), a snooze is pending
        // (countdown ticker), or neither (default text, button enabled).
        if (mReceivedAlarmStop) {
            /*
             * The alarm audio finished; show the default snooze text and keep the button disabled.
             */
            if (mSnoozeButton != null) {
                String snoozeText = context.getResources().getString(R.string.alarm_snooze);

                mSnoozeButton.setText(snoozeText);
                enableButton(mSnoozeButton, false);
            }
        } else if (isSnoozing()) {
            // Cleared so a stop flag left by onStop does not block the new ticker.
            mTickerStopped = false;

            // Created lazily on the first snooze and reused; Handler() binds to the looper of the
            // calling thread, the main thread here.
            if (mHandler == null) {
                mHandler = new Handler();
            }

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (mTickerStopped) {
                        return;
                    }

                    // Remaining time is fetched fresh from the manager on every tick rather than
                    // counted locally.
                    long remainingTimeMs = TuneIn.get().getAlarmClockManager().getRemaining(context, mSnoozeAlarmClockId);

                    if (remainingTimeMs > 0) {
                        if (mSnoozeButton != null) {
                            enableButton(mSnoozeButton, false);

                            String snoozingText = context.getResources().getString(R.string.alarm_snoozing);

                            // Seconds are truncated; for example, 65400 ms shows as 65 seconds,
                            // formatted by UIUtils.formatTime.
                            mSnoozeButton.setText(snoozingText + " " + UIUtils.formatTime((int) (remainingTimeMs / 1000)));
                        }

                        if (mHandler != null) {
                            long now = SystemClock.uptimeMillis();
                            long nextTickTime;

                            // Aligns ticks to whole-second boundaries. With 65400 ms left, the
                            // next tick comes in 400 ms, when 65000 remain, and then every 1000 ms
                            // after that. postAtTime uses the uptimeMillis time base, which
                            // matches `now`.
                            if (remainingTimeMs % 1000 != 0) {
                                nextTickTime = remainingTimeMs % 1000; // this handles cases where there are less than one
                                                                       // full
                                                                       // second left to the snooze
                            } else {
                                nextTickTime = DateUtils.SECOND_IN_MILLIS;
                            }

                            mHandler.postAtTime(this, now + nextTickTime);
                        }
                    } else {
                        // When the snooze has run out, the default text returns, but the button
                        // stays disabled and no further tick is posted.
                        if (mSnoozeButton != null) {
                            String snoozeText = context.getResources().getString(R.string.alarm_snooze);

                            mSnoozeButton.setText(snoozeText);
                        }
                    }
                }
            };

            // The first tick runs synchronously, so the countdown text appears at once.
            r.run();
        } else {
            // Neither snoozing nor finished: the button shows its normal text and is clickable.
            if (mSnoozeButton != null) {
                String snoozeText = context.getResources().getString(R.string.alarm_snooze);

                mSnoozeButton.setText(snoozeText);
                enableButton(mSnoozeButton, true);
            }
        }
    }

    /**
     * Stops all the alarm audio
     */
    private void stopAlarmAudio() {
        AudioSessionController.getInstance().stop();
    }

    private boolean isSnoozing() {
        // -1 is the no-snooze value used throughout; any id of 0 or more counts as snoozing.
        if (mSnoozeAlarmClockId >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Disabling sets clickable to false so taps are ignored, and switches the text to the disabled
     * color; enabling restores white. A null button is ignored.
     */
    private void enableButton(TextView button, boolean enable) {
        if (button == null) {
            return;
        }

        button.setClickable(enable);

        int color = 0;

        if (enable) {
            color = this.getResources().getColor(android.R.color.white);
        } else {
            color = this.getResources().getColor(R.color.alarm_activity_button_text_disabled);
        }

        button.setTextColor(color);
    }

    private void startFlashingAnimation() {
        if (mFlashingBg != null) {
            Animation flashingAni = Utils.safeLoadAnimation(this, R.anim.alarm_activity_flashing_ani);
            mFlashingBg.startAnimation(flashingAni);
        }
    }

    @Override
    public void onAudioSessionUpdated(AudioSession audioSession) {
        // Both metadata and session callbacks feed the same refresh; position updates are ignored
        // because nothing on screen shows playback position.
        getNowPlayingState();
    }

    @Override
    public void onAudioMetadataUpdate(AudioSession audioSession) {
        getNowPlayingState();
    }

    @Override
    public void onAudioPositionUpdate(AudioSession audioSession) {
    }

    private void stopFlashingAnimation() {
        if (mFlashingBg != null) {
            mFlashingBg.clearAnimation();
            // Replaces the animated look with a fixed background color.
            mFlashingBg.setBackgroundColor(getResources().getColor(R.color.alarm_activity_flashing_bg));
        }
    }

    private boolean shouldStartFlashingAnimation(AudioSession state) {
        if (state != null) {
            // Fires only on a transition into state 1, so repeated updates in state 1 do not
            // restart the animation. Because mAudioState starts at 0, the first update in state 1
            // starts it.
            if (mAudioState != 1 && state.getState() == 1) {
                return true;
            }
        }

        return false;
    }

    private boolean shouldStopFlashingAnimation(AudioSession state) {
        if (state != null) {
            // The mirror case: fires only when leaving state 1.
            if (mAudioState == 1 && state.getState() != 1) {
                return true;
            }
        }

        return false;
    }

    private void updateUi(NowPlayingAppState nowPlayingAppState) {
        if (nowPlayingAppState != null) {
            // Each field is overwritten only when the new value is non-empty, so an empty value
            // keeps whatever was shown before. Artwork loads into the logo with a placeholder
            // drawable, and into the blurred background when blurring is supported.
            if (!TextUtils.isEmpty(nowPlayingAppState.getArtworkUrlPrimary())) {
                VolleyImageLoader.getInstance().loadImageWithVolley(mStationLogo, nowPlayingAppState.getArtworkUrlPrimary(), R.drawable.logo_bug);
                if (ImageBlurrer.isSupported()) {
                    new ImageBlurrer(this).blur(nowPlayingAppState.getArtworkUrlPrimary(), new ImageBlurrer.ImageViewImageBlurrer(mBlurredBg, R.color.alarm_activity_default_bg));
                }
            }

            if (!TextUtils.isEmpty(nowPlayingAppState.getPrimaryAudioTitle())) {
                mStationTitle.setText(nowPlayingAppState.getPrimaryAudioTitle());
            }

            if (!TextUtils.isEmpty(nowPlayingAppState.getPrimaryAudioSubTitle())) {
                mStationSlogan.setText(nowPlayingAppState.getPrimaryAudioSubTitle());
            }
        }
    }

    private void getNowPlayingState() {
        AudioSession audioSession = mAudioController.getAudioSession();
        if (audioSession != null) {
            if (shouldStartFlashingAnimation(audioSession)) {
                startFlashingAnimation();
            } else if (shouldStopFlashingAnimation(audioSession)) {
                stopFlashingAnimation();
            }

            // Stored only after both flashing checks, because they compare the previous value with
            // this one; storing it earlier would stop either check from ever firing.
            mAudioState = audioSession.getState();

            NowPlayingAppContext nowPlayingAppContext = TuneIn.get().getNowPlayingAppContext();

            if (nowPlayingAppContext != null) {
                nowPlayingAppContext.setTuneInAudio(audioSession);
                NowPlayingStateAdapter nowPlayingAppStateAdapter = nowPlayingAppContext.getNowPlayingAppStateAdapter();

                // A new state object is built on every update, so the comparator always compares
                // the kept state with a fresh one.
                NowPlayingAppState newState = new NowPlayingAppState();
                newState.setCanControlPlayback(true);

                // get the current station data for the stream
                nowPlayingAppStateAdapter.adaptState(newState, audioSession);

                // The new state is kept only when it differs, so unchanged metadata does not
                // reload images.
                if (mNowPlayingStateComparator.hasChanged(mNowPlayingState, newState)) {
                    updateUi(newState);
                    mNowPlayingState = newState;
                }
            }

            // Only a stop of the session whose ALARM_CLOCK_ID extra matches this screen's alarm
            // counts as this alarm finishing. A session without that key reads as 0.
            if (mAudioState == TuneInAudioState.Stopped.ordinal()) {
                Bundle bundle = audioSession.getExtras();
                if (bundle != null) {
                    if (mOriginalmAlarmClockId == bundle.getLong("ALARM_CLOCK_ID")) {
                        onAlarmFinished();
                    }
                }
            }
        }
    }

    /**
     * Callback when alarm finishes
     */
    private void onAlarmFinished() {
        // While a snooze is pending, a stop leaves the buttons, the screen flag and the finished
        // flag unchanged.
        if (!isSnoozing()) {
            LogHelper.d("AlarmClockActivity", "onAlarmFinished");

            enableButton(mSnoozeButton, false);
            enableButton(mStopButton, false);
            setKeepScreenOn(false);
            // Read by shouldShowNowPlayingOnDismiss, shouldKeepScreenOn and the snooze ticker, and
            // saved across recreation.
            mReceivedAlarmStop = true;
        }
    }

    /**
     * Detects changes in title, subtitle or artwork between two now playing states.
     */
    private static class AlarmClockNowPlayingStateComparator {
        /**
         * Two null states give false, and exactly one null gives true. Otherwise title, subtitle
         * and artwork URL are compared with TextUtils.equals, which treats two nulls as equal.
         */
        public boolean hasChanged(NowPlayingAppState oldState, NowPlayingAppState newState) {
            if (oldState != null || newState != null) {
                if (oldState == null || newState == null) {
                    return true;
                } else if (!TextUtils.equals(oldState.getPrimaryAudioTitle(), newState.getPrimaryAudioTitle())) {
                    return true;
                } else if (!TextUtils.equals(oldState.getPrimaryAudioSubTitle(), newState.getPrimaryAudioSubTitle())) {
                    return true;
                } else if (!TextUtils.equals(oldState.getArtworkUrlPrimary(), newState.getArtworkUrlPrimary())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Uses the same condition as shouldKeepScreenOn: the player opens on dismiss only while the
     * alarm is still actively ringing.
     */
    private boolean shouldShowNowPlayingOnDismiss() {
        /*
         * Don't show the now playing activity when snoozing or after the alarm audio finished.
         */
        return !isSnoozing() && !mReceivedAlarmStop;
    }

    /**
     * Returns true if we should keep the screen on (not snoozing and the alarm audio has not finished)
     */
    private boolean shouldKeepScreenOn() {
        return !isSnoozing() && !mReceivedAlarmStop;
    }
}
