/*
 * Holds the app-side mirror of the audio service state (the current AudioSessionAdapter, casting
 * flag, media session token and a synced flag), updated from the broadcast receiver, and fans
 * changes out to registered listeners on the main thread. Outgoing requests go to an
 * AudioServiceBinder; tune requests first pass through a one-shot AudioSessionCommand that waits
 * for a synced session and then tunes anew, resumes a paused match or ignores the call. Tuning
 * resets the mirror, so listeners hear nothing until the next status sets mSynced again.
 * Keep-alives run while at least one listener is registered.
 */
package tunein.audio.audiosession;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

import tunein.analytics.AnalyticsSettings;
import tunein.analytics.CrashReporter;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.audio.audiosession.model.AudioSession;
import tunein.audio.audiosession.model.AudioSessionAdapter;
import tunein.chromecast.ChromecastLocalState;
import tunein.controllers.ChromeCastLocalController;
import tunein.lifecycle.UserLifecycleEvents;
import tunein.log.LogHelper;
import tunein.media.uap.DownloadMetadata;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;
import tunein.player.TuneInAudioState;
import tunein.settings.AutoDownloadSettings;
import tunein.subscription.UserSubscriptionState;
import tunein.utils.AsyncUtil;
import tunein.utils.EncryptionKeyGenerator;

/**
 * This is the main controller for the app to interact with the AudioService.  Call init(...)
 * with a context first; from that point on, the instance can be grabbed with getInstance.
 *
 * Any call to the audioService by the rest of the app should go through this controller.
 * Changes/events from the audioService will be broadcast to the rest of the app via this class
 *  as well.
 */
public class AudioSessionController {
    private static final String LOG_TAG = LogHelper.getTag(AudioSessionController.class);

    /**
     * Null until init is called; getInstance returns it without checking.
     */
    @VisibleForTesting static AudioSessionController sInstance;

    /**
     * Touched only on the main thread; notifications iterate over copies so a listener may add or
     * remove listeners during a callback.
     */
    private final List<AudioSessionListener> mListeners = new ArrayList<>();
    private final AudioServiceBinder mAudioServiceBinder;
    private final Context mAppContext;
    private final KeepAliveManager mKeepAliveManager;
    private final UserLifecycleEvents mUserLifecycleEvents;
    private final ChromecastLocalState mChromecastLocalState;
    /**
     * Null before the first status, after resetSession, or when the service reported no status.
     */
    private AudioSessionAdapter mAudioSessionAdapter;
    private boolean mOverrideSessionArt;
    /**
     * True once any status has arrived since the last reset; notification loops stop as soon as it
     * turns false.
     */
    private boolean mSynced;
    private boolean mIsCasting;
    private MediaSession.Token mMediaSessionToken;
    private final UserSubscriptionState mUserSubscriptionState;

    /**
     * Wires the production collaborators; the package-private constructor below takes them as
     * arguments.
     */
    private AudioSessionController(Context context) {
        this(context, new AudioSessionKeepAliveManager(context), new AudioServiceIntentBinder(context),
                UserLifecycleEvents.INSTANCE, new UserSubscriptionState.SettingsUserSubscriptionState(),
                ChromeCastLocalController.getInstance());
    }

    AudioSessionController(Context context,
                           KeepAliveManager keepAliveManager,
                           AudioServiceBinder audioServiceBinder,
                           UserLifecycleEvents userLifecycleEvents,
                           UserSubscriptionState userSubscriptionState,
                           ChromecastLocalState chromecastLocalState) {
        mAppContext = context;
        mKeepAliveManager = keepAliveManager;
        mAudioServiceBinder = audioServiceBinder;
        mUserLifecycleEvents = userLifecycleEvents;
        mUserSubscriptionState = userSubscriptionState;
        mChromecastLocalState = chromecastLocalState;
    }

    /**
     * Clears the mirror before sending, so notification loops in progress stop and listeners wait
     * for the service's next status. The caller's TuneConfig is changed in place.
     */
    private void doTune(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        LogHelper.d(LOG_TAG, "Tuning %s", tuneRequest);
        resetSession();
        // if the mOverrideSessionArt flag is set, include the media session art and enable skip
        if (mOverrideSessionArt) {
            tuneConfig.setIncludeMediaSessionArt(true);
            tuneConfig.setEnableSkip(true);
        }
        // if the user is subscribed, disable prerolls
        if (mUserSubscriptionState.isSubscribed()) {
            tuneConfig.setDisablePreroll(true);
        }

        mAudioServiceBinder.tune(tuneRequest, tuneConfig);
        mUserLifecycleEvents.onAudioTune(mAppContext);
    }

