/*
 * Maps a profile's three flags and the id of the item it belongs to between Gson-read JSON,
 * content-provider rows and SQLite. getContentValues and fromCursor use the same four column
 * names, with each flag stored as 1 or 0. CREATE_TABLE creates the table that holds those columns.
 */
package tunein.model.profile.properties;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;

/**
 * Profile model
 */
public class Profile implements IContentProviderModel {

    private static final Uri CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "profile_properties");

    public static final String MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "profile_properties";

    /**
     * Returns the column list followed by a second statement that indexes parent_id, so
     * CREATE_TABLE holds two SQL statements joined by a semicolon.
     */
    private static String getTableColumns() {
        return " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "parent_id" + " TEXT, " +
                "is_mine" + " INTEGER, " +
                "is_verified" + " INTEGER, " +
                "is_following_public" + " INTEGER); " +
                ("CREATE INDEX profile_profile_parent_table_index ON " + "ProfileProperties"
                + " (" + "parent_id" + ");");
    }
    public static Uri buildContentUri() {
        return CONTENT_URI;
    }

    public final String CREATE_TABLE = "CREATE TABLE " + "ProfileProperties" + getTableColumns();
    private String mParentId;

    @SerializedName("IsMyProfile")
    public boolean isMe = false;

    @SerializedName("IsProfileVerified")
    public boolean isVerified = false;

    @SerializedName("IsFollowingListPublic")
    public boolean isFollowingPublic = true;

    public Profile() {}

    /**
     * Reads the row the cursor is already on, so the caller must move it to a row first. A null or
     * empty cursor leaves every field unchanged. A flag becomes true only when its column holds
     * exactly 1.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            mParentId = cursor.getString(cursor.getColumnIndexOrThrow("parent_id"));
            isMe = cursor.getInt(cursor.getColumnIndexOrThrow("is_mine")) == 1 ? true : false;
            isVerified = cursor.getInt(cursor.getColumnIndexOrThrow("is_verified")) == 1 ? true : false;
            isFollowingPublic = cursor.getInt(cursor.getColumnIndexOrThrow("is_following_public")) == 1;
        }
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Returns null for any guide id.
     */
    @Override
    public Uri getContentUri(String guideId) {
        // Not supported method
        return null;
    }

    /**
     * mParentId stays null unless setParentGuideId or fromCursor has set it, and is then written
     * as a null parent_id.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("parent_id", mParentId);
        values.put("is_mine", isMe ? 1 : 0);
        values.put("is_verified", isVerified ? 1 : 0);
        values.put("is_following_public", isFollowingPublic ? 1 : 0);
        return values;
    }

    public String getCreateTable() {
        return CREATE_TABLE;
    }

    public void setParentGuideId(final String id) {
        this.mParentId = id;
    }
}
