/*
 * Builds requests that post an echo or load an echo stream feed, and parses feed responses into
 * ContentProviderOperation lists for local storage. FeedParser reads the JSON with a Gson
 * configured by the feed type and queues deletes of stale rows and paging entries. It keeps the
 * stored paging link for the opposite direction, then queues inserts for each supported entry, its
 * sender and its guide items. The first load clears the list; paging loads keep existing rows and
 * delete only those whose entry_id is LOCAL_ONLY_ECHO.
 */
package tunein.network.requestfactory;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.joda.time.DateTime;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.library.common.TuneIn;
import tunein.model.common.Actions;
import tunein.model.common.Echo;
import tunein.model.common.GuideItem;
import tunein.model.common.PageDirection;
import tunein.model.common.PageItemInfo;
import tunein.model.feed.AbstractFeed;
import tunein.model.feed.EchoStreamFeed;
import tunein.model.feed.FeedAction;
import tunein.model.feed.FeedResponseModel;
import tunein.network.request.BasicRequest;
import tunein.network.request.EchoRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.utils.DateUtil;

public class EchoRequestFactory extends BaseRequestFactory {
    /**
     * The %s takes a profile id ("me" via getPath) or a feed id. The result is a multi-segment
     * path that buildUri adds with appendEncodedPath.
     */
    private static final String ECHO_ENDPOINT = "profiles/%s/activities";
    private static final String ECHO_LIST_ENDPOINT = "tags/%s/activities/feed";

    private String getEchoListPath(String feedId) {
        // A null feedId is formatted as the text "null", giving "tags/null/activities/feed".
        return String.format(ECHO_LIST_ENDPOINT, feedId);
    }

    private String getPath() {
        return String.format(ECHO_ENDPOINT, "me");
    }

    public EchoRequest buildEchoRequest(Echo echo) {
        // A URL already set on the echo is used as is; a URL for the current user's activities is
        // built only when echo.url is empty.
        String urlForRequest = echo.url;

        if (TextUtils.isEmpty(echo.url)) {
            urlForRequest = buildUri(getPath()).toString();

            if (!TextUtils.isEmpty(echo.token)) {
                // Appended as text after '&', not through Uri.Builder, so the token is
                // encoded here.
                urlForRequest += "&itemToken=" + Uri.encode(echo.token);
            }
        }

        return new EchoRequest(urlForRequest, echo);
    }

    /**
     * Returns the page direction it was built with from getPageDirection; the factory methods give
     * the same direction to its FeedParser, and the age parameter is passed on as the tracking
     * category.
     */
    public static class EchoStreamRequest extends BasicRequest<ArrayList<ContentProviderOperation>> {
        private final PageDirection mPageDirection;

        public EchoStreamRequest(String url, RequestTrackingCategory age, NetworkResponseParser<ArrayList<ContentProviderOperation>> parser, PageDirection pageDirection) {
            super(url, age, parser);
            mPageDirection = pageDirection;
        }

        public PageDirection getPageDirection() {
            return mPageDirection;
        }
    }

    /**
     * Parser for feed responses.
     */
    private static class FeedParser extends NetworkResponseParserAdapter<ArrayList<ContentProviderOperation>, FeedResponseModel> {
        /**
         * All four fields are set once per request. They hold whether to wipe the list, the page
         * direction, the feed type that supplies Gson creators, table names and content URIs, and
         * the list id written to each row.
         */
        private final boolean mClearCacheOnComplete;
        private final PageDirection mPageDirection;
        private final AbstractFeed mFeedInstanceType;
        private final String mFeedId;

        /**
         * @param feedInstanceType what type of AbstractFeed item to load
         */
        public FeedParser(boolean clearCacheOnComplete,
                          PageDirection pagingDirection, final AbstractFeed feedInstanceType,
                          String feedId) {
            // The Gson built from the feed type is handed to GsonResponseParser, so deserializing
            // into FeedResponseModel already uses the feed's GuideItem and AbstractFeed creators.
            super(new GsonResponseParser<>(FeedResponseModel.class, buildParser(feedInstanceType)));
            mClearCacheOnComplete = clearCacheOnComplete;
            mPageDirection = pagingDirection;
            mFeedInstanceType = feedInstanceType;
            mFeedId = feedId;
        }

        private static Gson buildParser(final AbstractFeed feedInstanceType) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // DateTime values are read through DateUtil's adapter; the other two adapters come
            // from the feed type, so it decides how GuideItem and AbstractFeed values are created.
            gsonBuilder.registerTypeAdapter(DateTime.class, new DateUtil().getTypeAdapter());
            gsonBuilder.registerTypeAdapter(GuideItem.class, feedInstanceType.getGuideItemInstanceCreator());
            gsonBuilder.registerTypeAdapter(AbstractFeed.class, feedInstanceType.getAbstractFeedItemInstanceCreator());

