/*
 * Lets a user browse a tree of guide pages, where each level is a page loaded either from a local
 * OpmlCatalogProvider or from a URL returning JSON with a "head" and a "body" array. The list
 * `history` works as a stack: navigation methods push or pop levels, and read() fills the top
 * level. For a URL, read() sends a network request whose parser turns the body into adapter items
 * with parseDirectory(). Every result goes through notifyResult(), which stores the items on the
 * history level and reports them to the listener. While a request is in flight, mRequestToken is
 * non-null, so isBusy() makes navigation calls return early; all of this runs on the main thread.
 */
package tunein.library.opml;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tunein.activities.ProfileActivity;
import tunein.analytics.AnalyticsSettings;
import tunein.base.network.INetworkProvider;
import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.base.network.parser.StringResponseParser;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.controllers.UpsellController;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.player.TuneInGuideCategory;
import tunein.utils.AsyncUtil;

/**
 * Catalogs sort by the ordinal of their `type`, so a list of catalogs sorts in the declaration
 * order of TuneInGuideCategory.
 */
public class OpmlCatalog implements Comparable<OpmlCatalog> {
    private static final String LOG_TAG = LogHelper.getTag(OpmlCatalog.class);

    private static final String KEY_PREMIUM = "subscription_required";
    private static final String KEY_IS_FOLLOWING = "is_favorited";
    private static final String KEY_CAN_FOLLOW = "is_favoritable";
    private static final String KEY_HAS_PROFILE = "has_profile";
    private static final String KEY_CAN_CAST = "can_cast";
    /**
     * Ten minutes in milliseconds (600000). Used only when the catalog timeout is negative and the
     * response carries no future cache expiry.
     */
    private static final long DEFAULT_TIMEOUT = 1000 * 60 * 10;
    private Context mContext;
    /**
     * When true, an empty page loaded from the network at the root level gets the guide_empty
     * string as a single text item.
     */
    private boolean addEmptyPlaceHolderAtRoot;
    private int id;
    private BrowserEventListener listener;
    /**
     * Non-null exactly while a network request started by read() is outstanding. It tags the
     * request so stop() can cancel it, and isBusy() reads it.
     */
    private Object mRequestToken;
    private String rootName;
    private String rootUrl;
    private TuneInGuideCategory rootCategory;
    private OpmlCatalogProvider rootProvider;
    private TuneInGuideCategory type;
    /**
     * Navigation stack: the last element is the page on screen, and its size is the level reported
     * to the listener (1 at the root).
     */
    private List<HistoryItem> history;
    /**
     * Read in onResponseSuccess: any value >= 0, including the default 0, becomes the page timeout
     * as is; a negative value lets the cache expiry or DEFAULT_TIMEOUT decide.
     */
    private long timeout;

    /**
     * Leaves mContext unset, and has neither a root URL nor a root provider until setProvider() or
     * loadSnapshot() supplies data.
     */
    public OpmlCatalog() {
        rootName = "";
        rootUrl = null;
        rootCategory = TuneInGuideCategory.Unknown;
        rootProvider = null;
        history = new ArrayList<HistoryItem>();
        id = 0;
        listener = null;
        type = TuneInGuideCategory.Unknown;
        timeout = 0;
        addEmptyPlaceHolderAtRoot = true;
    }

    public OpmlCatalog(Context context, String _rootName, String _rootUrl) {
        rootName = "";
        rootUrl = null;
        rootCategory = TuneInGuideCategory.Unknown;
        rootProvider = null;
        history = new ArrayList<HistoryItem>();
        id = 0;
        listener = null;
        type = TuneInGuideCategory.Unknown;
        timeout = 0;
        addEmptyPlaceHolderAtRoot = true;
        // Keeps the application context, which lives as long as the process, rather than the
        // context passed in.
        mContext = context.getApplicationContext();
        rootName = _rootName;
        rootUrl = _rootUrl;
    }

    public OpmlCatalog(Context context, String _rootName, OpmlCatalogProvider _rootProvider) {
        rootName = "";
        rootUrl = null;
        rootCategory = TuneInGuideCategory.Unknown;
        rootProvider = null;
        history = new ArrayList<HistoryItem>();
        id = 0;
        listener = null;
        type = TuneInGuideCategory.Unknown;
        timeout = 0;
        addEmptyPlaceHolderAtRoot = true;
        mContext = context.getApplicationContext();
        rootName = _rootName;
        rootProvider = _rootProvider;
    }

