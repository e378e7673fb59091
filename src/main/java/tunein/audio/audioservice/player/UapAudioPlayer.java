/*
 * play picks a URL from the resolved streams, a download path, a custom URL or a recording, in
 * that order, then reports fresh metadata and either asks for a preroll or starts the engine.
 * Every engine or ad listener captures mGeneration when it is created. stop, destroy, each preroll
 * request, each playUrl and each final failure bump the counter, so callbacks from older plays are
 * dropped on the main thread. mStreams and mStreamIndex track the failover position, mPrerollAd
 * marks that the engine is playing the ad, and mMetadata holds the canRecord flag that
 * recordingStart and title updates read.
 */
package tunein.audio.audioservice.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.model.AdRanker;
import com.beltadex.tuneinadsdkv2.model.OblenoAudioInfo;

import java.io.File;
import java.util.List;

import audio.library.RecordingLibrary;
import tunein.ads.AdProviderHelper;
import tunein.ads.PrerollRulesHelper;
import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.media.uap.DownloadMetadata;
import tunein.media.uap.Metadata;
import tunein.media.uap.PlayListItem;
import tunein.media.uap.Player;
import tunein.media.uap.Recording;
import tunein.player.PlayListItemParcelable;
import tunein.player.TuneInAudioError;

/**
 * The local player: plays streams, downloads, recordings and custom URLs on the native audio engine
 * (tunein.media.uap), with its buffer, seeking and recording. The engine reports from its own
 * threads; each report is passed on from the main thread, and only while the play it belongs to
 * is current. A stream that fails gives way to the next stream of the item. A station tune that
 * allows it plays the audio ad of the ad SDK's preroll slot first.
 */
public class UapAudioPlayer implements AudioPlayer {
    private static final String LOG_TAG = LogHelper.getTag(UapAudioPlayer.class);
    private static final String DOWNLOAD_SCHEME = "download://";

    private final Context mContext;
    private final PlayerListener mPlayerListener;
    /**
     * Engine and ad callbacks are reposted onto this main-looper handler, so the reports and the
     * state they touch run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ServiceConfig mServiceConfig;
    /**
     * Created lazily by getPlayer and dropped by destroy. The other methods guard against null
     * because they may run before any play or after destroy.
     */
    private Player mPlayer;
    /** Counts the plays and stops, so reports of an earlier play are dropped. */
    private int mGeneration;
    private PlayerTuneRequest mRequest;
    private List<PlayListItem> mStreams;
    /**
     * Index into mStreams of the stream now playing. onEngineError advances it, and playStation
     * plays from it after a preroll.
     */
    private int mStreamIndex;
    private AudioMetadata mMetadata;
    private AdProvider mAdProvider;
    /** The audio ad that plays before the station; null when none plays. */
    private AudioAdMetadata mPrerollAd;

    public UapAudioPlayer(Context context, ServiceConfig serviceConfig, PlayerListener playerListener) {
        mContext = context;
        mServiceConfig = serviceConfig;
        mPlayerListener = playerListener;
    }

    private Player getPlayer() {
        if (mPlayer == null) {
            // Both path arguments of the engine are the app's cache directory.
            String cachePath = mContext.getCacheDir().getAbsolutePath();
            // The buffer size is fixed at creation; updateConfig does not rebuild the engine,
            // which is why isReusableFor compares buffer sizes.
            mPlayer = new Player(cachePath, cachePath, mServiceConfig.getBufferSize());
        }
        return mPlayer;
    }

