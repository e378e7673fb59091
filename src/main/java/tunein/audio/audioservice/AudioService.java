/*
 * Runs playback in a started, unbound Android service that is driven entirely by intents. Callers
 * send one of the ACTION_ commands with extras, and onStartCommand forwards it to the
 * AudioPlayerController, applying any ServiceConfig in the intent first for most actions. onCreate
 * builds the controller and the helper components and registers them as player listeners, so every
 * update fans out to the media session, the foreground notification, status broadcasts, widgets,
 * the ad and recording reporters and the third-party trackers. It also registers receivers for
 * connectivity and config refresh. A ServiceShutdownTimer, restarted on every command, lets the
 * service stop once playback is inactive, and onDestroy unregisters the receivers and tears the
 * components down.
 */
package tunein.audio.audioservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.android.gms.cast.CastDevice;

import tunein.ads.AdProviderHelper;
import tunein.ads.PrerollRulesHelper;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.audio.audioservice.player.AudioPlayerController;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.common.TuneInServiceProcessInit;
import tunein.library.opml.Opml;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.log.LogHelper;
import tunein.settings.SettingsFactory;
import tunein.utils.ServiceShutdownTimer;

/**
 * Player controller service that handles audio playback apart from the UI.
 */
public class AudioService extends Service {

    private static final String LOG_TAG = AudioService.class.getSimpleName();

    /** Tunes to a station, applying received config first, if provided. */
    public static final String ACTION_TUNE = "tunein.audioservice.TUNE";

    /** Stops playback. */
    public static final String ACTION_STOP = "tunein.audioservice.STOP";

    /** Pauses playback. */
    public static final String ACTION_PAUSE = "tunein.audioservice.PAUSE";

    /** Resumes playback. */
    public static final String ACTION_RESUME = "tunein.audioservice.RESUME";

    /** Sent when user starts a recording. */
    public static final String ACTION_RECORDING_START = "tunein.audioservice.RECORDING_START";

    /** Sent when user stops a recording. */
    public static final String ACTION_RECORDING_END = "tunein.audioservice.RECORDING_END";

    /** Seeks relative to the current playback position. */
    public static final String ACTION_SEEK_RELATIVE = "tunein.audioservice.SEEK_RELATIVE";

    /** Resends the last status, applying received config first, if provided. */
    public static final String ACTION_RESYNC = "tunein.audioservice.RESYNC";

    /** Attaches cast. **/
    public static final String ACTION_ATTACH_CAST = "tunein.audioservice.ATTACH_CAST";

    /** Clears cast. */
    public static final String ACTION_DETACH_CAST = "tunein.audioservice.DETACH_CAST";

    /** Forces a widget update. */
    public static final String ACTION_WIDGET_REFRESH = "tunein.audioservice.WIDGET_REFRESH";

    /** Updates additional media session extras. */
    public static final String ACTION_MEDIA_SESSION_EXTRAS = "tunein.audioservice.MEDIA_SESSION_EXTRAS";

    /** Updates the current media session error message. */
    public static final String ACTION_MEDIA_SESSION_ERROR = "tunein.audioservice.MEDIA_SESSION_ERROR";

    /** Performs a no-op; only pushes back the service shutdown. */
    public static final String ACTION_KEEP_ALIVE = "tunein.audioservice.KEEP_ALIVE";

    /** Forces a crash. */
    public static final String ACTION_CRASH = "tunein.audioservice.CRASH";

    /** Notifies AudioService that configuration information has been updated. */
    public static final String ACTION_CONFIG_REFRESH = "tunein.audioservice.CONFIG_REFRESH";

    /**
     * Prefix used only for broadcast actions and broadcast extras. Command extras such as
     * EXTRA_TUNE_REQUEST use bare keys.
     */
    private static final String EXTRA_PREFIX = "tunein.audioservice.";

    /** {@link ServiceConfig}. */
    public static final String EXTRA_SERVICE_CONFIG = "serviceConfig";

    /** {@link TuneRequest}. */
    public static final String EXTRA_TUNE_REQUEST = "tuneRequest";

    /** {@link TuneConfig}. */
    public static final String EXTRA_TUNE_CONFIG = "tuneConfig";

    /** Seconds parameter to use with {@link #ACTION_SEEK_RELATIVE}. */
    public static final String EXTRA_SEEK_SECONDS = "seekSeconds";

