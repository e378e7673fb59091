/*
 * Holds one program's offline metadata and converts it between three forms: a provider cursor row,
 * a download API response, and ContentValues for insert or update. fromCursor and getContentValues
 * use the same nine column names, and the attributes are stored as JSON text through
 * ContentAttribute. equals and hashCode cover all nine fields, which lets
 * OfflineMetadataStore.putProgram skip writes that would change nothing. The topic count and
 * last-played topic id are mutable, so a caller can adjust them and write the program back.
 */
package tunein.offline;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;

import tunein.model.viewmodels.ContentAttribute;

public class OfflineProgram {

    private String mProgramId;
    private String mTitle;
    private String mSubtitle;
    private String mLogoUrl;
    private String mBannerUrl;
    /**
     * May be null. equals compares it with Arrays.deepEquals and hashCode uses Arrays.hashCode, so
     * two null arrays count as equal.
     */
    private ContentAttribute[] mAttributes;
    /**
     * fromDownloadResponse never sets this field, so it stays 0 there. Only fromCursor and the
     * mutators change it.
     */
    private int mTopicCount;
    private int mCompleteTopicCount;
    private String mLastPlayedDownloadedTopicId;

    public OfflineProgram() {
    }

    /**
     * Reads the row the cursor is already on and does not move the cursor, so the caller must
     * position it first. It returns null for a null or empty cursor, and getColumnIndexOrThrow
     * throws if any of the nine columns is missing.
     */
    public static OfflineProgram fromCursor(Cursor cursor) {
        OfflineProgram program = null;
        if (cursor != null && cursor.getCount() > 0) {
            program = new OfflineProgram();

            program.mProgramId = cursor.getString(cursor.getColumnIndexOrThrow("program_id"));
            program.mTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            program.mSubtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
            program.mLastPlayedDownloadedTopicId = cursor.getString(cursor.getColumnIndexOrThrow("last_played_topic_id"));
            program.mLogoUrl = cursor.getString(cursor.getColumnIndexOrThrow("logo_url"));
            program.mBannerUrl = cursor.getString(cursor.getColumnIndexOrThrow("banner_url"));
            // The attributes column holds JSON text, which is parsed back into an array.
            // getContentValues performs the reverse step.
            program.mAttributes = ContentAttribute.jsonToArray(cursor.getString(cursor.getColumnIndexOrThrow("attributes")));
            program.mTopicCount = cursor.getInt(cursor.getColumnIndexOrThrow("topic_count"));
            program.mCompleteTopicCount = cursor.getInt(cursor.getColumnIndexOrThrow("complete_topic_count"));
        }

        return program;
    }

    /**
     * When the response has a parent, the program's fields come from the parent and the complete
     * topic count stays 0. Otherwise they come from the item, and the count is the number of
     * children, for example 5 children gives 5. The last-played topic id stays null in both
     * branches.
     */
    public static OfflineProgram fromDownloadResponse(DownloadApi.DownloadResponse response) {
        OfflineProgram program;
        if (response == null) {
            program = null;
        } else {
            program = new OfflineProgram();

            if (response.mParent != null) {
                program.mProgramId = response.mParent.mGuideId;
                program.mTitle = response.mParent.mTitle;
                program.mSubtitle = response.mParent.mSubtitle;
                program.mLogoUrl = response.mParent.mLogoUrl;
                program.mBannerUrl = response.mParent.mBannerUrl;
                program.mAttributes = response.mParent.mAttributes;
            } else {
                program.mProgramId = response.mItem.mGuideId;
                program.mTitle = response.mItem.mTitle;
                program.mSubtitle = response.mItem.mSubtitle;
                program.mLogoUrl = response.mItem.mLogoUrl;
                program.mBannerUrl = response.mItem.mBannerUrl;
                program.mAttributes = response.mItem.mAttributes;
                program.mCompleteTopicCount = response.mChildren.length;
            }
        }

        return program;
    }

