/*
 * Runs as a started, unbound Android service that turns command intents into calls on
 * AudioSessionController. onStartCommand first maps the action string to an integer code and then
 * dispatches on that code: to the controller, to ChromeCastLocalController, or through
 * AudioSessionCommand wrappers for follow and toggle-play. onCreate resets the session, registers
 * a receiver for three audio-service broadcasts and resyncs; onDestroy unregisters it and resets
 * again. Every non-null intent that gets through dispatch restarts the ServiceShutdownTimer built
 * in onCreate.
 */
package tunein.audio.audiosession;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tunein.analytics.AnalyticsSettings;
import tunein.analytics.CrashReporter;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.model.AudioSession;
import tunein.controllers.ChromeCastLocalController;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.log.LogHelper;
import tunein.network.controller.FollowController;
import tunein.player.TuneInAudioState;
import tunein.utils.ServiceShutdownTimer;

import utility.GuideItemUtils;

public class AudioSessionService extends Service {
    private static final String LOG_TAG = LogHelper.getTag(AudioSessionService.class);
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls see this same receiver
     * object.
     */
    private final AudioSessionBroadcastReceiver mAudioSessionBroadcastReceiver;
    private final AudioSessionController mAudioSessionController;
    private ServiceShutdownTimer mServiceShutdownTimer;

    public AudioSessionService(){
        mAudioSessionController = AudioSessionController.getInstance();
        mAudioSessionBroadcastReceiver = new AudioSessionBroadcastReceiver();
    }

    /**
     * Follows or unfollows the current session's item through FollowController, using the follow
     * id GuideItemUtils derives from the session.
     */
    private void handleFollow(final boolean follow){
        AudioSessionCommand command = new AudioSessionCommand("FollowSession", mAudioSessionController, true) {
            @Override
            protected void run(AudioSession session) {
                // Every path calls finish(): after a follow succeeds, after it fails, and at once
                // when there is no session.
                if (session != null){
                    String followId = GuideItemUtils.getFollowId(session);
                    FollowController.IFollowObserver listener = new FollowController.IFollowObserver() {
                        @Override
                        public void onFollow(int command, String[] guideIds) {
                            finish();
                        }

                        @Override
                        public void onFollowError(int command, String[] guideIds, String errorMessage) {
                            finish();
                        }
                    };

                    if (follow){
                        new FollowController().follow(followId, listener);
                    }else {
                        new FollowController().unfollow(followId, listener);
                    }
                }else{
                    finish();
                }
            }
        };

        command.run();
    }