    /**
     * Pushes a new level; doLoad() and read() always work on the last element, so the push must
     * come before the load.
     */
    private void addToHistory(String dir, String title, TuneInGuideCategory type, OpmlCatalogProvider provider) {
        history.add(new HistoryItem(dir, title, type, provider));
    }

    /**
     * refresh() passes false so the listener gets no loading state, only the completion from
     * notifyResult().
     */
    private void doLoad(boolean notification) {
        if (listener != null && notification) {
            listener.onBrowseStarted(this, getLoadingItem(), history.get(history.size() - 1).getTitle(), getLevel(), id);
        }
        read();
    }

    /**
     * A one-element list with a loading item, shown by the listener between onBrowseStarted and
     * onBrowseCompleted.
     */
    private List<GroupAdapter.Item> getLoadingItem() {
        List<GroupAdapter.Item> ret = new ArrayList<GroupAdapter.Item>();
        ret.add(new OpmlItemLoading());
        return ret;
    }

    /**
     * Single exit for both load paths: it stamps the update time, stores the items and the audio
     * flag on the history level, and then tells the listener. On error, an empty list gets one
     * OpmlItemError so the page is not blank, and the level is invalidated even though its items
     * are kept. onBrowseError follows onBrowseCompleted.
     */
    private void notifyResult(final boolean error, int level, List<GroupAdapter.Item> outDir, final HistoryItem item,
                              boolean clear, boolean containsAudio) {
        item.updateLastUpdateTime();
        if (error && outDir.size() == 0)
            outDir.add(new OpmlItemError());
        item.setDir(outDir);
        item.containsAudio = containsAudio;
        if (error) item.invalidate();
        if (listener == null)
            return;
        listener.onBrowseCompleted(this, outDir, item.getTitle(), level, id, item.containsAudio, clear);
        if (error)
            listener.onBrowseError(this, level, id);
    }

    /**
     * Ignored when there is neither a URL nor a provider to load from, or while a request is
     * pending; otherwise it pushes a level and loads it with a start notification.
     */
    private void open(String url, String name, TuneInGuideCategory type, OpmlCatalogProvider provider) {
        if (url == null && provider == null)
            return;
        if (isBusy())
            return;
        addToHistory(url, name, type, provider);
        doLoad(true);
    }