    public static AudioSessionController getInstance() {
        return sInstance;
    }

    private List<AudioSessionListener> getListenersCopy() {
        return new ArrayList<>(mListeners);
    }

    public static void init(Context context) {
        sInstance = new AudioSessionController(context);
    }

    /**
     * Matches when the session's unique id equals the guide id, custom URL or recording id; each
     * tune method sets only one of these, and String.equals returns false for null, so the unset
     * fields never match.
     */
    private boolean isSame(TuneRequest otherRequest, AudioSession audioSession) {
        final String uniqueId = audioSession.getUniqueId();

        return uniqueId.equals(otherRequest.getGuideId())
                || uniqueId.equals(otherRequest.getCustomUrl())
                || uniqueId.equals(otherRequest.getRecordingId());
    }

    /**
     * mSynced is rechecked before each listener because a callback can reset the session, for
     * example by tuning while synced, which runs the deduper and doTune synchronously; the
     * remaining listeners are then skipped.
     */
    private void notifyMetadataUpdate() {
        AsyncUtil.assertOnMainThread();
        for (final AudioSessionListener listener : getListenersCopy()) {
            if (mSynced) {
                AudioSessionListener listenerWrapper = AsyncUtil.<AudioSessionListener>buildPerformanceMonitoringWrapper(listener,
                        AudioSessionListener.class, 100);
                listenerWrapper.onAudioMetadataUpdate(mAudioSessionAdapter);
            } else {
                LogHelper.d(LOG_TAG, "Aborting metadata update due to sync loss");
                break;
            }
        }
    }

    private void notifyPositionUpdate() {
        AsyncUtil.assertOnMainThread();
        for (final AudioSessionListener listener : getListenersCopy()) {
            if (mSynced) {
                final AudioSessionListener listenerWrapper =
                        AsyncUtil.buildPerformanceMonitoringWrapper(listener,
                                AudioSessionListener.class, 100);
                listenerWrapper.onAudioPositionUpdate(mAudioSessionAdapter);
            } else {
                LogHelper.d(LOG_TAG, "Aborting position update due to sync loss");
                break;
            }
        }
    }

    private void notifySessionUpdate() {
        AsyncUtil.assertOnMainThread();
        for (final AudioSessionListener listener : getListenersCopy()) {
            if (mSynced) {
                final AudioSessionListener listenerWrapper =
                        AsyncUtil.buildPerformanceMonitoringWrapper(listener,
                                AudioSessionListener.class, 100);
                listenerWrapper.onAudioSessionUpdated(mAudioSessionAdapter);
            } else {
                LogHelper.d(LOG_TAG, "Aborting session update due to sync loss");
                break;
            }
        }
    }

    /**
     * Called after every add and remove, so start may be requested again while keep-alives already
     * run.
     */
    private void recheckKeepAliveStatus() {
        if (mListeners.size() > 0) {
            mKeepAliveManager.startKeepAlives();
        } else {
            mKeepAliveManager.stopKeepAlives();
        }
    }

    /**
     * The deduper's own listener counts toward keep-alive, so keep-alives start while it waits for
     * a synced session.
     */
    private void tune(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        CrashReporter.logInfoMessage(tuneRequest.toString());
        new AudioSessionCommand("TuneDeduper", this) {
            @Override
            protected void run(AudioSession audioSession) {
                if (isNewTuneCall(audioSession)) {
                    doTune(tuneRequest, tuneConfig);
                } else if (isActivatePausedTuneCall(audioSession)) {
                    audioSession.resume();
                } else {
                    LogHelper.d(LOG_TAG, "Ignoring request to tune already playing item");
                }
            }

            // Resumes only when the active session is paused on the same item; this is checked
            // after isNewTuneCall, so a stream preference or disabled deduping sends a fresh tune
            // instead.
            private boolean isActivatePausedTuneCall(AudioSession audioSession) {
                return audioSession != null && audioSession.isActive()
                        && TuneInAudioState.fromInt(audioSession.getState()).equals(TuneInAudioState.Paused)
                        && isSame(tuneRequest, audioSession);
            }

            // For example, re-tuning the guide id that is already playing, active, with no stream
            // preference and deduping allowed, makes both checks false and the call is ignored.
            private boolean isNewTuneCall(AudioSession audioSession) {
                return audioSession == null || !audioSession.isActive()
                        || !isSame(tuneRequest, audioSession)
                        || !TextUtils.isEmpty(tuneConfig.getStreamIdPreference())
                        || tuneConfig.isDoNotDedupe();
            }
        }.run();
    }