            return gsonBuilder.create();
        }

        /**
         * For prompt requests, the server returns a list with a single guide item. We
         * need to add fields to the prompt's AbstractFeed object representing the prompt.
         */
        private void extractPromptDetails(AbstractFeed feed) {
            // This is called only after isUnknownPromptType has found exactly one guide item with
            // non-null actions and a navigate action, which the chained reads here rely on.
            GuideItem promptGuideItem = feed.mGuideItems[0];
            feed.mPromptTitle = promptGuideItem.mTitle;
            feed.mPromptImageUrl = promptGuideItem.mImageUrl;

            if ((promptGuideItem.mActions.mNavigateAction.destinations != null)) {
                // One destination fills only the first button text; two or more fill both, and any
                // beyond the second are ignored.
                if (promptGuideItem.mActions.mNavigateAction.destinations.length >= 1) {
                    feed.mPromptButtonText1 = promptGuideItem.mActions.mNavigateAction.destinations[0].text;
                }

                if (promptGuideItem.mActions.mNavigateAction.destinations.length >= 2) {
                    feed.mPromptButtonText2 = promptGuideItem.mActions.mNavigateAction.destinations[1].text;
                }
            }
        }

        /**
         * Gives the list key for the paging row. For example, an empty feedId yields just the
         * table name, and feedId "abc" yields the table name plus "/abc".
         */
        private String getPagingListName(String feedId) {
            // just the table name
            if (TextUtils.isEmpty(feedId)) {
                return mFeedInstanceType.getTableName();
            }

            // need to account for subgroups
            return mFeedInstanceType.getTableName() + "/" + feedId;
        }

        /**
         * Detects prompts this client does not understand and fills in the details
         * of the ones it does.
         *
         * @return true if the feed is a prompt of an unknown type.
         */
        private boolean isUnknownPromptType(AbstractFeed feed) {
            // A non-prompt feed is never counted as unknown, so it is never skipped.
            if (feed.getActionType() != FeedAction.Prompt) {
                return false;
            }

            boolean promptUpdated = false;
            GuideItem[] guideItems = feed.mGuideItems;
            // A prompt is recognised only when it has exactly one guide item whose navigate action
            // is find-friends, premium upsell or registration, checked in that order. The first
            // match sets mPromptType.
            if (guideItems != null && guideItems.length == 1) {
                Actions actions = guideItems[0].mActions;
                if (actions != null && actions.mNavigateAction != null) {
                    if (actions.mNavigateAction.isFindFriendsNavigation()) {
                        feed.mPromptType = "FindFriends";
                        promptUpdated = true;
                    } else if (actions.mNavigateAction.isPremiumUpsellNavigation()) {
                        feed.mPromptType = "Subscribe";
                        promptUpdated = true;
                    } else if (actions.mNavigateAction.isRegistrationNavigation()) {
                        feed.mPromptType = "Registration";
                        promptUpdated = true;
                    }

                    if (promptUpdated) {
                        extractPromptDetails(feed);
                    }
                }
            }

            // A prompt that matched none of the three, or lacked the single guide item or navigate
            // action, returns true and is skipped by convert.
            return !promptUpdated;
        }

        /**
         * Checks to see if we should skip supporting this feed item.
         */
        private boolean shouldSkipUnsupportedFeedItem(AbstractFeed feed) {
            if (isUnknownPromptType(feed)) {
                return true;
            }

            return false;
        }

        @NonNull
        @Override
        protected ArrayList<ContentProviderOperation> convert(FeedResponseModel result) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            boolean markItemsAsSeen = true;