    /**
     * Appends one adapter item per usable "outline" entry to `dir` and returns true if any audio
     * item was added, including items from nested children. Null `dir` or `document` returns false
     * and adds nothing. A JSONException from an entry, such as a missing "text", skips only that
     * entry.
     */
    public static boolean parseDirectory(List<GroupAdapter.Item> dir, JSONArray document, boolean mixSongWithAudio, TuneInGuideCategory opmlCategory) {
        boolean hasAudio = false;
        if (dir == null)
            return hasAudio;
        if (document == null)
            return hasAudio;
        OpmlItemText lastText = null;
        int docSize = document.length();
        for (int i = 0; i < docSize; ++i) {
            try {
                JSONObject entity = document.getJSONObject(i);
                if (entity == null)
                    continue;
                // optString gives "" for a missing element, so entries without "element" are
                // skipped as well.
                String element = entity.optString("element");
                if (element.compareToIgnoreCase("outline") != 0)
                    continue;
                String type = entity.optString("type");
                String guid_id = entity.optString("guide_id");
                String station_id = entity.optString("station_id");
                String image = entity.optString("image");
                String url = entity.optString("URL").trim();
                String streams = entity.optString("streams");
                boolean isPreset = entity.optBoolean("is_preset", false);
                boolean isFollowing = entity.optBoolean(KEY_IS_FOLLOWING, false);
                boolean canBeFollowed = entity.optBoolean(KEY_CAN_FOLLOW, false);
                boolean hasProfile = entity.optBoolean(KEY_HAS_PROFILE, false);
                // Unlike the other flags, casting defaults to allowed when the key is absent.
                boolean canBeCastToDevice = entity.optBoolean(KEY_CAN_CAST, true);
                boolean subscriptionRequired = entity.optBoolean(KEY_PREMIUM, false);

                TuneInGuideCategory category_type;
                TuneInGuideCategory key = stringToKey(entity.optString("key"));
                // getString throws when "text" is missing; the catch at the bottom drops the
                // entry.
                String text = entity.getString("text");
                // consecutive text items are both shown as multiline
                OpmlItemText previousText = lastText;
                // The continue leaves lastText as it was, so a text item before a skipped
                // container and one after it still count as consecutive.
                if (type != null && type.equalsIgnoreCase("container")) {
                    LogHelper.w(LOG_TAG, "Removed support for container");
                    continue;
                } else if (entity.has("children")) {
                    dir.add(new OpmlItemHeader(text));
                    JSONArray children = entity.getJSONArray("children");
                    hasAudio = parseDirectory(dir, children, mixSongWithAudio, opmlCategory) || hasAudio;
                    lastText = null;
                } else if (key == TuneInGuideCategory.Settings ||
                        key == TuneInGuideCategory.Accounts ||
                        key == TuneInGuideCategory.Player ||
                        key == TuneInGuideCategory.Search) {
                    // Skipping item.
                    continue;
                } else {
                    // A recognised "key" wins; only a missing or empty key (None, not Unknown)
                    // falls back to "category_type".
                    category_type = key != TuneInGuideCategory.None ? key : stringToKey(entity.optString("category_type"));
                    // The URL is trimmed before this test, so a blank URL becomes null. Song lists
                    // (mixSongWithAudio) keep the raw URL instead of passing it through
                    // Opml.getCorrectUrlImpl.
                    if (url.length() > 0)
                        url = mixSongWithAudio ? url : Opml.getCorrectUrlImpl(url, true, true);
                    else
                        url = null;
                    // Non-audio types can still be promoted to audio by guide_id prefix. Example:
                    // type "link", no key or category_type (None), guide_id "s123" gives audio. A
                    // "link" with category Station and guide_id "p5" stays non-audio and becomes a
                    // folder below.
                    boolean isAudio = type.compareToIgnoreCase("audio") == 0 ? true : false;
                    boolean isLink = type.compareToIgnoreCase("link") == 0 ? true : false;
                    if (!isAudio) {
                        if (category_type == TuneInGuideCategory.Unavailable || category_type == TuneInGuideCategory.None) {
                            if (guid_id.length() > 0 && (guid_id.startsWith("s") || guid_id.startsWith("t") || guid_id.startsWith("u")))
                                isAudio = true;
                        } else if (guid_id.length() > 0 && guid_id.startsWith("u"))
                            isAudio = true;
                        else if (isLink && guid_id.startsWith("x"))
                            isAudio = true;
                    }
                    // Independently of the checks above, any guide_id starting with "s", "t" or
                    // "x" yields an audio item.
                    if (isAudio || guid_id.startsWith("s") || guid_id.startsWith("t") || guid_id.startsWith("x")) {
                        OpmlItemAudio item = new OpmlItemAudio(
                                category_type,
                                text,
                                entity.optString("subtext"),
                                url,
                                guid_id,
                                station_id,
                                image,
                                isPreset,
                                canBeFollowed,
                                isFollowing,
                                hasProfile,
                                subscriptionRequired,
                                streams,
                                canBeCastToDevice);
                        // Only recents, presets and related lists tag their audio items with an
                        // analytics token; other categories leave the token unset.
                        switch (opmlCategory) {
                            case Recents:
                                item.setItemToken(AnalyticsSettings.getItemTokenRecents());
                                break;
                            case Presets:
                                item.setItemToken(AnalyticsSettings.getItemTokenFavorites());
                                break;
                            case Related:
                                item.setItemToken(AnalyticsSettings.getItemTokenRelated());
                                break;
                        }
                        dir.add(item);
                        hasAudio = true;
                        lastText = null;
                    } else if (isLink) {
                        String start = entity.optString("start");
                        String duration = entity.optString("duration");
                        boolean isStationEvent = entity.optBoolean("is_event");
                        String subtext = entity.optString("subtext");
                        // Link entries: no "start" gives a folder; a start time in a Playlist
                        // category gives a playlist entry; otherwise a schedule entry, unless
                        // "is_event" is true, which gives a folder again.
                        if (start.length() == 0)
                            dir.add(new OpmlItemFolder(
                                    category_type,
                                    text,
                                    entity.optString("subtext"),
                                    url,
                                    guid_id,
                                    image,
                                    entity.optString("image_key", null),
                                    canBeFollowed,
                                    isFollowing,
                                    hasProfile)
                            );
                        else if (opmlCategory == TuneInGuideCategory.Playlist)
                            dir.add(new OpmlItemPlaylist(
                                    category_type,
                                    text,
                                    entity.optString("subtext"),
                                    url,
                                    guid_id,
                                    start,
                                    entity.optString("tz"))
                            );
                        else if (!isStationEvent)
                            dir.add(new OpmlItemSchedule(
                                    category_type,
                                    guid_id,
                                    text,
                                    url,
                                    start,
                                    duration,
                                    subtext)
                            );
                        else
                            dir.add(new OpmlItemFolder(
                                    category_type,
                                    text,
                                    entity.optString("subtext"),
                                    url,
                                    guid_id,
                                    image,
                                    entity.optString("image_key", null),
                                    canBeFollowed,
                                    isFollowing,
                                    hasProfile)
                            );
                        lastText = null;
                    } else {
                        // Remaining entries: in a Songs list, an entry with a guide_id becomes a
                        // song row; everything else becomes plain text, which becomes the new
                        // lastText.
                        if (opmlCategory == TuneInGuideCategory.Songs && guid_id.length() > 0) {
                            dir.add(new OpmlItemSong(text, entity.optString("artist"), entity.optString("artist_id"), entity.optString("title"), guid_id, image));
                            lastText = null;
                        } else {
                            lastText = new OpmlItemText(text);
                            dir.add(lastText);
                        }
                    }
                }
                // Marks both items of each adjacent text pair as multiline. Example: texts A, B, C
                // in a row set A and B when B is read, then B and C when C is read, so all three
                // end up multiline.
                if (previousText != null && lastText != null) {
                    previousText.setMultiline(true);
                    lastText.setMultiline(true);
                }
            } catch (JSONException e) {
                // malformed entries are skipped
            }
        }
        return hasAudio;
    }

