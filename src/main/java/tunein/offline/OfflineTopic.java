/*
 * OfflineTopic holds the metadata for one item saved for offline playback, together with the state
 * of its download. It is built from a server download response, either from one item or from each
 * child of a program, and saved as a table row through getContentValues. fromCursor reads that row
 * back using the same column names. The download id, destination, status and fail reason are
 * filled in later through the setters. getNextGuideIdForTopicId asks OfflineMetadataStore for the
 * downloaded topics of the same program and picks the one after a given topic, so playback can
 * move on.
 */
package tunein.offline;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.viewmodels.ContentAttribute;
import tunein.settings.SubscriptionSettings;
import tunein.utils.EncryptionKeyGenerator;

public class OfflineTopic {
    private String mTopicId;
    private String mProgramId;
    private String mTitle;
    private String mSubtitle;
    private String mDescription;
    private ContentAttribute[] mAttributes;
    private String mContentType;
    private String mEffectiveTier;
    private long mDownloadId;
    private String mDownloadUrl;
    private String mDownloadDestination;
    /**
     * Topics built from a response start as pending. fromCursor replaces this value with whatever
     * status was saved in the row.
     */
    private int mDownloadStatus = DownloadManager.STATUS_PENDING;
    private int mDownloadFailReason;
    /**
     * Holds the value returned by EncryptionKeyGenerator.encryptData, not the key as the server
     * sent it. It stays null when the response carried no key.
     */
    private String mDecryptionKey;
    private int mEncryptionChunkSize;
    private String mSortKey;
    private String mPlaybackSortKey;
    private boolean mIsManualDownload;

    /**
     * Reads the row the cursor is currently on, so the caller must move the cursor first. A null
     * or empty cursor gives null. A missing column makes getColumnIndexOrThrow throw, so these
     * names must match getContentValues exactly.
     */
    public static OfflineTopic fromCursor(Cursor c) {
        if (c == null || c.getCount() <= 0) {
            return null;
        }

        OfflineTopic topic = new OfflineTopic();
        topic.mTopicId = c.getString(c.getColumnIndexOrThrow("topic_id"));
        topic.mProgramId = c.getString(c.getColumnIndexOrThrow("program_id"));
        topic.mTitle = c.getString(c.getColumnIndexOrThrow("title"));
        topic.mSubtitle = c.getString(c.getColumnIndexOrThrow("subtitle"));
        topic.mDescription = c.getString(c.getColumnIndexOrThrow("description"));
        // Attributes are stored as JSON text and turned back into an array here. This pairs with
        // arrayToJson in getContentValues.
        topic.mAttributes = ContentAttribute.jsonToArray(c.getString(c.getColumnIndexOrThrow("content_attributes")));
        topic.mContentType = c.getString(c.getColumnIndexOrThrow("content_type"));
        topic.mEffectiveTier = c.getString(c.getColumnIndexOrThrow("effective_tier"));
        topic.mDownloadId = c.getLong(c.getColumnIndexOrThrow("download_id"));
        topic.mDownloadUrl = c.getString(c.getColumnIndexOrThrow("download_url"));
        topic.mDownloadDestination = c.getString(c.getColumnIndexOrThrow("download_destination"));
        topic.mDownloadStatus = c.getInt(c.getColumnIndexOrThrow("download_status"));
        topic.mDownloadFailReason = c.getInt(c.getColumnIndexOrThrow("download_reason"));
        topic.mDecryptionKey = c.getString(c.getColumnIndexOrThrow("decryption_key"));
        topic.mEncryptionChunkSize = c.getInt(c.getColumnIndexOrThrow("encryption_chunk_size"));
        topic.mSortKey = c.getString(c.getColumnIndexOrThrow("sort_key"));
        topic.mPlaybackSortKey = c.getString(c.getColumnIndexOrThrow("playback_sort_key"));
        // The flag is stored as an integer, and any positive value reads back as true.
        topic.mIsManualDownload = c.getInt(c.getColumnIndexOrThrow("is_manual_download_key")) > 0;
        return topic;
    }

