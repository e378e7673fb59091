/*
 * Exposes the radio catalog to external media browser clients and plays stations chosen through
 * them. onGetRoot admits only callers the package validator allows. onLoadChildren answers from
 * items cached in the database helper, or else detaches the Result, opens a catalog and lets
 * AutoOpmlController fill the cache and send the result when the browse completes. mParent,
 * mResult and mSearching are shared between these entry points and the controller's callbacks,
 * with LOCK guarding the helper's lookups and the pending Result. onStartCommand handles play,
 * next, previous and search requests, while the audio session listener keeps the session token and
 * now-playing guide id current.
 */
package tunein.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.UriMatcher;
import android.media.browse.MediaBrowser.MediaItem;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.ModeTracker;
import tunein.analytics.TuneInEventReporter;
import tunein.api.TuneinCatalogProvider;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.audio.audiosession.model.AudioSession;
import tunein.data.common.OpmlDatabaseHelper;
import tunein.library.R;
import tunein.library.opml.BrowserEventListener;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemAudio;
import tunein.library.opml.OpmlItemError;
import tunein.library.opml.OpmlItemHeader;
import tunein.library.opml.OpmlItemText;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;
import tunein.player.TuneInGuideCategory;

import utility.GuideItemUtils;
import utility.PackageValidator;

@TargetApi(21)
public class MediaBrowser extends MediaBrowserService {
    private static final UriMatcher sUriMatcher = new UriMatcher(-1);
    private static final int MEDIA_BROWSE = 1;
    private static final int MEDIA_BROWSE_OPML = 2;
    private static final int MEDIA_BROWSE_FILE = 3;
    static {
        sUriMatcher.addURI("com.beltadex.player.media", "browse", MEDIA_BROWSE);
        sUriMatcher.addURI("com.beltadex.player.media", "opml/*", MEDIA_BROWSE_OPML);
        sUriMatcher.addURI("com.beltadex.player.media", "file/*", MEDIA_BROWSE_FILE);
    }
    private static final String TAG = "MediaBrowser";
    private static final String MEDIA_ID_ROOT = "browse";
    private static final String MEDIA_ID_RECENTS = "recents";

    /**
     * Single listener shared by every catalog this service opens. It is created in onCreate
     * through setupCatalogProvider, so it is null before onCreate runs.
     */
    private AutoOpmlController mEventListener;
    private OpmlDatabaseHelper mDatabaseHelper;
    /**
     * Media id of the most recent onLoadChildren request. onBrowseCompleted stores items under it
     * and reads results back for it, so a newer request redirects where an older, still-loading
     * browse is stored.
     */
    private String mParent;
    private final Object LOCK = new Object();
    /**
     * Detached Result waiting for a catalog to finish. Whoever answers it sets it back to null, so
     * it is never sent twice.
     */
    private Result<List<MediaItem>> mResult;
    /**
     * Set by search so that the next onBrowseCompleted plays a result instead of filling the
     * browse cache.
     */
    private boolean mSearching = false;
    /**
     * Lets browse(null) build the root catalog once; later null catalogs are answered with an
     * empty list.
     */
    private boolean mFirstRun = true;
    private final AudioSessionController.AudioSessionListener mAudioSessionListener = new MediaSessionAudioSessionListener();

    /**
     * Guide id of the station last started here or reported by the audio session; next and
     * previous navigate from it.
     */
    private String mNowPlayingGuideId;

    /**
     * Returns false for a null or empty id without starting anything. Otherwise it remembers the
     * id, starts a tune request with preroll disabled, and returns true without waiting for
     * playback to begin.
     */
    private boolean playGuideId(@Nullable String guideId) {
        LogHelper.d(TAG, "playGuideId(%s)", guideId);

        if (TextUtils.isEmpty(guideId)) {
            return false;
        }
        mNowPlayingGuideId = guideId;
        Intent intent = AudioSessionIntentFactory.createTuneIntent(this, guideId,
                new TuneConfig().withDisablePreroll());
        startService(intent);
        return true;
    }

