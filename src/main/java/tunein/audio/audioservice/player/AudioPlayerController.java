/*
 * Drives playback for the audio service by choosing and swapping the active AudioPlayer (a local
 * UAP player, a cast player or an alarm player) and routing each player's events to one
 * AudioStatusManager. That manager feeds the saved player state, the session controller and any
 * registered listeners. updateConfig must run before play, attachCast or detachCast, because
 * building a local player and the cast checks read the service config. play prepares or reuses a
 * player, then posts doPlay, which sends the request down one path: an error, a download play, a
 * guide tune through a TuneCommand, or a direct play. The package-private playStreams,
 * onGuideDetails, onTuneFailed and onPresetChanged let collaborators built with this controller
 * push results back into the status, and destroy unregisters the follow receiver that the
 * constructor registers.
 */
package tunein.audio.audioservice.player;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.analytics.CrashReporter;
import tunein.analytics.TuneInEventReporter;
import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.library.common.Globals;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.media.uap.PlayListItem;
import tunein.model.report.EventReport;
import tunein.player.TuneInAudioError;
import tunein.recents.RecentItem;
import tunein.recents.RecentsController;
import tunein.utils.AsyncUtil;

import utility.GuideItemUtils;
import utility.LocationUtil;
import utility.Utils;

public class AudioPlayerController {

    private static final String LOG_TAG = LogHelper.getTag(AudioPlayerController.class);
    /**
     * Receive cast status from notifyCastListeners in the order they were added; the status
     * manager is first because the constructor adds it.
     */
    private final List<CastListener> mCastListeners = new ArrayList<>();
    private final AudioPlayerSessionController mAudioPlayerSessionController;
    private final CastStatusManager mCastStatusManager;
    private final AudioStatusManager mAudioStatusManager;
    private final FollowReceiver mFollowReceiver;
    private final PlayerStateRepository mPlayerStateRepository;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * controller; play uses it to run doPlay on a later turn of that loop.
     */
    private final Handler mHandler = new Handler();
    private final Context mContext;
    /**
     * The player that every command goes to. It is null until the first play, cast attach or alarm
     * switch, and is set back to null when casting ends without a valid session.
     */
    private AudioPlayer mCurrentPlayer;
    /**
     * Listener handed to the newest player, kept so switchToAlarmPlayer can cancel it.
     */
    private CancellablePlayerListener mCurrentPlayerListener;
    /**
     * At most one tune or guide-info command is tracked here; cancelRunningCommands cancels and
     * clears it.
     */
    private PlayerCommand mCurrentCommand;
    private TuneRequest mLastTuneRequest;
    private ServiceConfig mServiceConfig;
    /**
     * Set while casting; isCasting compares it with the current player.
     */
    private AudioPlayer mCastPlayer;

    public AudioPlayerController(Context context) {
        mPlayerStateRepository = new PlayerStateRepository(context);
        // The repository restores the saved state before the status manager is built from it. The
        // repository is then added as a listener and the session controller as a listener filter,
        // so status updates reach both.
        mAudioStatusManager = new AudioStatusManager(mPlayerStateRepository.restoreState());
        mCastStatusManager = new CastStatusManager(this);
        mFollowReceiver = new FollowReceiver(this);
        mContext = context;
        mAudioPlayerSessionController = new AudioPlayerSessionController(this);
        mAudioStatusManager.addPlayerListener(mPlayerStateRepository);
        mAudioStatusManager.addPlayerListenerFilter(mAudioPlayerSessionController);
        mCastListeners.add(mAudioStatusManager);
        IntentFilter filter = new IntentFilter();
        // The receiver hears follow and unfollow broadcasts until destroy unregisters it.
        filter.addAction("tunein.network.controller.FollowController.FOLLOW");
        filter.addAction("tunein.network.controller.FollowController.UNFOLLOW");
        mContext.registerReceiver(mFollowReceiver, filter);
    }

    /**
     * Runs before each new play and on stop, so a command started for an earlier request is
     * cancelled and forgotten before the next one begins.
     */
    private void cancelRunningCommands() {
        if (mCurrentCommand != null) {
            mCurrentCommand.cancel();
            mCurrentCommand = null;
        }
    }

    private PlayerListener createPlayerListener() {
        // Each player gets a new listener wrapping the status manager in a main-thread-validating
        // proxy. Keeping the latest one in a field lets switchToAlarmPlayer cancel the listener of
        // the player it replaces.
        mCurrentPlayerListener = new CancellablePlayerListener(AsyncUtil.buildMainThreadValidatingWrapper(mAudioStatusManager, PlayerListener.class));
        return mCurrentPlayerListener;
    }