    @Override
    public void play(PlayerTuneRequest request) {
        // Per-play state is reset before the source is chosen, so failover position and metadata
        // never carry over from the previous request.
        mRequest = request;
        mStreams = request.getStreams();
        mStreamIndex = 0;
        mMetadata = new AudioMetadata();
        TuneRequest tuneRequest = request.getTuneRequest();
        String url;
        boolean prerollAllowed = false;
        // Source precedence is streams first, then a download destination, then a custom URL, and
        // the recording id only when none of those is set.
        if (mStreams != null && !mStreams.isEmpty()) {
            url = mStreams.get(0).getUrl();
            // What is on demand is there to hear again; only live streams are recorded.
            GuideQuery.GuideDetails details = request.getGuideDetails();
            // canRecord requires recording enabled in the config and details that are unknown or
            // not on demand. For example, an enabled config with a live station gives true, while
            // an on-demand episode gives false.
            mMetadata.setCanRecord(mServiceConfig.isRecordingEnabled() && (details == null || !details.isOnDemand()));
            // Preroll needs the tune config to allow it and the guide to mark the item eligible;
            // unknown details count as eligible. Downloads, custom URLs and recordings leave
            // prerollAllowed false.
            prerollAllowed = !request.getTuneConfig().isDisablePreroll() && (details == null || details.getIsPrerollEligible());
        } else if (!TextUtils.isEmpty(tuneRequest.getDownloadDestination())) {
            url = getDownloadUrl(tuneRequest.getDownloadDestination());
            setDownloadMetadata(tuneRequest.getDownloadMetadata());
        } else if (!TextUtils.isEmpty(tuneRequest.getCustomUrl())) {
            url = tuneRequest.getCustomUrl();
            mMetadata.setPrimaryTitle(tuneRequest.getTitle());
            mMetadata.setCanRecord(mServiceConfig.isRecordingEnabled());
        } else {
            url = getRecordingUrl(tuneRequest.getRecordingId());
        }
        // For example, an unknown recording lands here. The bump makes late reports of the
        // previous play stale before the error goes out.
        if (url == null) {
            mGeneration++;
            mPlayerListener.onError(TuneInAudioError.InvalidUrl);
            return;
        }
        // Metadata is reported before any audio starts, even before a preroll, so the status names
        // the item from the start.
        mPlayerListener.onMetadata(mMetadata);
        // The preroll rules helper can still veto a preroll the request allows.
        if (prerollAllowed && PrerollRulesHelper.canPlayPrerollAd()) {
            requestPreroll();
        } else {
            playUrl(url);
        }
    }

    /**
     * Asks the ad SDK for the audio ad of the preroll slot: the station plays after it, or at once
     * when none comes.
     */
    private void requestPreroll() {
        // One provider is kept across plays in one-time mode; its config, parameters and listener
        // are replaced on each request.
        if (mAdProvider == null) {
            mAdProvider = new AdProvider(mContext.getApplicationContext());
            mAdProvider.setOneTimeMode(true);
        }
        new AdProviderHelper(mAdProvider).applyConfig(Globals.getAdConfigJsonRemote());
        mAdProvider.setAdParamProvider(TuneIn.get().getAdParamProvider());
        // The listener takes the new generation, so a stop or a new play during the ad request
        // makes its reply stale.
        mAdProvider.setListener(new PrerollListener(++mGeneration));
        AdRanker.RankingFilter prerollOnly = new AdRanker.RankingFilter();
        // Ranking keeps only the preroll slot, so no other slot's ad can load here.
        prerollOnly.addKeepSlots(new String[] {"preroll"});
        mAdProvider.requestAd(null, "NowPlaying", prerollOnly, true);
    }

    private void playStation() {
        // Clearing the ad first makes reportState and onEngineError treat what plays next as the
        // station.
        mPrerollAd = null;
        // After a preroll mStreamIndex is still 0, because onEngineError does not advance it while
        // an ad plays.
        playUrl(mStreams.get(mStreamIndex).getUrl());
    }

    private static String getDownloadUrl(String downloadDestination) {
        String path = downloadDestination.startsWith(DOWNLOAD_SCHEME)
                ? downloadDestination.substring(DOWNLOAD_SCHEME.length()) : downloadDestination;
        return Uri.fromFile(new File(path)).toString();
    }

    private void setDownloadMetadata(DownloadMetadata downloadMetadata) {
        // A download without metadata plays with the empty AudioMetadata made in play.
        if (downloadMetadata == null) {
            return;
        }
        mMetadata.setPrimaryGuideId(downloadMetadata.getPrimaryGuideId());
        mMetadata.setPrimaryTitle(downloadMetadata.getPrimaryTitle());
        mMetadata.setPrimarySubtitle(downloadMetadata.getPrimarySubtitle());
        mMetadata.setPrimaryImageUrl(downloadMetadata.getPrimaryImageUrl());
        mMetadata.setSecondaryGuideId(downloadMetadata.getSecondaryGuideId());
        mMetadata.setSecondaryTitle(downloadMetadata.getSecondaryTitle());
        mMetadata.setSecondarySubtitle(downloadMetadata.getSecondarySubtitle());
        mMetadata.setSecondaryImageUrl(downloadMetadata.getSecondaryImageUrl());
    }