    private boolean playNext() {
        LogHelper.d(TAG, "playNext()");
        if (TextUtils.isEmpty(mNowPlayingGuideId) || mDatabaseHelper == null) {
            return false;
        }
        // Converts the guide id to its row id so the helper can find the neighbouring row in the
        // same category. A neighbour id of zero or less means there is none, and nothing is
        // played.
        long currentId = mDatabaseHelper.getId(mNowPlayingGuideId);
        long nextId;
        synchronized (LOCK) {
            nextId = mDatabaseHelper.getNextInCategory(currentId);
        }
        Log.d(TAG, "next: currentId," + currentId + " nextId, " + nextId);
        if (nextId > 0) {
            String guideId;
            synchronized (LOCK) {
                guideId = mDatabaseHelper.getGuideId(nextId);
            }
            return playGuideId(guideId);
        }
        return false;
    }
    private boolean playPrevious() {
        LogHelper.d(TAG, "playPrevious()");
        if (TextUtils.isEmpty(mNowPlayingGuideId) || mDatabaseHelper == null) {
            return false;
        }
        long currentId = mDatabaseHelper.getId(mNowPlayingGuideId);
        long previousId;
        synchronized (LOCK) {
            previousId = mDatabaseHelper.getPreviousInCategory(currentId);
        }
        Log.d(TAG, "previous: currentId," + currentId + " previousId, " + previousId);

        if (previousId > 0) {
            String guideId;
            synchronized (LOCK) {
                guideId = mDatabaseHelper.getGuideId(previousId);
            }
            return playGuideId(guideId);
        }
        return false;
    }

    /**
     * Elapsed-realtime time of the last connect report, or -1 until the first one.
     */
    private long mLastReportElasped = -1;
    private void reportConnection(String clientPackageName) {
        long timeNow = SystemClock.elapsedRealtime();
        // Reports at most once a minute: a connect at 0 s is reported, one at 30 s is skipped, and
        // one at 61 s is reported again. The mode is set only for the two listed client packages;
        // other clients are still reported, but without a mode.
        if (mLastReportElasped == -1 || (timeNow - mLastReportElasped) > 60*1000) {
            if ("com.google.android.projection.gearhead".equals(clientPackageName)) {
                ModeTracker.setMode("auto");
            }
            else if ("com.google.android.wearable.app".equals(clientPackageName)) {
                ModeTracker.setMode("wear");
            }
            new TuneInEventReporter().reportEvent(EventReport.create(
                 AnalyticsConstants.EventCategory.CAR,
                 AnalyticsConstants.EventAction.CONNECT_CAR,
                 clientPackageName));
            mLastReportElasped = timeNow;
        }
    }

    private void search(String query, Bundle extras) {
        Log.d(TAG, "onPlayFromSearch()");
        OpmlCatalog catalog = new OpmlCatalog(this, "", Opml.getBrowseRootUrl());
        catalog.setListener(mEventListener);
        // An empty or null query falls back to a fixed default search.
        if (TextUtils.isEmpty(query)) {
            query = "local radio";
        }
        // The flag must be set before open2 so that the completion callback takes the search
        // branch.
        mSearching = true;
        catalog.open2(Opml.getSearchUrl(query, true), "", TuneInGuideCategory.Search, null);
    }

    /**
     * Answers the pending request, if any, with an empty list so the client is not left waiting.
     * It does nothing when no Result is pending.
     */
    private void sendErrorResult() {

        synchronized (LOCK) {
            LogHelper.d(TAG, "Sending error result");
            if (mResult != null) {
                mResult.sendResult(Collections.<MediaItem>emptyList());
                mResult = null;
            }
        }
    }

    /**
     * Null or empty messages fall back to the generic guide error string before being set on the
     * media session.
     */
    private void setErrorState(@Nullable String error) {
        if (TextUtils.isEmpty(error)) {
            error = this.getString(R.string.guide_error);
        }
        AudioSessionController.getInstance().setMediaSessionErrorMessage(error);
    }

    /**
     * Receives catalog callbacks for both browsing and searching. Only completion does any work,
     * and mSearching chooses which branch it takes.
     */
    private class AutoOpmlController implements BrowserEventListener {
        @Override
        public void onBrowseStarted(OpmlCatalog catalog, List<GroupAdapter.Item> itemList,
                                    String title, int viewStyle, int options) {
        }

        @Override
        public boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item) {
            return false;
        }