    /**
     * Returns the id of the next downloaded topic of the same program in playback_sort_key order.
     * It returns null if the topic is not stored or is the last one. Example: with the list A, B,
     * C and topicId B, the loop stops at 1, the index becomes 2, and C is returned.
     */
    public static String getNextGuideIdForTopicId(Context context, String topicId) {
        OfflineTopic topic = OfflineMetadataStore.getInstance().getTopic(context, topicId);
        if (topic == null) {
            return null;
        }

        final List<OfflineTopic> topicList =
            OfflineMetadataStore.getInstance().getDownloadedTopicsForProgram(
                context, topic.getProgramId(), "playback_sort_key");

        int index = 0;
        while(index < topicList.size() && !topicList.get(index).getTopicId().equals(topicId)) {
            index++;
        }

        // If the id is not in the list, the loop ends at size() and this step moves past the end.
        // hasNext is then false and the method returns null.
        index++;
        final boolean hasNext = index < topicList.size();

        return hasNext ? topicList.get(index).getTopicId() : null;
    }

    /**
     * A null or empty key leaves mDecryptionKey unset. A key that encrypts to an empty result
     * throws, which stops the topic from being built at all. That way a topic is never stored with
     * a key that cannot be used.
     */
    private static void setDecryptionKey(OfflineTopic topic, String key) {
        if (!TextUtils.isEmpty(key)) {
            key = EncryptionKeyGenerator.getInstance().encryptData(key);
            if (!TextUtils.isEmpty(key)) {
                topic.mDecryptionKey = key;
            }
            else {
                throw new RuntimeException("Decryption key is null for the offline download!");
            }
        }
    }

    /**
     * Builds one topic from a single-item response. The topic id comes from mItem and the program
     * id comes from mParent. mItem, mParent and mStream are read without checks, so all three must
     * be present. The playback sort key is not set here and stays null.
     */
    public static OfflineTopic topicFromDownloadResponse(DownloadApi.DownloadResponse response, boolean isManualDownload) {
        if (response == null) {
            return null;
        }
        final OfflineTopic topic = new OfflineTopic();
        topic.mTopicId = response.mItem.mGuideId;
        topic.mProgramId = response.mParent.mGuideId;
        topic.mTitle = response.mItem.mTitle;
        topic.mSubtitle = response.mItem.mSubtitle;
        topic.mDescription = response.mItem.mDescription;
        topic.mEffectiveTier = response.mItem.mEffectiveTier;
        topic.mDownloadUrl = response.mStream.mUrl;
        topic.mAttributes = response.mItem.mAttributes;
        topic.mContentType = response.mItem.mContentType;
        setDecryptionKey(topic, response.mStream.mDecryptionKey);
        topic.mEncryptionChunkSize = response.mStream.mEncryptionChunkSize;
        topic.mSortKey = response.mItem.mSortKey;
        topic.mIsManualDownload = isManualDownload;
        return topic;
    }