    private AudioPlayer createUapPlayer() {
        // Local players can only be built after updateConfig has supplied a config; otherwise this
        // throws.
        if (mServiceConfig == null) {
            throw new RuntimeException("Can't create player without service config");
        }
        return monitor(new UapAudioPlayer(mContext, mServiceConfig, createPlayerListener()));
    }

    private void doPlay(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        cancelRunningCommands();
        CrashReporter.logInfoMessage(tuneRequest.toString());
        // Decided before prefetch because initPrefetch takes the flag. It reads mCurrentPlayer,
        // which setupPlayerToPlay has already ensured exists.
        boolean downloadPlay = shouldPlayDownload(tuneRequest);

        mAudioStatusManager.initPrefetch(tuneRequest, tuneConfig.getExtras(), downloadPlay);
        mAudioPlayerSessionController.initSession(tuneConfig);

        // Prefetch and session are set up before this check, so even an invalid request reaches
        // the status manager before its error.
        if(!tuneRequest.isValid()){
            mAudioStatusManager.onError(TuneInAudioError.InvalidUrl);
        } else if (downloadPlay) {
            // A download plays at once from its destination, while a LoadGuideInfoCommand, now the
            // current command, loads its guide info alongside.
            fetchGuideInfo(tuneRequest, tuneConfig);
            mCurrentPlayer.play(new PlayerTuneRequest(tuneRequest, tuneConfig, mServiceConfig));
            reportDownloadPlay(tuneRequest, tuneConfig);
        } else if (!TextUtils.isEmpty(tuneRequest.getGuideId())) {
            // A guide tune does not start the player here; the TuneCommand, built with this
            // controller, runs instead and stays cancellable by the next play or stop.
            mCurrentCommand = new TuneCommand(this, tuneRequest, tuneConfig);
            mCurrentCommand.run();
            reportTunePlay(tuneRequest, tuneConfig);
        } else {
            // Custom URLs and recordings go straight to the player.
            mCurrentPlayer.play(new PlayerTuneRequest(tuneRequest, tuneConfig, mServiceConfig));
            reportNonGuidePlay(tuneRequest);
        }
    }

    private void fetchGuideInfo(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        mCurrentCommand = new LoadGuideInfoCommand(this, tuneRequest, tuneConfig);
        mCurrentCommand.run();
    }

    /**
     * Every player is created through this, so each one is wrapped with a freshly created metric
     * collector.
     */
    private AudioPlayer monitor(AudioPlayer player) {
        return new MonitoredAudioPlayer(player, MetricCollectorFactory.create());
    }

    private void recordUserHasTuned() {
        Globals.setHasUserTuned(true);
    }