        /**
         * A null catalog is replaced by the root browse catalog on the very first call only; after
         * that it ends the pending request with an empty list. reset is what starts the catalog
         * load that later reaches onBrowseCompleted.
         */
        public void browse(OpmlCatalog catalog) {
            if (catalog == null) {
                if (mFirstRun) {
                    mFirstRun = false;
                    catalog = TuneinCatalogProvider.getBrowseCatalog(MediaBrowser.this,
                            mEventListener, getString(R.string.browse));
                }
                else {
                    Log.d(TAG, "Calling send error from browse");
                    sendErrorResult();
                    return;
                }
            }
            catalog.reset();
        }

        @Override
        public void onBrowseCompleted(OpmlCatalog catalog, List<GroupAdapter.Item> itemList,
                                      String title, int viewStyle, int options,
                                      boolean mayHaveMoreItems, boolean isFromCache) {
            // Search completion clears the flag first so that later browses go to the cache path.
            // If no audio item is found, the first item's error or text name becomes the media
            // session error; an empty or null list gives the generic error.
            if (mSearching) {
                mSearching = false;
                boolean error = true;
                String errorMessage = null;
                if (itemList != null && itemList.size() > 0) {
                    error = !playFirstAudioItem(itemList);

                    // If there are no audio items in the search, use the first item's
                    // error message or text as the error
                    if (error) {
                        GroupAdapter.Item item = itemList.get(0);
                        if (item instanceof OpmlItemError) {
                            errorMessage = ((OpmlItemError)item).getName();
                        }
                        else if (item instanceof OpmlItemText) {
                            errorMessage = ((OpmlItemText)item).getName();
                        }
                    }
                }
                if (error) {
                    setErrorState(errorMessage);
                }
                return;
            }
            else if (mDatabaseHelper == null) {
                Log.d(TAG, "Calling send error with no helper");
                sendErrorResult();
                return;
            }
            boolean success;
            // Items are stored under mParent, the id from the latest onLoadChildren. A failed
            // insert answers the request with an empty list instead of partial results.
            synchronized (LOCK) {
                success = mDatabaseHelper.addItems(itemList, mParent);
            }
            if (success) {
                synchronized (LOCK) {
                    if (mResult != null) {
                        mResult.sendResult(mDatabaseHelper.getResults(mParent));
                        mResult = null;
                    }
                }
            } else {
                Log.d(TAG, "Calling send error - couldn't add items");
                sendErrorResult();
            }
        }