    /** Extras to include in media session */
    public static final String EXTRA_MEDIA_SESSION_EXTRAS = "mediaSessionExtras";

    /** Extra key to send media session error messages. */
    public static final String EXTRA_MEDIA_SESSION_ERROR_MESSAGE = "errorMessage";

    /** Broadcast sent when AudioService has a status update. */
    public static final String BROADCAST_STATUS = EXTRA_PREFIX + "broadcast.STATUS";

    /** Broadcast sent when AudioService has a position-only status update. */
    public static final String BROADCAST_POSITION = EXTRA_PREFIX + "broadcast.POSITION";

    /** Broadcast sent when cast status changes. */
    public static final String BROADCAST_CAST_STATUS = EXTRA_PREFIX + "broadcast.CAST_STATUS";

    /** {@link android.media.session.MediaSession.Token} included with status broadcast. */
    public static final String BROADCAST_EXTRA_MEDIA_SESSION_TOKEN = EXTRA_PREFIX + "mediaSessionToken";

    /** Extra included in status broadcasts for an audio status. */
    public static final String BROADCAST_EXTRA_AUDIO_STATUS = EXTRA_PREFIX + "audioStatus";

    /** {@link CastDevice} included in {@link #ACTION_ATTACH_CAST}. */
    public static final String EXTRA_CAST_DEVICE = "castDevice";

    /** Cast route ID included in {@link #ACTION_ATTACH_CAST}. */
    public static final String EXTRA_CAST_ROUTE_ID = "routeId";

    /** Position included in position broadcasts. */
    public static final String BROADCAST_EXTRA_POSITION = EXTRA_PREFIX + "position";

    /** Extra included in broadcasts to indicate whether we are casting. */
    public static final String BROADCAST_EXTRA_IS_CASTING = EXTRA_PREFIX + "isCasting";

    /** Whether we are currently online or offline. */
    private boolean mIsOnline;

    private BroadcastReceiver mConfigUpdateReceiver;
    private AudioPlayerController mAudioPlayerController;
    private AudioServiceForegroundManager mForegroundManager;
    private AudioServiceMediaSessionManager mMediaSessionManager;
    private AudioServiceStatusBroadcaster mStatusBroadcaster;
    private AudioServiceWidgetManager mWidgetManager;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * Last tune request and config from ACTION_TUNE, kept so that a reconnect can tune again. Both
     * stay null until the first tune.
     */
    private TuneConfig mTuneConfig;
    private TuneRequest mTuneRequest;
    private ServiceShutdownTimer mServiceShutdownTimer;
    private AudioServiceOblenoReporter mAdReporter;
    private AudioServiceRecordingStatusMonitor mRecordingStatusMonitor;
    private AudioServiceThirdPartyListeningReporter mThirdPartyListeningReporter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused. Clients control the service only through startService intents and
        // follow it through broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(LOG_TAG, "onCreate");

        // Settings are reloaded and the OPML URLs rebuilt before any component is created, so
        // every component starts from current values.
        SettingsFactory.invalidateCache();
        Opml.initUrlsFromSettings();
        TuneInServiceProcessInit.onServiceCreate(this);

        mAudioPlayerController = new AudioPlayerController(this);
        mForegroundManager = new AudioServiceForegroundManager(this);
        // Built after the foreground manager because its constructor takes that manager's image
        // dimension.
        mMediaSessionManager = new AudioServiceMediaSessionManager(this, mForegroundManager.getImageDimension());
        mStatusBroadcaster = new AudioServiceStatusBroadcaster(this);
        mWidgetManager = new AudioServiceWidgetManager(this);
        mAdReporter = new AudioServiceOblenoReporter(this);
        mRecordingStatusMonitor = new AudioServiceRecordingStatusMonitor(this);
        mThirdPartyListeningReporter = new AudioServiceThirdPartyListeningReporter(this);

        // The token is set before any listener is attached, so every full status broadcast can
        // carry it.
        mStatusBroadcaster.setMediaSessionToken(mMediaSessionManager.getMediaSessionToken());

        // Each of these listeners receives every player update. The status broadcaster also
        // listens for cast changes so that it can flag casting in its broadcasts.
        mAudioPlayerController.addPlayerListener(mMediaSessionManager);
        mAudioPlayerController.addPlayerListener(mForegroundManager);
        mAudioPlayerController.addPlayerListener(mStatusBroadcaster);
        mAudioPlayerController.addPlayerListener(mWidgetManager);
        mAudioPlayerController.addPlayerListener(mAdReporter);
        mAudioPlayerController.addPlayerListener(mRecordingStatusMonitor);
        mAudioPlayerController.addPlayerListener(mThirdPartyListeningReporter);