    /**
     * Builds one topic for each child of a program response. The program id, description and
     * attributes come from mItem, so every topic in the list shares them, including the same
     * attributes array. All other fields come from the child. A null response or null children
     * list gives an empty list rather than null.
     */
    public static List<OfflineTopic> topicsFromDownloadResponse(DownloadApi.DownloadResponse response, boolean isManualDownload) {
        if (response == null || response.mChildren == null) {
            return new ArrayList<OfflineTopic>();
        }

        final List<OfflineTopic> offlineTopics = new ArrayList<OfflineTopic>(response.mChildren.length);
        for (int index = 0; index < response.mChildren.length; ++index) {
            final DownloadApi.Child child = response.mChildren[index];
            final OfflineTopic topic = new OfflineTopic();
            topic.mProgramId = response.mItem.mGuideId;
            topic.mDescription = response.mItem.mDescription;
            topic.mAttributes = response.mItem.mAttributes;
            topic.mTopicId = child.mGuideId;
            topic.mTitle = child.mTitle;
            topic.mSubtitle = child.mSubtitle;
            topic.mEffectiveTier = child.mEffectiveTier;
            topic.mDownloadUrl = child.mStream.mUrl;
            topic.mContentType = child.mContentType;
            setDecryptionKey(topic, child.mStream.mDecryptionKey);
            topic.mEncryptionChunkSize = child.mStream.mEncryptionChunkSize;
            topic.mSortKey = child.mSortKey;
            topic.mPlaybackSortKey = child.mPlaybackSortKey;
            topic.mIsManualDownload = isManualDownload;
            offlineTopics.add(topic);
        }

        return offlineTopics;
    }

