/*
 * Holds one queued auto-download item and converts it to and from the queue table's columns and
 * the server response's items. The column names used by fromCursor and getContentValues match
 * those created in the content provider's table.
 */
package tunein.offline.autodownload;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AutoDownloadQueueEntry {
    private long mExpirationTime;
    private String mProgramId;
    private int mRetryCount;
    private long mRetryTime;
    private String mTopicId;

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first; a null or empty cursor yields null.
     */
    public static AutoDownloadQueueEntry fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            AutoDownloadQueueEntry entry = new AutoDownloadQueueEntry();
            entry.mTopicId = cursor.getString(cursor.getColumnIndexOrThrow("topic_id"));
            entry.mProgramId = cursor.getString(cursor.getColumnIndexOrThrow("program_id"));
            entry.mExpirationTime = cursor.getLong(cursor.getColumnIndexOrThrow("expiration_time"));
            entry.mRetryCount = cursor.getInt(cursor.getColumnIndexOrThrow("retry_count"));
            entry.mRetryTime = cursor.getLong(cursor.getColumnIndexOrThrow("retry_time"));
            return entry;
        }
        return null;
    }

    public static List<AutoDownloadQueueEntry> queueEntriesFromAutoDownloadResponse(AutoDownloadApi.AutoDownloadResponse response) {
        // Produces one entry per response item, in the same order.
        List<AutoDownloadQueueEntry> entries = new ArrayList<>(response.mItems.length);
        for (final AutoDownloadApi.Item item : response.mItems) {
            final AutoDownloadQueueEntry entry = new AutoDownloadQueueEntry();
            entry.setTopicId(item.mItemGuideId);
            entry.setProgramId(item.mParentGuideId);
            // The item's expiration is an offset added to now: with now at 1,000,000 ms and
            // mExpiration at 3,600,000, the entry expires at 4,600,000.
            entry.setExpirationTime(System.currentTimeMillis() + item.mExpiration);
            // New entries start with no retries recorded, matching the column defaults that
            // onUpgrade gives older rows.
            entry.setRetryCount(0);
            entry.setRetryTime(0L);
            entries.add(entry);
        }
        return entries;
    }

    @Override
    public boolean equals(final Object o) {
        // Two entries are equal only when all five fields match, and a null id equals only another
        // null.
        if (this != o) {
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            final AutoDownloadQueueEntry that = (AutoDownloadQueueEntry)o;
            if (this.mExpirationTime != that.mExpirationTime) {
                return false;
            }
            if (this.mTopicId != null) {
                if (!this.mTopicId.equals(that.mTopicId)) {
                    return false;
                }
            }
            else if (that.mTopicId != null) {
                return false;
            }
            if (this.mProgramId != null) {
                if (!this.mProgramId.equals(that.mProgramId)) {
                    return false;
                }
            }
            else if (that.mProgramId != null) {
                return false;
            }
            if (this.mRetryCount != that.mRetryCount) {
                return false;
            }
            if (this.mRetryTime != that.mRetryTime) {
                return false;
            }
        }
        return true;
    }

    /**
     * The keys are the table's column names, so the map can go straight into an insert or update.
     */
    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("topic_id", this.mTopicId);
        contentValues.put("program_id", this.mProgramId);
        contentValues.put("expiration_time", this.mExpirationTime);
        contentValues.put("retry_count", this.mRetryCount);
        contentValues.put("retry_time", this.mRetryTime);
        return contentValues;
    }

    public long getExpirationTime() {
        return this.mExpirationTime;
    }

    public int getRetryCount() {
        return this.mRetryCount;
    }

    public long getRetryTime() {
        return this.mRetryTime;
    }

    public String getTopicId() {
        return this.mTopicId;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal entries produce equal hashes.
        int topicIdHash;
        if (this.mTopicId != null) {
            topicIdHash = this.mTopicId.hashCode();
        }
        else {
            topicIdHash = 0;
        }
        int programIdHash;
        if (this.mProgramId != null) {
            programIdHash = this.mProgramId.hashCode();
        }
        else {
            programIdHash = 0;
        }
        return (((topicIdHash * 31 + (int)(this.mExpirationTime ^ this.mExpirationTime >>> 32)) * 31 + programIdHash) * 31 + (int)(this.mRetryCount ^ this.mRetryCount >>> 32)) * 31 + (int)(this.mRetryTime ^ this.mRetryTime >>> 32);
    }

    public void setExpirationTime(long mExpirationTime) {
        this.mExpirationTime = mExpirationTime;
    }

    public void setProgramId(String programId) {
        this.mProgramId = programId;
    }

    public void setRetryCount(int mRetryCount) {
        this.mRetryCount = mRetryCount;
    }

    public void setRetryTime(long mRetryTime) {
        this.mRetryTime = mRetryTime;
    }

    public void setTopicId(String topicId) {
        this.mTopicId = topicId;
    }
}