    private void reportDownloadPlay(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.FEATURE, AnalyticsConstants.EventAction.DOWNLOAD, "play")
                .withGuideId(tuneRequest.getGuideId())
                .withItemToken(tuneConfig.getItemToken()));
    }

    private void reportNonGuidePlay(TuneRequest tuneRequest) {
        if (!TextUtils.isEmpty(tuneRequest.getCustomUrl())) {
            new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.FEATURE, AnalyticsConstants.EventAction.CUSTOM_URL, "play"));
        } else if (!TextUtils.isEmpty(tuneRequest.getRecordingId())) {
            new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.REC, AnalyticsConstants.EventAction.PLAY));
        }
    }

    private void reportTunePlay(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.PLAY, AnalyticsConstants.EventAction.START, "play")
                .withGuideId(tuneRequest.getGuideId())
                .withItemToken(tuneConfig.getItemToken()));
    }

    private void saveToRecent(AudioStatus audioStatus) {
        String guideId = GuideItemUtils.getTuneId(audioStatus.getAudioMetadata());
        // Only metadata whose tune id is set and does not start with "x" is saved; for example,
        // "x42" or an empty id is skipped.
        boolean isRecent = !TextUtils.isEmpty(guideId) && !guideId.startsWith("x");
        if (isRecent) {
            RecentItem newRecent = new RecentItem();
            newRecent.setGuideId(guideId);
            newRecent.setLogoUrl(audioStatus.getAudioMetadata().getPrimaryImageUrl());
            newRecent.setSubtitle(Utils.emptyIfNull(audioStatus.getAudioMetadata().getPrimarySubtitle()));
            newRecent.setTitle(audioStatus.getAudioMetadata().getPrimaryTitle());
            new RecentsController(mContext).saveRecent(newRecent);
        }
    }

    private void setupPlayerToPlay(Runnable playCommand) {
        // A player that cannot serve the current config is stopped and destroyed, so a new one is
        // built below.
        if (mCurrentPlayer != null && !mCurrentPlayer.isReusableFor(mServiceConfig)) {
            LogHelper.d(LOG_TAG,
                    "Current player not reusable. Destroying %s", mCurrentPlayer.getClass());
            mCurrentPlayer.stop(false);
            mCurrentPlayer.destroy();
            mCurrentPlayer = null;
        }
        if (mCurrentPlayer == null) {
            mCurrentPlayer = createUapPlayer();
        } else if (mAudioStatusManager.isActive()) {
            mCurrentPlayer.stop(true);
        }

        // Posting instead of calling runs doPlay on the handler's looper after this method
        // returns.
        mHandler.post(playCommand);
    }

    private boolean shouldPlayDownload(TuneRequest tuneRequest) {
        // Download playback needs both a player that supports downloads and a destination. Callers
        // must make sure a player exists.
        return mCurrentPlayer.supportsDownloads() && !TextUtils.isEmpty(tuneRequest.getDownloadDestination());
    }

    private void switchToPlayer(AudioPlayer player, boolean resetAudioState) {
        if (player == null) {
            throw new IllegalArgumentException("Playback cannot be null");
        }

        AudioStatus status = mAudioStatusManager.getAudioStatus();
        // With resetAudioState false and a tuneable status, the new player is told STOPPED;
        // otherwise the current state carries over. So attachCast (true) hands over the state as
        // it is, while detachCast (false) hands over a tuneable stream as stopped.
        AudioStatus.State state = resetAudioState || !status.isTuneable()
                ? status.getState() : AudioStatus.State.STOPPED;
        // Position and tune id are read before the old player is stopped and destroyed, so they
        // describe playback as it was.
        long streamPosition = status.getAudioPosition().getCurrentStreamPosition();
        String guideId = GuideItemUtils.getTuneId(status.getAudioMetadata());

        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop(false);
            mCurrentPlayer.destroy();
        }

        mCurrentPlayer = player;
        // The new player takes over the same item at the same position in the computed state.
        mCurrentPlayer.takeOverAudio(guideId, streamPosition, state);
    }

    public void addCastListener(CastListener listener) {
        mCastListeners.add(listener);
    }

    void notifyCastListeners(int castState, CastDevice castDevice, String routeId, String message) {
        for (CastListener listener : mCastListeners) {
            // Each listener is notified in list order with the same cast state, device, route and
            // message.
            listener.onCastStatus(castState, castDevice, routeId, message);
        }
    }

    public void addPlayerListener(AudioPlayerListener listener) {
        mAudioStatusManager.addPlayerListener(listener);
        // A listener added after playback has begun gets the current status at once, with update
        // type 0, so it need not wait for the next change.
        if (mAudioStatusManager.getAudioStatus().getState() != AudioStatus.State.NOT_INITIALIZED) {
            listener.onUpdate(0, mAudioStatusManager.getAudioStatus());
        }
    }

    public void attachCast(CastDevice device, final String cloudGateway) {
        // Does nothing when the config disables Chromecast; mServiceConfig must already be set.
        if (!mServiceConfig.isChromecastEnabled()) {
            return;
        }

        if (mCastPlayer == null) {
            // The session is reset with an empty TuneConfig, and the cast player takes over with
            // the current state carried over.
            mAudioPlayerSessionController.initSession(new TuneConfig());
            mCastPlayer = monitor(new CastAudioPlayer(mContext, device, cloudGateway, createPlayerListener(), mCastStatusManager, mServiceConfig));
            switchToPlayer(mCastPlayer, true);
        } else {
            LogHelper.w(LOG_TAG, "Ignoring attach cast request. Already casting");
        }
    }

    public void destroy() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.destroy();
        }
        mContext.unregisterReceiver(mFollowReceiver);
    }

    public void detachCast() {
        // Acts only while casting, that is, while the current player is the cast player.
        if (!mServiceConfig.isChromecastEnabled() || !isCasting()) {
            return;
        }

        if (mCastPlayer != null) {
            // With a valid session, a new local player takes over from the cast player; otherwise
            // the cast player is stopped and no player remains.
            if (mAudioStatusManager.isValidSession()) {
                switchToPlayer(createUapPlayer(), false);
            } else {
                mCastPlayer.stop(false);
                mCastPlayer.destroy();
                mCurrentPlayer = null;
            }
            // Cleared on both paths, so a later attachCast builds a fresh cast player.
            mCastPlayer = null;
        } else {
            LogHelper.w(LOG_TAG, "Ignoring detach cast request. Wasn't casting");
        }
    }

    public boolean isActive() {
        // True while the status is active, and also for a player that reports itself active when
        // not playing.
        return mAudioStatusManager.isActive() || mCurrentPlayer != null && mCurrentPlayer.isActiveWhenNotPlaying();
    }

    public boolean isCasting() {
        return mCurrentPlayer != null && mCurrentPlayer == mCastPlayer;
    }

    public void onConnectivityChangeOnline(TuneRequest tuneRequest, TuneConfig tuneConfig) {
        // Once back online, a download play reloads its guide info; nothing happens without a
        // player.
        if (mCurrentPlayer != null && shouldPlayDownload(tuneRequest)) {
            fetchGuideInfo(tuneRequest, tuneConfig);
        }
    }

    public void pause() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.pause();
        }
    }

    public void play(final TuneRequest tuneRequest, final TuneConfig tuneConfig) {
        setupPlayerToPlay(new Runnable() {
            @Override
            public void run() {
                doPlay(tuneRequest, tuneConfig);
                recordUserHasTuned();
            }
        });
    }

    public void recordingStart() {
        // Recording needs both a player and a config that enables it. The event carries the tune
        // id of the current metadata.
        if (mCurrentPlayer != null && mServiceConfig.isRecordingEnabled()) {
            mCurrentPlayer.recordingStart();
            new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.REC, AnalyticsConstants.EventAction.START)
                    .withGuideId(GuideItemUtils.getTuneId(mAudioStatusManager.getAudioStatus().getAudioMetadata())));
        }
    }

    public void recordingStop() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.recordingStop();
        }
    }

    public void resume() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.resume();
        }
    }

    public void seekRelative(int seconds) {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.seekRelative(seconds);
        }
    }

    /**
     * The streams of a tuned guide item are known: the current player plays them, and the item's
     * guide details (null when they could not be loaded) go into the status and the recents.
     */
    void playStreams(TuneRequest tuneRequest, TuneConfig tuneConfig, List<PlayListItem> streams,
                     GuideQuery.GuideDetails guideDetails) {
        // The status and the recents get the details before the player starts.
        onGuideDetails(guideDetails);
        PlayerTuneRequest request = new PlayerTuneRequest(tuneRequest, tuneConfig, mServiceConfig);
        request.setStreams(streams);
        request.setGuideDetails(guideDetails);
        mCurrentPlayer.play(request);
    }

    /**
     * The guide details of what plays (null when they could not be loaded) go into the status and
     * the recents.
     */
    void onGuideDetails(GuideQuery.GuideDetails guideDetails) {
        // A failed detail load changes neither the status nor the recents.
        if (guideDetails == null) {
            return;
        }
        mAudioStatusManager.onGuideDetails(guideDetails);
        // Reads the status after the update, so the recent entry uses the new metadata.
        saveToRecent(mAudioStatusManager.getAudioStatus());
    }

    /**
     * An item was followed or unfollowed: when it is what plays, its preset flag follows.
     */
    void onPresetChanged(String guideId, boolean isPreset) {
        AudioStatus status = mAudioStatusManager.getAudioStatus();
        // Compared with the follow id of the current metadata, not its tune id; a null guideId
        // matches nothing.
        if (guideId != null && guideId.equals(GuideItemUtils.getFollowId(status.getAudioMetadata()))) {
            mAudioStatusManager.onPresetChanged(isPreset);
        }
    }

    /**
     * A tune that found nothing to play.
     */
    void onTuneFailed() {
        mAudioStatusManager.onError(TuneInAudioError.InvalidUrl);
    }

    public void setVolume(int volume) {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setVolume(volume);
        }
    }

    public void stop() {
        // Any pending command is cancelled even when no player exists.
        cancelRunningCommands();
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop(false);
        }
    }

    public void switchToAlarmPlayer() {

        LogHelper.d(LOG_TAG, "switchToAlarmPlayer");

        if (mCurrentPlayer != null) {
            // mCurrentPlayerListener is non-null here because every player is built with
            // createPlayerListener. It is marked cancelled before the old player is stopped and
            // destroyed.
            mCurrentPlayerListener.setCancelled();
            mCurrentPlayer.stop(false);
            mCurrentPlayer.destroy();
        }

        mCurrentPlayer = monitor(new AlarmAudioPlayer(mContext, createPlayerListener()));
        // The alarm player is started with resume rather than play, without any tune request.
        mCurrentPlayer.resume();
    }

    public void updateConfig(ServiceConfig serviceConfig) {
        // Stored first so that players created later use it. The Opml location and mode are
        // refreshed from it, and any current player receives it too.
        mServiceConfig = serviceConfig;
        LocationUtil locationUtil = LocationUtil.getInstance();
        Opml.setLocation(locationUtil.getLocation(mContext));
        Opml.setMode(serviceConfig.getMode());
        if (mCurrentPlayer != null) {
            mCurrentPlayer.updateConfig(serviceConfig);
        }
    }
}