    /**
     * Carries the parse result from the parser to onResponseSuccess, together with the history
     * level it belongs to.
     */
    private static class OpmlCatalogResponse {
        boolean mHasAudio;
        HistoryItem mHistoryItem;
        boolean mIsError;
        List<GroupAdapter.Item> mItems;
    }

    /**
     * Runs the string body through convert(). It fills the same list and history level that read()
     * created, so the callback gets back the objects read() holds.
     */
    private static class OpmlCatalogResponseParser extends NetworkResponseParserAdapter<OpmlCatalogResponse, String> {
        private final HistoryItem mHistoryItem;
        private final int mHistorySize;
        private final List<GroupAdapter.Item> mItems;
        private final String mPlaceholderText;
        private final TuneInGuideCategory mType;

        public OpmlCatalogResponseParser(final HistoryItem historyItem, final List<GroupAdapter.Item> items, final int historySize, final TuneInGuideCategory type, final String placeholderText) {
            super(new StringResponseParser());
            mHistoryItem = historyItem;
            mItems = items;
            mHistorySize = historySize;
            mType = type;
            mPlaceholderText = placeholderText;
        }

        @Override
        protected OpmlCatalogResponse convert(final String response) {
            final OpmlCatalogResponse catalogResponse = new OpmlCatalogResponse();

            catalogResponse.mHistoryItem = mHistoryItem;
            catalogResponse.mItems = mItems;
            // An empty or null body is an error; the list is left empty so notifyResult() adds the
            // error item.
            if (TextUtils.isEmpty(response)) {
                catalogResponse.mIsError = true;
                return catalogResponse;
            }

            JSONArray body = null;
            try {
                JSONObject catalog = new JSONObject(response);
                JSONObject header = catalog.getJSONObject("head");
                // Any status other than the string "200" is an error and the body is ignored. The
                // header title is used only when the level was opened without a title.
                if ("200".equals(header.getString("status"))) {
                    body = catalog.getJSONArray("body");
                    if (TextUtils.isEmpty(catalogResponse.mHistoryItem.getTitle())) {
                        mHistoryItem.setTitle(header.optString("title", ""));
                    }
                } else {
                    catalogResponse.mIsError = true;
                }
            } catch (JSONException e) {
                // Malformed JSON is not reported as mIsError; it is rethrown as an unchecked
                // exception to the network layer.
                throw new RuntimeException("Opml parse exception", e);
            }

            if (!catalogResponse.mIsError) {
                catalogResponse.mHasAudio = parseDirectory(catalogResponse.mItems, body, false, mType);

                // The placeholder is added only for an empty page at the root level (history size
                // 1 when the request was built) and only when addEmptyPlaceHolderAtRoot supplied
                // text.
                if (catalogResponse.mItems.size() == 0 && mHistorySize < 2 && mPlaceholderText != null) {
                    catalogResponse.mItems.add(new OpmlItemText(mPlaceholderText));
                }
            }

            return catalogResponse;
        }
    }