    /**
     * A listener added while synced gets an immediate onAudioSessionUpdated with the current
     * adapter, which is null if the service reported no status.
     */
    public void addSessionListener(AudioSessionListener audioSessionListener) {
        AsyncUtil.assertOnMainThread();
        mListeners.add(audioSessionListener);
        recheckKeepAliveStatus(); // you added a listener, we should stay alive while we have one
        if (mSynced) {
            audioSessionListener.onAudioSessionUpdated(mAudioSessionAdapter);
        }
    }

    public void attachCast(CastDevice castDevice, String routeId) {
        mAudioServiceBinder.attachCast(castDevice, routeId);
    }

    /**
     * If the guide id matches a downloaded topic, rewrites the request to play the local copy with
     * its decrypted key, chunk size and metadata, and picks the item token by whether the download
     * was manual or automatic. A null request or config, or no matching topic, leaves both
     * unchanged.
     */
    void checkIsDownloaded(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        if (tuneRequest == null || tuneConfig == null) {
            return;
        }

        OfflineTopic topic = OfflineDownloadManager.getInstance().getDownloadedTopic(tuneRequest.getGuideId());
        if (topic != null) {
            OfflineProgram program = OfflineDownloadManager.getInstance().getProgram(topic.getProgramId());
            if (topic.getIsManualDownload()) {
                tuneConfig.setItemToken(AnalyticsSettings.getItemTokenDownload());
            } else {
                tuneConfig.setItemToken(AutoDownloadSettings.getAutoDownloadItemToken());
            }
            tuneRequest.setDownloadDestination("download://" + topic.getDownloadDestination());
            tuneRequest.setDecryptionKey(EncryptionKeyGenerator.getInstance().decryptData(topic.getDecryptionKey()));
            tuneRequest.setEncryptionChunkSize(topic.getEncryptionChunkSize());
            tuneRequest.setDownloadMetadata(new DownloadMetadata(program, topic));

            // The program store is written only when the last played topic actually changes.
            if (! topic.getTopicId().equals(program.getLastPlayedDownloadedTopicId())) {
                program.setLastPlayedDownloadedTopicId(topic.getTopicId());
                OfflineMetadataStore.getInstance().putProgram(mAppContext, program);
            }
        }

    }

    public void configRefresh() {
        mAudioServiceBinder.configRefresh();
    }

    public void detachCast() {
        // The route id is cleared locally before the detach request is sent.
        mChromecastLocalState.setRouteId(null);
        mAudioServiceBinder.detachCast();
    }

    @Deprecated
    public AudioSession getAudioSession() {
        // Returns the live adapter, not a copy; null whenever the mirror is unsynced or empty.
        AsyncUtil.assertOnMainThread();
        return mAudioSessionAdapter;
    }

    public MediaSession.Token getMediaSessionToken() {
        return mMediaSessionToken;
    }

    public boolean isCasting() {
        return mIsCasting;
    }

    public void pause() {
        mAudioServiceBinder.pause();
    }

    public void removeSessionListener(AudioSessionListener audioSessionListener) {
        AsyncUtil.assertOnMainThread();
        // Removing the last listener stops keep-alives.
        mListeners.remove(audioSessionListener);
        recheckKeepAliveStatus();
    }

    /**
     * Casting and token come back only with the next STATUS or CAST_STATUS broadcast.
     */
    void resetSession() {
        mAudioSessionAdapter = null;
        mMediaSessionToken = null;
        mIsCasting = false;
        mSynced = false;
    }

    public void resume() {
        mAudioServiceBinder.resume();
    }