        mAudioPlayerController.addCastListener(mStatusBroadcaster);

        mNetworkChangeReceiver = new NetworkChangeReceiver();

        // Runs on a config refresh broadcast. It reloads settings and OPML URLs, applies the
        // ServiceConfig carried in that broadcast, then reapplies the remote ad config if an ad
        // helper exists.
        mConfigUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Make sure we get newest settings.
                LogHelper.d(LOG_TAG, "onReceive: %s", intent);
                SettingsFactory.invalidateCache();
                Opml.initUrlsFromSettings();
                applyConfig(intent);
                AdProviderHelper adProviderHelper = TuneIn.get().getAdProviderHelper();
                if (adProviderHelper != null) {
                    adProviderHelper.applyConfig(Globals.getAdConfigJsonRemote());
                }
            }
        };

        // Both receivers are unregistered in onDestroy. The pair must stay balanced, because
        // Android throws when asked to unregister a receiver that is not registered.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(mConfigUpdateReceiver, new IntentFilter(ACTION_CONFIG_REFRESH));

        // Shutdown is governed by the config below, and restart() in onStartCommand pushes it back
        // on every command.
        mServiceShutdownTimer = new ServiceShutdownTimer(this, 15000L, new ServiceShutdownTimer.ShutdownConfig() {

            // Set once the widget delay has been granted, so the extra wait happens at most once
            // per idle period.
            private boolean mWaitedForWidget;

            @Override
            public boolean isReadyForShutdown() {
                // Active playback blocks shutdown and re-arms the widget delay for the next idle
                // period.
                if (mAudioPlayerController.isActive()) {
                    mWaitedForWidget = false;
                    return false;
                }

                // Example: playback stops and the widgets need time. The first check returns false
                // and sets the flag, and the next check returns true.
                if (!mWaitedForWidget && mWidgetManager.needsExtraShutdownTime()) {
                    LogHelper.d(LOG_TAG, "Delay shutdown for widget update");
                    mWaitedForWidget = true;
                    return false;
                }

                return true;
            }

            @Override
            public void onPreShutdown(Runnable preShutdownTimeoutTask) {
                // Hands the pre-shutdown step, with its timeout task, to AppLifecycleEvents.
                // getPreShutdownTimeLimitMs below bounds that step at 10000 ms.
                AppLifecycleEvents.onAudioServicePreShutdown(preShutdownTimeoutTask);
            }

            @Override
            public long getPreShutdownTimeLimitMs() {
                return 10000L;
            }
        });
    }

    @Override
    public void onDestroy() {
        LogHelper.d(LOG_TAG, "onDestroy");
        // Receivers are unregistered first, so no broadcast can reach components that are being
        // destroyed.
        unregisterReceiver(mNetworkChangeReceiver);
        unregisterReceiver(mConfigUpdateReceiver);
        mForegroundManager.destroy();
        mAudioPlayerController.destroy();
        mWidgetManager.destroy();
        mMediaSessionManager.destroy();
        // Closes the Nielsen tracker if the latest config enabled it.
        mThirdPartyListeningReporter.destroy();
        super.onDestroy();
    }

    /**
     * Drops the recents kept for auto-download, so the next check reads them anew (the setting to
     * include recents changed). The service keeps no copy of the recents: each check reads them
     * from the recents store, so there is nothing to drop.
     */
    public static void clearCachedRecentsSnapshot() {
    }

    /**
     * Extracts and sets the current config from the incoming intent.
     */
    private void applyConfig(Intent intent) {
        // A missing config is only logged, and the caller's action still goes ahead with the
        // previous config.
        ServiceConfig config = intent.getParcelableExtra(EXTRA_SERVICE_CONFIG);
        if (config == null) {
            LogHelper.w(LOG_TAG, "Missing config on acton: " + intent.getAction());
        } else {
            // The same config reaches the player, the third-party trackers (switching Nielsen and
            // Comscore on or off) and the preroll rules.
            mAudioPlayerController.updateConfig(config);
            mThirdPartyListeningReporter.updateConfig(config);
            PrerollRulesHelper.updateConfig(config);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts this sticky service. In that case only the
        // shutdown timer is restarted.
        if (intent != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_TUNE:
                    // Config is applied before the request is read, so the player starts with the
                    // latest settings. The request and config are then kept for re-tuning on
                    // reconnect.
                    applyConfig(intent);
                    mTuneRequest = intent.getParcelableExtra(EXTRA_TUNE_REQUEST);
                    mTuneConfig = intent.getParcelableExtra(EXTRA_TUNE_CONFIG);
                    // Media session art and skip are set from this tune's config before play
                    // starts.
                    mMediaSessionManager.setEnableMediaSessionArt(mTuneConfig.isIncludeMediaSessionArt());
                    mMediaSessionManager.setEnableSkip(mTuneConfig.isEnableSkip());
                    mAudioPlayerController.play(mTuneRequest, mTuneConfig);
                    break;
                case ACTION_STOP:
                    mAudioPlayerController.stop();
                    break;
                case ACTION_PAUSE:
                    mAudioPlayerController.pause();
                    break;
                case ACTION_RESUME:
                    mAudioPlayerController.resume();
                    break;
                case ACTION_RECORDING_START:
                    mAudioPlayerController.recordingStart();
                    break;
                case ACTION_RECORDING_END:
                    mAudioPlayerController.recordingStop();
                    break;
                case ACTION_SEEK_RELATIVE:
                    // A missing extra defaults to 0 seconds.
                    int seekSeconds = intent.getIntExtra(EXTRA_SEEK_SECONDS, 0);
                    mAudioPlayerController.seekRelative(seekSeconds);
                    break;
                case ACTION_RESYNC:
                    applyConfig(intent);
                    // Replays the last status the broadcaster saw as a full status broadcast.
                    mStatusBroadcaster.resendStatus();
                    break;
                case ACTION_ATTACH_CAST:
                    applyConfig(intent);
                    CastDevice castDevice = intent.getParcelableExtra(EXTRA_CAST_DEVICE);
                    String routeId = intent.getStringExtra(EXTRA_CAST_ROUTE_ID);
                    mAudioPlayerController.attachCast(castDevice, routeId);
                    break;
                case ACTION_DETACH_CAST:
                    applyConfig(intent);
                    mAudioPlayerController.detachCast();
                    break;
                case ACTION_WIDGET_REFRESH:
                    // The settings cache is dropped first, so the widgets redraw from current
                    // settings.
                    SettingsFactory.invalidateCache();
                    applyConfig(intent);
                    mWidgetManager.refreshWidgets();
                    break;
                case ACTION_MEDIA_SESSION_EXTRAS:
                    applyConfig(intent);
                    Bundle extras = intent.getBundleExtra(EXTRA_MEDIA_SESSION_EXTRAS);
                    mMediaSessionManager.setExtras(extras);
                    break;
                case ACTION_MEDIA_SESSION_ERROR:
                    String errorMessage = intent.getStringExtra(EXTRA_MEDIA_SESSION_ERROR_MESSAGE);
                    mMediaSessionManager.setErrorMessage(errorMessage);
                    break;
                case ACTION_CRASH:
                    // Throws before the shutdown timer restart below, so a crash request does not
                    // extend the service's life.
                    throw new RuntimeException("Crash requested");
                // Does nothing here, but it still reaches the timer restart, which keeps an idle
                // service alive longer.
                case ACTION_KEEP_ALIVE:
                    break;
                default:
                    LogHelper.w(LOG_TAG, "Unhandled action: " + action);
                    break;
            }
        }
        // Push back shutdown time since activity was detected.
        mServiceShutdownTimer.restart();
        // START_STICKY asks Android to recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY;
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mIsOnline starts false, so the first broadcast that finds a connected network counts
            // as coming online.
            boolean wasOnline = mIsOnline;

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only a change from offline to online triggers the reconnect. Staying online, or
            // going offline, only updates the flag.
            mIsOnline = activeNetwork != null && activeNetwork.isConnected();

            if (!wasOnline && mIsOnline) {
                onConnectivityChangeOnline();
            }
        }
    }

    private void onConnectivityChangeOnline() {
        // Passes the last tune request and config, which are null if no ACTION_TUNE has been
        // handled yet.
        mAudioPlayerController.onConnectivityChangeOnline(mTuneRequest, mTuneConfig);
    }
}
