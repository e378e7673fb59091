/*
 * Immutable description of one playable stream entry, with eight final fields set only by the
 * constructors. equals and hashCode both use all eight fields, so instances work as keys in
 * hash-based collections. The four-argument constructor fills the extra fields with fixed
 * defaults.
 */
package tunein.media.uap;

public class PlayListItem {

    protected final String mNextGuideId;

    protected final String mNextAction;

    protected final String mUrl;

    protected final String mStreamId;

    protected final String mSubscribeTemplate;

    protected final int mBitRate;

    protected final String mMediaType;

    protected final int mReliability;

    /**
     * Fills subscribeTemplate and mediaType with "" and bitRate and reliability with 0. Two items
     * built this way from the same four values are therefore equal.
     */
    public PlayListItem(String streamId, String url, String nextGuideId, String nextAction) {
        this(streamId, url, nextGuideId, nextAction, "", 0, "", 0);
    }

    public PlayListItem(String streamId, String url, String nextGuideId, String nextAction, String subscribeTemplate, int bitRate,
            String mediaType, int reliability) {
        mStreamId = streamId;
        mUrl = url;
        mNextGuideId = nextGuideId;
        mNextAction = nextAction;
        mSubscribeTemplate = subscribeTemplate;
        mBitRate = bitRate;
        mMediaType = mediaType;
        mReliability = reliability;
    }

    /**
     * Because of the getClass check, an instance of a subclass never equals a plain PlayListItem,
     * even when every field matches. The int fields are compared first, then each string
     * null-safely: two nulls match, but null against a non-null value does not.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PlayListItem that = (PlayListItem) o;

        if (mBitRate != that.mBitRate) {
            return false;
        }
        if (mReliability != that.mReliability) {
            return false;
        }
        if (mStreamId != null ? !mStreamId.equals(that.mStreamId) : that.mStreamId != null) {
            return false;
        }
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) {
            return false;
        }
        if (mNextGuideId != null ? !mNextGuideId.equals(that.mNextGuideId) : that.mNextGuideId != null) {
            return false;
        }
        if (mNextAction != null ? !mNextAction.equals(that.mNextAction) : that.mNextAction != null) {
            return false;
        }
        if (mSubscribeTemplate != null ? !mSubscribeTemplate.equals(that.mSubscribeTemplate) : that.mSubscribeTemplate != null) {
            return false;
        }
        return mMediaType != null ? mMediaType.equals(that.mMediaType) : that.mMediaType == null;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getNextAction() {
        return mNextAction;
    }

    public String getNextGuideId() {
        return mNextGuideId;
    }

    public int getReliability() {
        return mReliability;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getSubscribeTemplate() {
        return mSubscribeTemplate;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Folds the same eight fields as equals, in a fixed order with multiplier 31, so equal items
     * hash equally. Example with all strings null, bitRate 128 and reliability 90: the result
     * stays 0 through mSubscribeTemplate, becomes 128, then 31*128 = 3968 after the null media
     * type, then 31*3968+90 = 123098.
     */
    @Override public int hashCode() {
        int result = mStreamId != null ? mStreamId.hashCode() : 0;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mNextGuideId != null ? mNextGuideId.hashCode() : 0);
        result = 31 * result + (mNextAction != null ? mNextAction.hashCode() : 0);
        result = 31 * result + (mSubscribeTemplate != null ? mSubscribeTemplate.hashCode() : 0);
        result = 31 * result + mBitRate;
        result = 31 * result + (mMediaType != null ? mMediaType.hashCode() : 0);
        result = 31 * result + mReliability;
        return result;
    }

    /**
     * Lists all eight fields, so items can be told apart in logs.
     */
    @Override public String toString() {
        return "PlayListItem{" +
                "mStreamId='" + mStreamId + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mNextGuideId='" + mNextGuideId + '\'' +
                ", mNextAction='" + mNextAction + '\'' +
                ", mSubscribeTemplate='" + mSubscribeTemplate + '\'' +
                ", mBitRate=" + mBitRate +
                ", mMediaType='" + mMediaType + '\'' +
                ", mReliability=" + mReliability +
                '}';
    }
}