        /**
         * Walks the list in order and plays the first audio item, skipping nulls, headers and
         * errors. It returns false when the list has no audio item, for example when it holds only
         * text rows.
         */
        private boolean playFirstAudioItem(@NonNull List<GroupAdapter.Item> itemList) {
            for (GroupAdapter.Item item : itemList) {
                if (item != null && !(item instanceof OpmlItemHeader)
                        && !(item instanceof OpmlItemError)) {
                    if (item instanceof OpmlItemAudio) {
                        playGuideId(((OpmlItemAudio) item).getGuideId());
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onBrowseError(OpmlCatalog catalog, int viewStyle, int error) {

        }
    }

    /**
     * Passes the media session token to the browser service once, on the first update that finds
     * it non-null. After that it only tracks which guide id is playing, so next and previous also
     * work for playback started elsewhere.
     */
    private class MediaSessionAudioSessionListener implements AudioSessionController.AudioSessionListener {
        private boolean mUpdatedSession;

        @Override
        public void onAudioSessionUpdated(AudioSession audioSession) {
            if (!mUpdatedSession) {
                MediaSession.Token token = AudioSessionController.getInstance()
                        .getMediaSessionToken();
                if (token != null) {
                    LogHelper.d("MediaBrowser", "Setting media session token");
                    mUpdatedSession = true;
                    setSessionToken(token);
                }
            }
            if (audioSession != null) {
                mNowPlayingGuideId = GuideItemUtils.getTuneId(audioSession);
            }
        }

        @Override
        public void onAudioPositionUpdate(AudioSession audioSession) {

        }

        @Override
        public void onAudioMetadataUpdate(AudioSession audioSession) {

        }
    };

    private void setupCatalogProvider() {
        mEventListener = new AutoOpmlController();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupCatalogProvider();
        mDatabaseHelper = new OpmlDatabaseHelper(this);
        // Clears the cached root items so that the first root request after creation fetches fresh
        // data rather than returning old rows.
        mDatabaseHelper.clearItems(MEDIA_ID_ROOT);
        Bundle extras = new Bundle();
        // These extras ask clients that read these keys to keep space for skip-to-next and
        // skip-to-previous controls, which the NEXT and PREVIOUS actions serve.
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
        AudioSessionController.getInstance().setMediaSessionExtras(extras);
        AudioSessionController.getInstance().setOverrideSessionArt(true);
        AudioSessionController.getInstance().addSessionListener(mAudioSessionListener);
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy()");
        // Undoes each session change made in onCreate before closing the helper, so the audio
        // session stops calling into a destroyed service.
        AudioSessionController.getInstance().removeSessionListener(mAudioSessionListener);
        AudioSessionController.getInstance().setOverrideSessionArt(false);
        AudioSessionController.getInstance().setMediaSessionExtras(null);
        mDatabaseHelper.close();
        ModeTracker.clearMode();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle bundle) {
        Log.d(TAG, "OnGetRoot: clientPackageName=" + clientPackageName
                + "; clientUid=" + clientUid + " ; rootHints=" + bundle);
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        boolean isKnownCaller;
        // A SecurityException from the validator is treated the same as an unknown caller: null is
        // returned and the client gets no root.
        try {
            PackageValidator packageValidator = new PackageValidator(this);
            isKnownCaller = packageValidator.isCallerAllowed(this, clientPackageName, clientUid);
        }
        catch (SecurityException e) {
            Log.e(TAG, "OnGetRoot: IGNORING request from untrusted package "
                    + clientPackageName);
            return null;
        }
        if (!isKnownCaller) {
            // If the request comes from an untrusted package, return null. No further calls will
            // be made to other media browsing methods.
            return null;
        }
        reportConnection(clientPackageName);
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentMediaId,
                               Result<List<MediaItem>> result) {
        LogHelper.d(TAG, "onLoadChildren(): %s", parentMediaId);
        // The id is stored for the completion callback. It is rewritten to the root id below when
        // it has no stored URL and is not the recents id.
        mParent = parentMediaId;
        List<MediaItem> cached;
        String url;

        synchronized (LOCK) {
            cached = mDatabaseHelper.getResults(mParent);
            // Cached rows are sent directly. Any older request still pending is then answered with
            // an empty list and cleared.
            if (cached != null && cached.size() > 0) {
                Log.d(TAG, "onLoadChildren(): Returning " + cached.size() + " cached results");
                result.sendResult(cached);
                sendErrorResult();
                mResult = null;
                return;
            }
        }

        synchronized (LOCK) {
            url = mDatabaseHelper.getOpmlUrl(mParent);
            LogHelper.d(TAG, "onLoadChildren(): URL: %s", url);
        }
        OpmlCatalog catalog;
        // Chooses the catalog: a stored URL for this id, then the recents catalog, otherwise the
        // root catalog. In the last case mParent becomes the root id, so the results are stored
        // there.
        if (!TextUtils.isEmpty(url)) {
            catalog = TuneinCatalogProvider.getBrowseCatalogWithUrl(this, mEventListener,
                    mParent, url);
        }
        else if (MEDIA_ID_RECENTS.equals(mParent)) {
            catalog = TuneinCatalogProvider.getRecentsCatalog(this, mEventListener, mParent);
        }
        else {
            mParent = MEDIA_ID_ROOT;
            catalog = TuneinCatalogProvider.getBrowseCatalog(this, mEventListener, getString(R.string.browse));
        }
        synchronized (LOCK) {
            // detach tells the framework that the answer comes later. The Result is published
            // under LOCK so that the completion callback sees it.
            mResult = result;
            mResult.detach();
        }
        mEventListener.browse(catalog);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_NOT_STICKY;
        if (intent != null && intent.getAction() != null) {
            LogHelper.d(TAG, "onStartCommand: %s", intent.getAction());
            switch (intent.getAction()) {
                case "tunein.services.MediaBrowser.PLAY_GUIDE_ID":
                    String guideId = intent.getStringExtra("guideId");
                    playGuideId(guideId);
                    break;
                case "tunein.services.MediaBrowser.NEXT":
                    playNext();
                    break;
                case "tunein.services.MediaBrowser.PREVIOUS":
                    playPrevious();
                    break;
                case "tunein.services.MediaBrowser.SEARCH":
                    String query = intent.getStringExtra("searchTerm");
                    search(query, null);
                    break;
            }
        }
        // stopSelf after each command ends only the started state; a client still bound through
        // the media browser keeps the service alive.
        stopSelf();
        return result;
    }
}