    /**
     * The file of a recording of the library, whose titles become the metadata; null when the
     * library doesn't know it.
     */
    private String getRecordingUrl(String recordingId) {
        Recording recording;
        try {
            recording = RecordingLibrary.getRecordingLibrary().readRecordingInfo(recordingId);
        } catch (RuntimeException e) {
            LogHelper.e(LOG_TAG, "Can't read recording " + recordingId, e);
            return null;
        }
        if (recording == null) {
            return null;
        }
        // Only the first metadata block of the recording supplies the guide id and titles.
        Metadata metadata = recording.getFirstMetadata();
        if (metadata != null) {
            mMetadata.setPrimaryGuideId(metadata.getPrimaryGuideId());
            mMetadata.setPrimaryTitle(metadata.getPrimaryTitle());
            mMetadata.setSecondaryTitle(metadata.getSecondaryTitle());
        }
        return Uri.fromFile(new File(recording.getFullPath())).toString();
    }

    private void playUrl(String url) {
        LogHelper.d(LOG_TAG, "Playing %s", url);
        Player player = getPlayer();
        // The previous play is stopped first; the new listener's generation then makes its queued
        // reports stale.
        player.stop();
        player.setListener(new EngineListener(++mGeneration));
        // Pre-buffer seconds are read from the current config at each play, unlike the buffer
        // size.
        player.play(url, mServiceConfig.getPreBufferSeconds());
    }

    @Override
    public void pause() {
        // Before the first play or after destroy, pause and resume do nothing.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    /**
     * A stop for reuse reports nothing, as the next play follows at once.
     */
    @Override
    public void stop(boolean forReuse) {
        // Bumped even when no engine exists, so queued engine reports and pending ad replies are
        // dropped.
        mGeneration++;
        mPrerollAd = null;
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        if (!forReuse) {
            // Reported directly, because engine reports for this play are now stale.
            mPlayerListener.onStateChange(AudioStatus.State.STOPPED, getStateExtras(), getPosition());
        }
    }

    @Override
    public void destroy() {
        mGeneration++;
        if (mPlayer != null) {
            // The released engine is dropped, so the next getPlayer builds a new one.
            mPlayer.releaseWrapper();
            mPlayer = null;
        }
    }

    @Override
    public void seekRelative(int seconds) {
        if (mPlayer == null) {
            return;
        }
        // Offsets in milliseconds from the current position; at 60000 ms, seekRelative(-15) seeks
        // to 45000. The new position is reported at once rather than waiting for the engine.
        mPlayer.seek(mPlayer.getPosition() + seconds * 1000L);
        mPlayerListener.onPositionChange(getPosition());
    }

    /**
     * The engine makes no sound, so there is no volume to set.
     */
    @Override
    public void setVolume(int volume) {
    }

    /**
     * Records under the item's guide id and titles.
     */
    @Override
    public void recordingStart() {
        // Needs an engine and metadata that play marked recordable.
        if (mPlayer == null || mMetadata == null || !mMetadata.isCanRecord()) {
            return;
        }
        TuneRequest tuneRequest = mRequest.getTuneRequest();
        GuideQuery.GuideDetails details = mRequest.getGuideDetails();
        // Guide details supply the title and subtitle; without them, the request title and the
        // current secondary title are used.
        String title = details != null ? details.getTitle() : tuneRequest.getTitle();
        String subtitle = details != null ? details.getSubtitle() : mMetadata.getSecondaryTitle();
        // State is reported only when the engine accepts, so the recording flag in the extras
        // updates at once.
        if (mPlayer.startRecording(new Metadata(tuneRequest.getGuideId(), title, subtitle))) {
            reportState();
        }
    }

    @Override
    public void recordingStop() {
        if (mPlayer != null && mPlayer.stopRecording() != null) {
            reportState();
        }
    }

    /**
     * The engine is built with the buffer size, so a new size needs a new player.
     */
    @Override
    public boolean isReusableFor(ServiceConfig serviceConfig) {
        // Other config changes are taken in place by updateConfig.
        return serviceConfig.getBufferSize() == mServiceConfig.getBufferSize();
    }

    @Override
    public boolean supportsDownloads() {
        return true;
    }

    @Override
    public boolean isActiveWhenNotPlaying() {
        return false;
    }

    /**
     * Takes over from the cast device stopped: nothing plays here until the item is played again.
     */
    @Override
    public void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state) {
        LogHelper.d(LOG_TAG, "takeOverAudio %s", guideId);
        // Reports STOPPED with empty extras and a fresh position; the engine here is not touched.
        mPlayerListener.onStateChange(AudioStatus.State.STOPPED, new AudioStateExtras(), new AudioPosition());
    }