    /**
     * Pauses a playing session, resumes a paused one and otherwise starts playback
     */
    private void handleTogglePlay(final TuneConfig onPlayTuneConfig){
        AudioSessionCommand command = new AudioSessionCommand("TogglePlay", mAudioSessionController) {
            @Override
            protected void run(AudioSession session) {
                // Without a session the toggle does nothing.
                if (session != null) {
                    // States are compared by enum ordinal because the session reports its state as
                    // an int; any state other than Playing or Paused starts playback with the
                    // TuneConfig built in onStartCommand.
                    if (session.getState() == TuneInAudioState.Playing.ordinal()){
                        session.pause();
                    }else if (session.getState() == TuneInAudioState.Paused.ordinal()){
                        session.resume();
                    }else{
                        session.play(onPlayTuneConfig);
                    }
                }
            }
        };

        command.run();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes binding fail, so clients reach the service only through
        // startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(LOG_TAG, "onCreate");

        // The session is reset before the receiver is registered, and resync runs only after it is
        // registered.
        AudioSessionController.getInstance().resetSession();

        IntentFilter audioServiceIntentFilter = new IntentFilter();
        audioServiceIntentFilter.addAction("tunein.audioservice.broadcast.POSITION");
        audioServiceIntentFilter.addAction("tunein.audioservice.broadcast.STATUS");
        audioServiceIntentFilter.addAction("tunein.audioservice.broadcast.CAST_STATUS");
        registerReceiver(mAudioSessionBroadcastReceiver, audioServiceIntentFilter);

        AudioSessionController.getInstance().resync();

        // isReadyForShutdown returns true unconditionally, so nothing here holds off shutdown;
        // before it, AppLifecycleEvents gets the callback, with getPreShutdownTimeLimitMs
        // reporting 10000 ms.
        mServiceShutdownTimer = new ServiceShutdownTimer(this, 10000, new ServiceShutdownTimer.ShutdownConfig() {
            @Override
            public long getPreShutdownTimeLimitMs() {
                return 10000;
            }

            @Override
            public boolean isReadyForShutdown() {
                return true;
            }

            @Override
            public void onPreShutdown(Runnable callback) {
                AppLifecycleEvents.onAudioSessionServicePreShutdown(callback);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.d(LOG_TAG, "onDestroy");
        CrashReporter.logInfoMessage("AudioSessionService: onDestroy");
        // Pairs with the registerReceiver call in onCreate; resetSession then clears the
        // controller's session.
        unregisterReceiver(mAudioSessionBroadcastReceiver);
        mAudioSessionController.resetSession();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent returns before the shutdown timer is restarted.
        if (intent == null) {
            LogHelper.d(LOG_TAG, "onStartCommand called with null intent");
            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();
        // -1 marks an unrecognised action and reaches the logging default branch of the second
        // switch. The codes 0 to 15 only link the two switches; for example, PAUSE maps to 3 and
        // case 3 calls pause().
        int keepAliveReason = -1;
        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException.
        switch (action) {
            case ACTION_CAST_DISCONNECT:
                keepAliveReason = 7;
                break;
            case ACTION_FAST_FORWARD:
                keepAliveReason = 10;
                break;
            case ACTION_PAUSE:
                keepAliveReason = 3;
                break;
            case ACTION_RESUME:
                keepAliveReason = 4;
                break;
            case ACTION_REWIND:
                keepAliveReason = 11;
                break;
            case ACTION_STOP:
                keepAliveReason = 2;
                break;
            case ACTION_FOLLOW_ACTIVE:
                keepAliveReason = 5;
                break;
            case ACTION_UNFOLLOW_ACTIVE:
                keepAliveReason = 6;
                break;
            case ACTION_TUNE:
                keepAliveReason = 0;
                break;
            case ACTION_TUNE_URL:
                keepAliveReason = 1;
                break;
            case ACTION_TOGGLE_PLAY:
                keepAliveReason = 12;
                break;
            case ACTION_RECORD_START:
                keepAliveReason = 13;
                break;
            case ACTION_RECORD_STOP:
                keepAliveReason = 14;
                break;
            case ACTION_ON_CAST_DISCONNECT:
                keepAliveReason = 8;
                break;
            // Code 15 has an empty branch, so a keep-alive's only effect is the timer restart
            // after the dispatch switch.
            case ACTION_KEEP_ALIVE:
                keepAliveReason = 15;
                break;
            case ACTION_WIDGET_REFRESH:
                keepAliveReason = 9;
                break;
            default:
                break;
        }

        switch(keepAliveReason) {
            case 0:
                String guideId = intent.getStringExtra(EXTRA_GUIDE_ID);
                TuneConfig tuneConfig = intent.getParcelableExtra(EXTRA_TUNE_CONFIG);
                // tuneGuideItem receives whatever the extras hold, null where the intent lacked
                // them.
                mAudioSessionController.tuneGuideItem(guideId, tuneConfig);
                break;
            case 1:
                String url = intent.getStringExtra(EXTRA_URL);
                String title = intent.getStringExtra(EXTRA_TITLE);
                // The URL tune always uses a new TuneConfig; no config is read from the intent.
                AudioSessionController.getInstance().tuneCustomUrl(url, title, new TuneConfig());
                break;
            case 2:
                mAudioSessionController.stop();
                break;
            case 3:
                mAudioSessionController.pause();
                break;
            case 4:
                mAudioSessionController.resume();
                break;
            case 5:
                handleFollow(true);
                break;
            case 6:
                handleFollow(false);
                break;
            case 7:
                mAudioSessionController.detachCast();
                break;
            case 8:
                ChromeCastLocalController.getInstance().onCastDisconnect();
                break;
            case 9:
                mAudioSessionController.widgetRefresh();
                break;
            case 10:
                // Fast-forward and rewind pass fixed offsets of +30 and -30 to seekByOffset.
                mAudioSessionController.seekByOffset(30);
                break;
            case 11:
                mAudioSessionController.seekByOffset(-30);
                break;
            case 12:
                // A missing source extra yields 0, which the inner default branch rejects by
                // throwing before any toggle; source 2, for example, sets the widget item token
                // and then toggles.
                int playSource = intent.getIntExtra(EXTRA_PLAY_SOURCE, 0);
                final TuneConfig onPlayTuneConfig = new TuneConfig();
                // 1: manual restart, 2: widget
                switch (playSource){
                    case 1:
                        onPlayTuneConfig.setItemToken(AnalyticsSettings.getItemTokenManualRestart());
                        break;
                    case 2:
                        onPlayTuneConfig.setItemToken(AnalyticsSettings.getItemTokenWidget());
                        break;
                    default:
                        throw new RuntimeException("Unexpected playSource: " + playSource);
                }

                handleTogglePlay(onPlayTuneConfig);
                break;
            case 13:
                mAudioSessionController.startRecording();
                break;
            case 14:
                mAudioSessionController.stopRecording();
                break;
            case 15:
                break;
            default:
                LogHelper.w(LOG_TAG, "Unhandled action: " + action);
                break;
        }

        // Reached by every non-null intent, handled or not, unless the toggle-play branch threw
        // first.
        mServiceShutdownTimer.restart();

        // START_NOT_STICKY means Android does not recreate the service by itself after killing it;
        // a new startService call is needed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogHelper.d(LOG_TAG, "onTaskRemoved");
        CrashReporter.logInfoMessage("AudioSessionService: onTaskRemoved");
        // Removing the app's task stops playback through the controller; the service itself is not
        // stopped here.
        mAudioSessionController.stop();
    }

    /**
     * These strings must stay identical to the factory's constants of the same name;
     * WIDGET_REFRESH appears only in this class.
     */
    private static final String ACTION_CAST_DISCONNECT = "tunein.audio.audiosession.CAST_DISCONNECT";
    private static final String ACTION_FAST_FORWARD = "tunein.audio.audiosession.FAST_FORWARD";
    private static final String ACTION_FOLLOW_ACTIVE = "tunein.audio.audiosession.FOLLOW_ACTIVE";
    private static final String ACTION_KEEP_ALIVE = "tunein.audio.audiosession.KEEP_ALIVE";
    private static final String ACTION_ON_CAST_DISCONNECT = "tunein.audio.audiosession.ON_CAST_DISCONNECT";
    private static final String ACTION_PAUSE = "tunein.audio.audiosession.PAUSE";
    private static final String ACTION_RECORD_START = "tunein.audio.audiosession.RECORD_START";
    private static final String ACTION_RECORD_STOP = "tunein.audio.audiosession.RECORD_STOP";
    private static final String ACTION_RESUME = "tunein.audio.audiosession.RESUME";
    private static final String ACTION_REWIND = "tunein.audio.audiosession.REWIND";
    private static final String ACTION_STOP = "tunein.audio.audiosession.STOP";
    private static final String ACTION_TOGGLE_PLAY= "tunein.audio.audiosession.TOGGLE_PLAY";
    private static final String ACTION_TUNE = "tunein.audio.audiosession.TUNE";
    private static final String ACTION_TUNE_URL = "tunein.audio.audiosession.TUNE_URL";
    private static final String ACTION_UNFOLLOW_ACTIVE = "tunein.audio.audiosession.UNFOLLOW_ACTIVE";
    private static final String ACTION_WIDGET_REFRESH = "tunein.audio.audiosession.WIDGET_REFRESH";

    /**
     * Keys must match those the factory writes, or the reads above fall back to null and 0.
     */
    private static final String EXTRA_GUIDE_ID = "guideId";
    private static final String EXTRA_TUNE_CONFIG = "tuneConfig";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PLAY_SOURCE = "source";
}