    void resync() {
        mAudioServiceBinder.resync();
    }

    /**
     * Seeks by the given number of seconds from the current position (negative goes back).
     */
    public void seekByOffset(int offsetSeconds) {
        mAudioServiceBinder.seekByOffset(offsetSeconds);
    }

    public void setMediaSessionErrorMessage(String error) {
        mAudioServiceBinder.setMediaSessionErrorMessage(error);
    }

    public void setMediaSessionExtras(Bundle extras) {
        mAudioServiceBinder.setMediaSessionExtras(extras);
    }

    public void setOverrideSessionArt(boolean overrideArt) {
        mOverrideSessionArt = overrideArt;
    }

    public void startRecording() {
        mAudioServiceBinder.startRecording();
    }

    public void stop() {
        mAudioServiceBinder.stop();
        // The stop lifecycle event fires right after the request, without waiting for the service
        // to confirm.
        mUserLifecycleEvents.onAudioStop(mAppContext);
    }

    public void stopRecording() {
        mAudioServiceBinder.stopRecording();
    }

    public void tuneCustomUrl(String customUrl, String title, TuneConfig tuneConfig) {
        TuneRequest tuneRequest = new TuneRequest();
        tuneRequest.setCustomUrl(customUrl);
        // A null or empty title falls back to the URL itself.
        tuneRequest.setTitle(!TextUtils.isEmpty(title) ? title : customUrl);
        tune(tuneRequest, tuneConfig);
    }

    public void tuneGuideItem(String guideId, TuneConfig tuneConfig) {
        LogHelper.d(LOG_TAG, "Tune guideId: " + guideId);
        TuneRequest tuneRequest = new TuneRequest();
        tuneRequest.setGuideId(guideId);
        // Only guide-id tunes look for an offline copy, and they do so before deduping.
        checkIsDownloaded(tuneRequest, tuneConfig);
        tune(tuneRequest, tuneConfig);
    }

    public void tuneRecording(String recordingId, TuneConfig tuneConfig) {
        TuneRequest tuneRequest = new TuneRequest();
        tuneRequest.setRecordingId(recordingId);
        tune(tuneRequest, tuneConfig);
    }

    void updateCasting(boolean isCasting) {
        mIsCasting = isCasting;
    }

    void updateMediaSessionToken(MediaSession.Token token) {
        mMediaSessionToken = token;
    }

    /**
     * Positions arriving with no adapter, before the first status or after a reset, are dropped;
     * an adapter exists only while mSynced is true.
     */
    void updatePosition(AudioPosition audioPosition) {
        if (mAudioSessionAdapter != null) {
            mAudioSessionAdapter.getAudioStatus().setAudioPosition(audioPosition);
            notifyPositionUpdate();
        }
    }

    /**
     * Any status, even null, marks the controller synced, and a new adapter is built each time.
     * Listeners get a session update when the unique id changed or there was no previous adapter,
     * otherwise a metadata update; for example, two statuses in a row for the same station give
     * onAudioSessionUpdated and then onAudioMetadataUpdate.
     */
    void updateStatus(AudioStatus audioStatus) {
        mSynced = true;
        if (audioStatus == null) {
            mAudioSessionAdapter = null;
            notifySessionUpdate();
        } else {
            final AudioSessionAdapter oldAdapter = mAudioSessionAdapter;
            mAudioSessionAdapter = new AudioSessionAdapter(audioStatus, this);
            boolean sessionUpdated = true;
            if (oldAdapter != null) {
                sessionUpdated = !oldAdapter.getUniqueId().equals(mAudioSessionAdapter.getUniqueId());
            }

            if (sessionUpdated) {
                notifySessionUpdate();
            } else {
                notifyMetadataUpdate();
            }
        }
    }

    public void widgetRefresh() {
        LogHelper.d(LOG_TAG, "Widget refresh requested");
        mAudioServiceBinder.widgetRefresh();
    }

    /**
     * Callbacks arrive on the main thread with the controller's current adapter;
     * onAudioSessionUpdated may receive null when the service reports no status.
     */
    public interface AudioSessionListener {
        void onAudioMetadataUpdate(AudioSession audioSession);
        void onAudioPositionUpdate(AudioSession audioSession);
        void onAudioSessionUpdated(AudioSession audioSession);
    }
}