    @Override
    public void updateConfig(ServiceConfig serviceConfig) {
        mServiceConfig = serviceConfig;
    }

    private AudioStateExtras getStateExtras() {
        AudioStateExtras extras = new AudioStateExtras();
        extras.setIsRecording(mPlayer != null && mPlayer.isRecording());
        // The preroll flag follows mPrerollAd, so listeners can tell the ad from the station.
        extras.setIsPlayingPreroll(mPrerollAd != null);
        if (mStreams != null) {
            // Every stream of the item is listed as a stream option, in its current order.
            PlayListItemParcelable[] options = new PlayListItemParcelable[mStreams.size()];
            for (int i = 0; i < options.length; i++) {
                options[i] = new PlayListItemParcelable(mStreams.get(i));
            }
            extras.setStreamOptions(options);
        }
        return extras;
    }

    /**
     * Buffer and position as the engine counts them from the bytes and the bitrate.
     */
    private AudioPosition getPosition() {
        AudioPosition position = new AudioPosition();
        if (mPlayer == null) {
            return position;
        }
        long streamPosition = mPlayer.getPosition();
        long bufferStart = mPlayer.getBufferStart();
        long bufferEnd = mPlayer.getBufferEnd();
        long duration = mPlayer.getDuration();
        position.setCurrentStreamPosition(streamPosition);
        position.setBufferStartPosition(bufferStart);
        // Buffer start also serves as the minimum, and buffer end serves as both the maximum and
        // the current buffer position.
        position.setBufferMinPosition(bufferStart);
        position.setBufferMaxPosition(bufferEnd);
        position.setCurrentBufferPostition(bufferEnd);
        position.setCurrentBufferDuration(bufferEnd - bufferStart);
        position.setStreamDuration(duration);
        // A duration of 0 or less reports 0 remaining instead of a negative value.
        position.setRemainingDuration(duration > 0 ? duration - streamPosition : 0);
        position.setBitrate(mPlayer.getBitrate());
        long preBuffer = mServiceConfig.getPreBufferSeconds() * 1000L;
        // Share of the pre-buffer held ahead of the play position, capped at 100. For example, a
        // 10 s pre-buffer with buffer end 70000 and position 65000 gives 5000 * 100 / 10000 = 50.
        // A non-positive pre-buffer counts as full.
        position.setMemoryBufferPercent(preBuffer <= 0 ? 100
                : (int) Math.min(100, (bufferEnd - streamPosition) * 100 / preBuffer));
        return position;
    }

    private void reportState() {
        if (mPlayer == null) {
            return;
        }
        AudioStatus.State state;
        switch (mPlayer.getState()) {
            case Player.STATE_OPENING:
                state = AudioStatus.State.OPENING;
                break;
            case Player.STATE_BUFFERING:
                state = AudioStatus.State.BUFFERING;
                break;
            case Player.STATE_PLAYING:
                state = AudioStatus.State.PLAYING;
                break;
            case Player.STATE_PAUSED:
                state = AudioStatus.State.PAUSED;
                break;
            // An error state reports nothing; failover and the error report come from
            // onEngineError.
            case Player.STATE_ERROR:
                return;
            default:
                // The preroll played to its end.
                if (mPrerollAd != null) {
                    playStation();
                    return;
                }
                // Any other engine state with no preroll playing is reported as STOPPED.
                state = AudioStatus.State.STOPPED;
                break;
        }
        mPlayerListener.onStateChange(state, getStateExtras(), getPosition());
    }

    /**
     * The next stream of the item, when there is one; otherwise the play fails.
     */
    private void onEngineError(String message) {
        LogHelper.w(LOG_TAG, "Engine error: " + message);
        // An ad that fails gives way to the station rather than counting as a stream failure.
        if (mPrerollAd != null) {
            playStation();
            return;
        }
        // With three streams, failures at index 0 and 1 move to 1 and 2; a failure at index 2 ends
        // the play.
        if (mStreams != null && mStreamIndex + 1 < mStreams.size()) {
            mStreamIndex++;
            playUrl(mStreams.get(mStreamIndex).getUrl());
            return;
        }
        // The bump drops further reports of the failed play once the error is sent.
        mGeneration++;
        mPlayerListener.onError(TuneInAudioError.InvalidUrl);
    }