    /**
     * Loads the top history level, either synchronously from its provider or asynchronously over
     * the network. Must run on the main thread, and it throws if there is no level to load.
     */
    private void read() {
        AsyncUtil.assertOnMainThread();
        if (history.size() == 0)
            throw new RuntimeException("Invalid state. History is empty");

        final int level = getLevel();
        final List<GroupAdapter.Item> outDir = new ArrayList<GroupAdapter.Item>();
        final HistoryItem item = history.get(history.size() - 1);
        // True when the level had no items yet (first load or after an error refresh); it is
        // passed to the listener so it can tell a fresh page from a reload.
        final boolean clear = item.getDir() == null;

        OpmlCatalogProvider provider = item.getProvider();
        if (provider != null) {
            // A provider returning false from Read counts as an error. The audio flag is derived
            // by scanning for the first OpmlItemAudio, since provider items skip parseDirectory.
            boolean error = !provider.Read(outDir);
            boolean containsAudio = false;
            for (GroupAdapter.Item i : outDir)
                if (i instanceof OpmlItemAudio) {
                    containsAudio = true;
                    break;
                }
            // Provider-backed levels take their timeout from the provider, not from the catalog
            // timeout or DEFAULT_TIMEOUT.
            item.setTimeout(provider.getTimeout());
            notifyResult(error, level, outDir, item, clear, containsAudio);
            return;
        }

        final BasicRequest<OpmlCatalogResponse> request = new BasicRequest<OpmlCatalogResponse>(
                item.getUrl(),
                RequestTrackingCategory.LEGACY_OPML,
                new OpmlCatalogResponseParser(item, outDir, history.size(), type, addEmptyPlaceHolderAtRoot ? mContext.getString(R.string.guide_empty) : null)
        );
        // A fresh token per request makes isBusy() true until one of the callbacks below clears it
        // or stop() cancels the request.
        mRequestToken = new Object();
        request.setTag(mRequestToken);
        NetworkRequestExecutor.getInstance(mContext).executeRequest(request, new INetworkProvider.INetworkProviderObserver<OpmlCatalogResponse>() {
            @Override
            public void onResponseError(ErrorInfo error) {
                mRequestToken = null;
                notifyResult(true, level, outDir, item, clear, false);
            }

            @Override
            public void onResponseSuccess(Response<OpmlCatalogResponse> response) {
                mRequestToken = null;

                final OpmlCatalogResponse catalogResponse = response.getResponseData();
                // Remaining cache lifetime in milliseconds. Example: an expiry 30 s after now
                // gives 30000; a missing expiry (0) gives 0.
                final long cacheTime = response.getCacheExpirationTime() > 0 ? (response.getCacheExpirationTime() - System.currentTimeMillis()) : 0;
                // With timeout >= 0 that value is used directly. Otherwise a positive cache
                // lifetime is used, and if there is none, the ten-minute default.
                catalogResponse.mHistoryItem.setTimeout(timeout >= 0 ? timeout : (cacheTime > 0 ? cacheTime : DEFAULT_TIMEOUT));
                notifyResult(catalogResponse.mIsError, level, catalogResponse.mItems, catalogResponse.mHistoryItem, clear, catalogResponse.mHasAudio);
            }
        });
    }

