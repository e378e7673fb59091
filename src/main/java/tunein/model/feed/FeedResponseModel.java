package tunein.model.feed;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import tunein.model.common.PageItemInfo;

/**
 * The JSON body of a feed page: its entries, its paging links and the server's client state.
 */
public class FeedResponseModel {
    @SerializedName("Items")
    public AbstractFeed[] mFeedEntries;

    @SerializedName("Paging")
    public PageItemInfo mPageItemInfo;

    @SerializedName("Context")
    public ResponseContext mContext;

    /**
     * The client-state time the entries are stamped with.
     */
    public static class ResponseContext {
        @SerializedName("ClientState")
        public DateTime mClientState;
    }
}