    private void onStreamTitle(String title) {
        // For example, "Artist - Song - Live" splits at the first separator into title "Artist"
        // and subtitle "Song - Live". A title without the separator leaves the subtitle empty.
        String[] parts = title.split(" - ", 2);
        AudioMetadata metadata = new AudioMetadata();
        metadata.setSecondaryTitle(parts[0].trim());
        metadata.setSecondarySubtitle(parts.length > 1 ? parts[1].trim() : "");
        // Only canRecord is carried over from the play's metadata; the primary fields of this
        // update stay unset.
        metadata.setCanRecord(mMetadata.isCanRecord());
        mPlayerListener.onMetadata(metadata);
    }

    /**
     * Hears the ad SDK for one preroll request: a loaded Obleno audio ad (provider 1) plays first,
     * with its metadata reported for the companion banner; a failed request plays the station.
     */
    private class PrerollListener implements AdProvider.IListener {
        private final int mRequestGeneration;

        PrerollListener(int generation) {
            mRequestGeneration = generation;
        }

        @Override
        public void onAdLoaded(AdContext adContext) {
            // A reply for an older request, or one after a stop, is ignored.
            if (mRequestGeneration != mGeneration) {
                return;
            }
            OblenoAudioInfo ad = (OblenoAudioInfo) adContext.getAdInfo();
            mPrerollAd = new AudioAdMetadata();
            mPrerollAd.setProviderId(1);
            // The start is taken on the elapsed-realtime clock, so wall-clock changes do not shift
            // the ad's timing.
            mPrerollAd.setStartElapsedMs(SystemClock.elapsedRealtime());
            // The refresh rate is taken as seconds; a rate of 30 gives 30000 ms.
            mPrerollAd.setDurationMs(ad.getRefreshRate() * 1000);
            mPrerollAd.setUUID(ad.getUUID());
            mPrerollAd.setOblenoContext(ad.getOblenoContext());
            mPrerollAd.setOblenoTagsArray(ad.getTagsArray());
            mPrerollAd.setOblenoPlayerId(ad.getPlayerId());
            mPrerollAd.setDependsOn(ad.getName());
            mPlayerListener.onAdMetadata(mPrerollAd);
            // playUrl bumps the generation again, so this listener's later replies are stale. The
            // ad's end then arrives through reportState.
            playUrl(ad.getAudioUrl());
        }

        @Override
        public void onAdFailed(AdContext adContext) {
            // Only a failure of the current request starts the station, so a stopped player stays
            // silent.
            if (mRequestGeneration == mGeneration) {
                playStation();
            }
        }

        /**
         * Click, dismiss, destroy and enable events are ignored.
         */
        @Override
        public void onAdClicked(AdContext adContext) {
        }

        @Override
        public void onAdDismissed(AdContext adContext) {
        }

        @Override
        public void onAdDestroyed(AdContext adContext) {
        }

        @Override
        public void onAdProviderEnabled() {
        }
    }

    /**
     * Hears the engine for one play, and passes its reports on from the main thread.
     */
    private class EngineListener implements Player.Listener {
        private final int mPlayGeneration;

        EngineListener(int generation) {
            mPlayGeneration = generation;
        }

        private void post(final Runnable report) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The generation is compared when the report runs, not when it is posted, so a
                    // stop that lands in between still drops it.
                    if (mPlayGeneration == mGeneration) {
                        report.run();
                    }
                }
            });
        }

        @Override
        public void onStateChanged(int state) {
            // The state argument is unused; reportState reads the engine state again on the main
            // thread, so the latest state is the one reported.
            post(new Runnable() {
                @Override
                public void run() {
                    reportState();
                }
            });
        }

        @Override
        public void onPositionChanged() {
            post(new Runnable() {
                @Override
                public void run() {
                    mPlayerListener.onPositionChange(getPosition());
                }
            });
        }

        @Override
        public void onStreamTitle(final String title) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The qualified call reaches the outer method that this listener method's name
                    // shadows.
                    UapAudioPlayer.this.onStreamTitle(title);
                }
            });
        }

        @Override
        public void onError(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    onEngineError(message);
                }
            });
        }
    }
}