    /**
     * Maps the "key" string case-insensitively to a category. Null or empty gives None, and any
     * unrecognised text gives Unknown; parseDirectory treats the two differently when choosing a
     * fallback.
     */
    private static TuneInGuideCategory stringToKey(String key) {
        if (key == null || key.length() == 0)
            return TuneInGuideCategory.None;
        if (key.equalsIgnoreCase("nowplaying"))
            return TuneInGuideCategory.NowPlaying;
        else if (key.equalsIgnoreCase("schedule"))
            return TuneInGuideCategory.Schedule;
        else if (key.equalsIgnoreCase("streams"))
            return TuneInGuideCategory.Streams;
        else if (key.equalsIgnoreCase("related"))
            return TuneInGuideCategory.Related;
        else if (key.equalsIgnoreCase("wizard"))
            return TuneInGuideCategory.Wizard;
        else if (key.equalsIgnoreCase("presets"))
            return TuneInGuideCategory.Presets;
        else if (key.equalsIgnoreCase("local"))
            return TuneInGuideCategory.Local;
        else if (key.equalsIgnoreCase("recommended"))
            return TuneInGuideCategory.Recommended;
        else if (key.equalsIgnoreCase("music"))
            return TuneInGuideCategory.Music;
        else if (key.equalsIgnoreCase("talk"))
            return TuneInGuideCategory.Talk;
        else if (key.equalsIgnoreCase("sports"))
            return TuneInGuideCategory.Sports;
        else if (key.equalsIgnoreCase("language"))
            return TuneInGuideCategory.Language;
        else if (key.equalsIgnoreCase("popular"))
            return TuneInGuideCategory.Popular;
        else if (key.equalsIgnoreCase("podcast"))
            return TuneInGuideCategory.Podcast;
        else if (key.equalsIgnoreCase("settings"))
            return TuneInGuideCategory.Settings;
        else if (key.equalsIgnoreCase("accounts"))
            return TuneInGuideCategory.Accounts;
        else if (key.equalsIgnoreCase("nextStations"))
            return TuneInGuideCategory.NextStations;
        else if (key.equalsIgnoreCase("nextShows"))
            return TuneInGuideCategory.NextShows;
        else if (key.equalsIgnoreCase("location"))
            return TuneInGuideCategory.Location;
        else if (key.equalsIgnoreCase("station"))
            return TuneInGuideCategory.Station;
        else if (key.equalsIgnoreCase("show"))
            return TuneInGuideCategory.Show;
        else if (key.equalsIgnoreCase("unavailable"))
            return TuneInGuideCategory.Unavailable;
        else if (key.equalsIgnoreCase("alternate"))
            return TuneInGuideCategory.Alternate;
        else if (key.equalsIgnoreCase("openUrl"))
            return TuneInGuideCategory.LauchUrl;
        else if (key.equalsIgnoreCase("recent"))
            return TuneInGuideCategory.Recents;
        return TuneInGuideCategory.Unknown;
    }

    /**
     * Overwrites the provider of every level, including levels pushed with a provider of their
     * own.
     */
    private void updateHistoryProviders() {
        for (HistoryItem historyItem : history) {
            historyItem.setProvider(rootProvider);
        }
    }

    /**
     * Pops one level, but never the root. If check() starts a reload of the revealed level, that
     * load reports to the listener; otherwise the stored items are replayed with clear=false.
     */
    public void back() {
        if (isBusy())
            return;
        if (history.size() <= 1)
            return;
        history.remove(history.size() - 1);
        if (!check())
            return;
        if (listener == null)
            return;
        HistoryItem historyItem = history.get(history.size() - 1);
        historyItem.updateLastUpdateTime();
        listener.onBrowseStarted(this, getLoadingItem(), historyItem.getTitle(), getLevel(), id);
        listener.onBrowseCompleted(this, historyItem.getDir(), historyItem.getTitle(), getLevel(), id, historyItem.containsAudio, false);
    }

    public void browse(int index) {
        browse(index, true);
    }