    /**
     * A topic can be played unless its tier is exactly "Premium" and the user is not subscribed. A
     * null tier always counts as playable. Example: tier "Premium" with no subscription gives
     * false, while tier "Free" gives true. The comparison is case-sensitive.
     */
    public boolean canPlay() {
        return mEffectiveTier == null || SubscriptionSettings.isSubscribed() || !mEffectiveTier.equals("Premium");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is used instead of instanceof, so a subclass instance never equals an
        // OfflineTopic.
        if (o == null || getClass() != o.getClass()) return false;

        OfflineTopic that = (OfflineTopic) o;

        if (mDownloadId != that.mDownloadId) return false;
        if (mDownloadStatus != that.mDownloadStatus) return false;
        if (mDownloadFailReason != that.mDownloadFailReason) return false;
        if (mEncryptionChunkSize != that.mEncryptionChunkSize) return false;
        if (mIsManualDownload != that.mIsManualDownload) return false;
        if (mTopicId != null ? !mTopicId.equals(that.mTopicId) : that.mTopicId != null)
            return false;
        if (mProgramId != null ? !mProgramId.equals(that.mProgramId) : that.mProgramId != null)
            return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mSubtitle != null ? !mSubtitle.equals(that.mSubtitle) : that.mSubtitle != null)
            return false;
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null)
            return false;
        if (mEffectiveTier != null ? !mEffectiveTier.equals(that.mEffectiveTier) : that.mEffectiveTier != null)
            return false;
        if (mSortKey != null ? !mSortKey.equals(that.mSortKey) : that.mSortKey != null)
            return false;
        if (mPlaybackSortKey != null ? !mPlaybackSortKey.equals(that.mPlaybackSortKey) : that.mPlaybackSortKey != null)
            return false;
        if (mDownloadUrl != null ? !mDownloadUrl.equals(that.mDownloadUrl) : that.mDownloadUrl != null)
            return false;
        if (mDownloadDestination != null ? !mDownloadDestination.equals(that.mDownloadDestination) : that.mDownloadDestination != null)
            return false;
        // Arrays.equals compares the attribute elements one by one, matching Arrays.hashCode in
        // hashCode. Any field added here must also be added there.
        if (!Arrays.equals(mAttributes, that.mAttributes))
            return false;
        if (mContentType != null ? !mContentType.equals(that.mContentType) : that.mContentType != null)
            return false;
        return mDecryptionKey != null ? mDecryptionKey.equals(that.mDecryptionKey) : that.mDecryptionKey == null;

    }

    /**
     * Combines every field that equals compares, using the usual multiply-by-31 chain. Null fields
     * add 0.
     */
    @Override
    public int hashCode() {
        int result = mTopicId != null ? mTopicId.hashCode() : 0;
        result = 31 * result + (mProgramId != null ? mProgramId.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mSubtitle != null ? mSubtitle.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mEffectiveTier != null ? mEffectiveTier.hashCode() : 0);
        result = 31 * result + (mSortKey != null ? mSortKey.hashCode() : 0);
        result = 31 * result + (mPlaybackSortKey != null ? mPlaybackSortKey.hashCode() : 0);
        // Folds the long into an int by combining its high and low 32 bits with XOR. Example: 2^32
        // + 5 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (mDownloadId ^ (mDownloadId >>> 32));
        result = 31 * result + (mDownloadUrl != null ? mDownloadUrl.hashCode() : 0);
        result = 31 * result + (mDownloadDestination != null ? mDownloadDestination.hashCode() : 0);
        result = 31 * result + mDownloadStatus;
        result = 31 * result + mDownloadFailReason;
        result = 31 * result + (mDecryptionKey != null ? mDecryptionKey.hashCode() : 0);
        result = 31 * result + mEncryptionChunkSize;
        result = 31 * result + (mAttributes != null ? Arrays.hashCode(mAttributes) : 0);
        result = 31 * result + (mContentType != null ? mContentType.hashCode() : 0);
        result = 31 * result + (mIsManualDownload ? 1 : 0);
        return result;
    }

    public ContentAttribute[] getAttributes() {
        return mAttributes;
    }

    /**
     * Picks a localized label for the list that holds this topic: lessons, chapters or episodes. A
     * String switch throws on null, so the empty check must come before the switch. Null, empty,
     * "OnDemand" and any unknown type all fall back to episodes.
     */
    public String getContainerTitle() {
        final int stringId;
        if (TextUtils.isEmpty(mContentType)) {
            stringId = R.string.offline_episodes;
        }
        else {
            switch (mContentType) {
                case "LanguageLearning":
                    stringId = R.string.offline_lessons;
                    break;

                case "Audiobook":
                    stringId = R.string.offline_chapters;
                    break;

                case "OnDemand":
                default:
                    stringId = R.string.offline_episodes;
                    break;
            }
        }

        return TuneIn.get().getString(stringId);
    }

    /**
     * These column names are the same ones fromCursor reads, so rename or add a column in both
     * places. mDownloadId is written as it is, so a topic that was never enqueued saves 0.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("topic_id", mTopicId);
        cv.put("program_id", mProgramId);
        cv.put("title", mTitle);
        cv.put("subtitle", mSubtitle);
        cv.put("description", mDescription);
        cv.put("content_attributes", ContentAttribute.arrayToJson(mAttributes));
        cv.put("content_type", mContentType);
        cv.put("effective_tier", mEffectiveTier);
        cv.put("download_id", mDownloadId);
        cv.put("download_url", mDownloadUrl);
        cv.put("download_destination", mDownloadDestination);
        cv.put("download_status", mDownloadStatus);
        cv.put("download_reason", mDownloadFailReason);
        cv.put("decryption_key", mDecryptionKey);
        cv.put("encryption_chunk_size", mEncryptionChunkSize);
        cv.put("sort_key", mSortKey);
        cv.put("playback_sort_key", mPlaybackSortKey);
        // The boolean is stored in SQLite as an integer, which is why fromCursor reads it back
        // with getInt and a greater-than-zero test.
        cv.put("is_manual_download_key", mIsManualDownload);
        return cv;
    }

    /**
     * Returns the key in the form EncryptionKeyGenerator.encryptData produced, not the key the
     * server sent.
     */
    public String getDecryptionKey() {
        return mDecryptionKey;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDownloadDestination() {
        return mDownloadDestination;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public int getEncryptionChunkSize() {
        return mEncryptionChunkSize;
    }

    public boolean getIsManualDownload() {
        return mIsManualDownload;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public void setDownloadDestination(String downloadDestination) {
        mDownloadDestination = downloadDestination;
    }

    public void setDownloadFailReason(int downloadFailReason) {
        mDownloadFailReason = downloadFailReason;
    }

    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    /**
     * The status is part of equals and hashCode. Changing it on a topic that sits in a hash-based
     * collection changes its hash, and the collection can then fail to find it.
     */
    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }
}