            // Deletes and paging updates are queued only when the response has at least one entry.
            // A missing or empty list returns an empty operation list and leaves stored rows
            // alone.
            if (result.mFeedEntries != null && result.mFeedEntries.length > 0) {
                if (mClearCacheOnComplete) {
                    // clearCache runs immediately during parsing, but the row delete is only
                    // queued and takes effect when the list of operations is applied.
                    mFeedInstanceType.clearCache();
                    operations.add(ContentProviderOperation.newDelete(mFeedInstanceType.getContentUri())
                            .withSelection("list_id=?", new String[]{mFeedId}).build());
                } else {
                    // Paging loads keep this list's rows and queue removal of only the entry whose
                    // entry_id is LOCAL_ONLY_ECHO.
                    operations.add(ContentProviderOperation.newDelete(mFeedInstanceType.getContentUri())
                            .withSelection("list_id=? and entry_id=?", new String[]{mFeedId, "LOCAL_ONLY_ECHO"}).build());
                }

                // The stored paging row is read before its delete is queued, so the kept link
                // comes from the old row. For example, with a new mPrevious P2 and a stored mNext
                // N1, the saved row holds P2 and N1.
                if (mPageDirection == PageDirection.Previous) {
                    // keep the stored 'Next' url and leave these items unseen
                    PageItemInfo info = PageItemInfo.loadPagingForTable(TuneIn.get().getApplicationContext(), mFeedInstanceType.getTableName(), mFeedId);
                    if (result.mPageItemInfo != null) {
                        result.mPageItemInfo.mNext = info.mNext;
                    }
                    markItemsAsSeen = false;
                } else if (mPageDirection == PageDirection.Next) {
                    // keep the stored 'Previous' url
                    // these are already marked as seen
                    PageItemInfo info = PageItemInfo.loadPagingForTable(TuneIn.get().getApplicationContext(), mFeedInstanceType.getTableName(), mFeedId);
                    if (result.mPageItemInfo != null) {
                        result.mPageItemInfo.mPrevious = info.mPrevious;
                    }
                    markItemsAsSeen = true;
                }

                // clean out old paging
                String pagingListName = getPagingListName(mFeedId);
                operations.add(ContentProviderOperation.newDelete(PageItemInfo.buildContentUri())
                        .withSelection("list=?", new String[]{pagingListName}).build());

                // save paging updates
                if (result.mPageItemInfo != null) {
                    ContentValues pagingValues = result.mPageItemInfo.getContentValues();
                    pagingValues.put("list", getPagingListName(mFeedId));

                    operations.add(ContentProviderOperation.newInsert(PageItemInfo.buildContentUri())
                            .withValues(pagingValues).build());
                }
            }

            // mClientState from the response context is the timestamp stored with every entry;
            // when it is absent, the current time is used.
            DateTime cacheTime = result.mContext.mClientState;
            if (cacheTime == null) {
                cacheTime = new DateTime();
            }

            if (result.mFeedEntries != null) {
                for (AbstractFeed feed : result.mFeedEntries) {
                    if (shouldSkipUnsupportedFeedItem(feed)) {
                        continue;
                    }

                    if (TextUtils.isEmpty(feed.mId)) {
                        // generate an id when the service sends none
                        feed.mId = AbstractFeed.generateId(feed);
                    }

                    // Every row gets this request's list id and the seen flag chosen above: false
                    // for Previous, true for Next and None.
                    feed.mListId = mFeedId;
                    feed.setSeen(markItemsAsSeen);

                    // save the updated activity
                    operations.add(ContentProviderOperation.newInsert(feed.getContentUri())
                            .withValues(feed.getFeedContentValues(cacheTime)).build());

                    //insert user sender
                    if (feed.mSender != null) {
                        operations.add(ContentProviderOperation.newInsert(feed.mSender.getContentUri())
                                .withValues(feed.mSender.getContentValues()).build());
                    }

                    //insert activity guide item
                    if (feed.mGuideItems != null) {
                        for (GuideItem guideItem : feed.mGuideItems) {
                            // Links each guide item to its entry by id, which is why a missing id
                            // is generated before this point.
                            guideItem.mParentGuideId = feed.mId;

                            operations.add(ContentProviderOperation.newInsert(guideItem.getContentUri())
                                    .withValues(guideItem.getContentValues()).build());
                        }
                    }
                }
            }

            return operations;
        }
    }


    /**
     * The first load passes clearCacheOnComplete true and direction None, so the list's rows are
     * replaced and items are marked seen.
     */
    public EchoStreamRequest buildEchoStreamRequest(String feedId) {
        return new EchoStreamRequest(buildUri(getEchoListPath(feedId)).toString(), RequestTrackingCategory.ECHO_STREAM,
                new FeedParser(true, PageDirection.None, new EchoStreamFeed(), feedId), PageDirection.None);
    }

    public EchoStreamRequest buildPagingEchoStreamRequest(String feedId, String url, PageDirection pageDirection) {
        String uri = url;

        // Only Previous paging gets polling=true, and only once. The url is used as given and must
        // already carry a query string for the '&' to be valid.
        if (pageDirection == PageDirection.Previous && !uri.contains("polling=true")) {
            uri += "&polling=true";
        }

        // Paging never clears the list, and the same direction goes to both the request and its
        // parser.
        return new EchoStreamRequest(uri, RequestTrackingCategory.ECHO_STREAM,
                new FeedParser(false, pageDirection, new EchoStreamFeed(), feedId), pageDirection);
    }
}