    /**
     * Opening a profile does not stop navigation: the item is still browsed afterwards, and the
     * upsell for subscription-only audio is launched before that too. Out-of-range indexes and a
     * level with no items do nothing.
     */
    public void browse(int index, boolean openProfile) {
        if (isBusy())
            return;
        List<GroupAdapter.Item> list = null;
        if (history.size() > 0)
            list = history.get(history.size() - 1).getDir();
        if (list == null)
            return;
        if (index < 0 || index >= list.size())
            return;
        OpmlItem item = (OpmlItem) list.get(index);

        OpmlItemAudio audioItem = item.getAudio();
        if (openProfile && item.hasProfile()) {
            Context ctx = TuneIn.get();
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("guide_id", item.getGuideId());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        if (audioItem != null) {
            if (audioItem.subscriptionRequired()) {
                UpsellController controller = new UpsellController(TuneIn.get());
                controller.launchUpsell("opml", false);
            }
            if (audioItem.isStationInPreset() && audioItem.getOpmlType() == TuneInGuideCategory.Unavailable) {
            }
        }

        browse(item);
    }

    /**
     * The listener gets the first chance and can consume the item. This check runs before the busy
     * check, so the listener sees taps even during a load.
     */
    public void browse(OpmlItem item) {
        if (listener != null && listener.onBrowseItem(this, item))
            return;

        if (isBusy())
            return;

        // An error item reloads the current level: clearing `dir` makes read() report clear=true
        // instead of pushing a new level.
        if (item.getError() != null) { // refresh
            if (history.size() > 0) {
                HistoryItem historyItem = history.get(history.size() - 1);
                historyItem.dir = null;
                doLoad(true);
            }
            return;
        }
        String url = item.getUrl();
        open(url, item.getName(), item.getOpmlType(), item.getOpmlCatalogProvider());
    }

    // checks to see if we already loaded the page
    public boolean check() {
        if (isBusy())
            return true;

        if (history.size() == 0) {
            open(rootUrl, rootName, rootCategory, rootProvider);
            return true;
        }
        HistoryItem historyItem = history.get(history.size() - 1);
        if (historyItem.isValid() || (TextUtils.isEmpty(historyItem.getUrl()) && historyItem.getProvider() == null))
            return true;

        doLoad(true);
        return false;
    }

    // checks the timeouts of every item in the history
    public void checkTimeouts() {
        if (history == null || history.size() <= 0) {
            return;
        }

        for (HistoryItem historyItem : history) {
            historyItem.checkTimeout();
        }
    }


    public void clear() {
        history.clear();
    }

    @Override
    public int compareTo(OpmlCatalog another) {
        if (type.ordinal() > another.type.ordinal())
            return 1;
        if (type.ordinal() < another.type.ordinal())
            return -1;
        return 0;
    }

    /**
     * The snapshot holds the same list object as the catalog, so later navigation also changes the
     * snapshot's history.
     */
    public Snapshot createSnapshot() {
        Snapshot snapshot = new Snapshot();
        snapshot.history = history;
        return snapshot;
    }

    /**
     * Drops every level above the root by removing index 1 repeatedly. Then, as in back(), it
     * either reloads the root or replays its stored items.
     */
    public void first() {
        if (isBusy())
            return;
        if (history.size() <= 1)
            return;
        while (history.size() > 1) {
            history.remove(1);
        }
        if (!check()) // this call will load the first page and we don't want to continue...
            return;
        if (listener == null)
            return;
        HistoryItem historyItem = history.get(0);
        listener.onBrowseStarted(this, getLoadingItem(), historyItem.getTitle(), getLevel(), id);
        listener.onBrowseCompleted(this, historyItem.getDir(), historyItem.getTitle(), getLevel(), id, historyItem.containsAudio, false);
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return history.size();
    }

    public String getName() {
        return rootName;
    }

    /**
     * No range check: `position` must be within the current level's list, and non-OpmlItem rows
     * such as headers give null.
     */
    public OpmlItem getOpmlItem(int position) {
        if (history == null || history.size() <= 0) {
            return null;
        }

        List<GroupAdapter.Item> dir = history.get(history.size() - 1).dir;
        if (dir != null) {
            GroupAdapter.Item item = dir.get(position);
            if (item instanceof OpmlItem) {
                return (OpmlItem) item;
            }
        }
        return null;
    }

    public TuneInGuideCategory getType() {
        return type;
    }

    public String getUrl() {
        return rootUrl;
    }

    public void invalidate() {
        if (history == null || history.size() <= 0) {
            return;
        }

        for (HistoryItem historyItem : history) {
            historyItem.invalidate();
        }
    }

    /**
     * Asserts the main thread, since mRequestToken is only written there, and logs each rejected
     * call.
     */
    public boolean isBusy() {
        AsyncUtil.assertOnMainThread();
        boolean result = mRequestToken != null;
        if (result) {
            LogHelper.d(LOG_TAG, "Ignoring request because I'm busy");
        }
        return result;
    }

    /**
     * Re-shows the current top level: if it needs loading, check() loads it; otherwise its stored
     * items are replayed.
     */
    public void last() {
        if (isBusy())
            return;
        if (history.size() <= 0)
            return;
        if (!check())
            return;
        if (listener == null)
            return;
        HistoryItem historyItem = history.get(history.size() - 1);
        listener.onBrowseStarted(this, getLoadingItem(), historyItem.getTitle(), getLevel(), id);
        listener.onBrowseCompleted(this, historyItem.getDir(), historyItem.getTitle(), getLevel(), id, historyItem.containsAudio, false);
    }

    /**
     * Adopts the snapshot's list by reference, then restores the catalog-wide provider on every
     * level, if one is set.
     */
    public void loadSnapshot(Snapshot snapshot) {
        if (snapshot == null || snapshot.history == null)
            return;

        history = snapshot.history;
        if (rootProvider != null)
            updateHistoryProviders();
    }

    /**
     * Same checks and push-then-load sequence as the private open(), available to callers outside
     * the class.
     */
    public void open2(String url, String name, TuneInGuideCategory type, OpmlCatalogProvider provider) {
        if (url == null && provider == null)
            return;
        if (isBusy())
            return;
        addToHistory(url, name, type, provider);
        doLoad(true);
    }

    /**
     * Reloads the top level without a loading notification; the level keeps its items until the
     * new result replaces them.
     */
    public void refresh() {
        if (isBusy())
            return;
        if (history.size() <= 0)
            return;
        doLoad(false);
    }

    /**
     * Like check(), but a valid or non-loadable top level is replayed with clear=true, so the
     * listener treats the replay as a fresh page.
     */
    public void reset() {
        if (isBusy())
            return;
        if (history.size() == 0) {
            open(rootUrl, rootName, rootCategory, rootProvider);
            return;
        }
        HistoryItem historyItem = history.get(history.size() - 1);
        if (historyItem.isValid() || (TextUtils.isEmpty(historyItem.getUrl()) && historyItem.getProvider() == null)) {
            if (listener == null)
                return;
            historyItem = history.get(history.size() - 1);
            listener.onBrowseStarted(this, getLoadingItem(), historyItem.getTitle(), getLevel(), id);
            listener.onBrowseCompleted(this, historyItem.getDir(), historyItem.getTitle(), getLevel(), id, historyItem.containsAudio, true);
        } else {
            doLoad(true);
        }
    }

    public void setAddEmptyPlaceholderAtRoot(boolean addEmptyPlaceHolderAtRoot) {
        this.addEmptyPlaceHolderAtRoot = addEmptyPlaceHolderAtRoot;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The listener is wrapped so each callback is checked for running on the main thread; passing
     * null removes it.
     */
    public void setListener(BrowserEventListener _listener) {
        listener = null;
        if (_listener != null) {
            listener = AsyncUtil.buildMainThreadValidatingWrapper(_listener, BrowserEventListener.class);
        }
    }

    /**
     * Also pushes the new provider into every existing level, so later reloads read from it.
     */
    public void setProvider(OpmlCatalogProvider provider) {
        rootProvider = provider;
        updateHistoryProviders();
    }

    /**
     * Applies to network responses received afterwards; see onResponseSuccess for how 0 and
     * negative values behave.
     */
    public void setTimeout(long newTimeout) {
        timeout = newTimeout;
    }

    public void setType(TuneInGuideCategory type) {
        this.type = type;
    }

    /**
     * Cancels the pending request by its tag and clears the token, so isBusy() is false right
     * away.
     */
    public void stop() {
        if (mRequestToken != null) {
            NetworkRequestExecutor.getInstance(mContext).cancelRequests(mRequestToken);
            mRequestToken = null;
        }
    }

    /**
     * Holds a catalog's history list for loadSnapshot(), plus an index that callers set and read
     * themselves.
     */
    public class Snapshot {
        List<HistoryItem> history = null;
        private int index = 0;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