    /**
     * Changes only the in-memory count. The new value reaches storage only when the program is
     * written again, for example through putProgram, whose values include topic_count.
     */
    public void decrementTopicCount() {
        --mTopicCount;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual;

        if (this == obj) {
            isEqual = true;
        } else if (obj == null || getClass() != obj.getClass()) {
            isEqual = false;
        } else {
            OfflineProgram other = (OfflineProgram) obj;

            isEqual = false;
            // Each branch condition is true on a mismatch and its body is empty, which leaves
            // isEqual false. The comparisons are null-safe, so two null fields count as equal.
            if (mProgramId != null ? !mProgramId.equals(other.mProgramId) : other.mProgramId != null) {
            } else if (mTitle != null ? !mTitle.equals(other.mTitle) : other.mTitle != null) {
            } else if (mSubtitle != null ? !mSubtitle.equals(other.mSubtitle) : other.mSubtitle != null) {
            } else if (mLastPlayedDownloadedTopicId != null ? !mLastPlayedDownloadedTopicId.equals(other.mLastPlayedDownloadedTopicId) : other.mLastPlayedDownloadedTopicId != null) {
            } else if (mLogoUrl != null ? !mLogoUrl.equals(other.mLogoUrl) : other.mLogoUrl != null) {
            } else if (mBannerUrl != null ? !mBannerUrl.equals(other.mBannerUrl) : other.mBannerUrl != null) {
            } else if (mTopicCount != other.mTopicCount) {
            } else if (mCompleteTopicCount != other.mCompleteTopicCount) {
            } else if (!Arrays.deepEquals(mAttributes, other.mAttributes)) {
            } else {
                // Reached only when all nine fields match.
                isEqual = true;
            }
        }

        return isEqual;
    }

    public ContentAttribute[] getAttributes() {
        return mAttributes;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public int getCompleteTopicCount() {
        return mCompleteTopicCount;
    }

    /**
     * Includes program_id, so an update also rewrites the id column. The counts are stored as ints
     * and the attributes as JSON text.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("program_id", mProgramId);
        values.put("title", mTitle);
        values.put("subtitle", mSubtitle);
        values.put("last_played_topic_id", mLastPlayedDownloadedTopicId);
        values.put("logo_url", mLogoUrl);
        values.put("banner_url", mBannerUrl);
        values.put("attributes", ContentAttribute.arrayToJson(mAttributes));
        values.put("topic_count", mTopicCount);
        values.put("complete_topic_count", mCompleteTopicCount);

        return values;
    }

    public String getLastPlayedDownloadedTopicId() {
        return mLastPlayedDownloadedTopicId;
    }

    public String getLogoUrl() {
        return mLogoUrl;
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

    public int getTopicCount() {
        return mTopicCount;
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields that equals compares, each step multiplying by 31, so
        // equal programs get equal hashes. A null string contributes 0.
        int result = mProgramId != null ? mProgramId.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mSubtitle != null ? mSubtitle.hashCode() : 0);
        result = 31 * result + (mLastPlayedDownloadedTopicId != null ? mLastPlayedDownloadedTopicId.hashCode() : 0);
        result = 31 * result + (mLogoUrl != null ? mLogoUrl.hashCode() : 0);
        result = 31 * result + (mBannerUrl != null ? mBannerUrl.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mAttributes);
        result = 31 * result + mTopicCount;
        result = 31 * result + mCompleteTopicCount;
        return result;
    }

    public void incrementTopicCount() {
        ++mTopicCount;
    }

    /**
     * Changes only this object, and the new id is written by the next put of the program.
     */
    public void setLastPlayedDownloadedTopicId(String topicId) {
        mLastPlayedDownloadedTopicId = topicId;
    }

    /**
     * Overwrites the in-memory count. Unlike the increment and decrement methods, it sets an
     * absolute value.
     */
    public void setTopicCount(int topicCount) {
        mTopicCount = topicCount;
    }
}
