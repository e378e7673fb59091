/*
 * Maps one row of the RecordingTags table to and from cursors and ContentValues; a row links a
 * recording id to an alias and a tag. The static block builds the content URIs and the CREATE
 * TABLE statement from the provider's authority prefixes and getTableColumns. The column names
 * used in fromCursor and getContentValues must therefore match that column list. The public
 * constructor and setTag recompute tag_hash from the tag.
 */
package tunein.recordings;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import tunein.data.common.TuneInContentProvider;

public class RecordingTag {
    public static final Uri CONTENT_URI;
    public static final Uri CONTENT_URI_DISTINCT;
    public static final String CREATE_TABLE;
    public static final String MEDIA_TYPE;
    private String mAlias;
    private String mRecordingId;
    private String mTag;
    private int mTagHash;

    static {
        MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "recording_tags";
        CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "recording_tags");
        CONTENT_URI_DISTINCT = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "recording_tags_distinct");
        CREATE_TABLE = new StringBuilder("CREATE TABLE IF NOT EXISTS RecordingTags").append(getTableColumns()).toString();
    }

    public RecordingTag(String recordingId, String alias, String tag) {
        // The hash is 0 for a null or empty tag and String.hashCode otherwise; for example, the
        // tag a gives 97.
        this(recordingId, alias, tag, TextUtils.isEmpty(tag) ? 0 : tag.hashCode());
    }

    /**
     * Takes the hash as given, so rows read from a cursor keep their stored tag_hash.
     */
    private RecordingTag(String recordingId, String alias, String tag, int tagHash) {
        this.mRecordingId = recordingId;
        this.mAlias = alias;
        this.mTag = tag;
        this.mTagHash = tagHash;
    }

    public static Uri buildContentUri() {
        return CONTENT_URI;
    }

    public static Uri buildContentUri(String recordingId) {
        return Uri.withAppendedPath(CONTENT_URI, recordingId);
    }

    public static Uri buildContentUriDistinct() {
        return CONTENT_URI_DISTINCT;
    }

    /**
     * Rejects a null or empty cursor. A cursor still before its first row is moved onto it;
     * otherwise the current row is read, which lets callers step through the rows themselves.
     */
    public static RecordingTag fromCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() <= 0)) {
            throw new IllegalArgumentException("cursor");
        }
        if ((cursor.getPosition() < 0) && (!cursor.moveToFirst())) {
            throw new IllegalArgumentException("cursor");
        }
        return new RecordingTag(cursor.getString(cursor.getColumnIndexOrThrow("recording_id")), cursor.getString(cursor.getColumnIndexOrThrow("alias")), cursor.getString(cursor.getColumnIndexOrThrow("tag")), cursor.getInt(cursor.getColumnIndexOrThrow("tag_hash")));
    }

    protected static String getTableColumns() {
        return " (_id INTEGER PRIMARY KEY AUTOINCREMENT, recording_id TEXT, alias TEXT, tag TEXT, tag_hash INTEGER);";
    }

    public String getAlias() {
        return this.mAlias;
    }

    /**
     * The autoincrement _id is left out, so the database assigns it on insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("recording_id", this.mRecordingId);
        values.put("alias", this.mAlias);
        values.put("tag", this.mTag);
        values.put("tag_hash", Integer.valueOf(this.mTagHash));
        return values;
    }

    public String getRecordingId() {
        return this.mRecordingId;
    }

    public String getTag() {
        return this.mTag;
    }

    public int getTagHash() {
        return this.mTagHash;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public void setTag(String tag) {
        this.mTag = tag;
        // Recomputes the hash so that tag and tag_hash stay in step.
        this.mTagHash = TextUtils.isEmpty(tag) ? 0 : tag.hashCode();
    }
}
