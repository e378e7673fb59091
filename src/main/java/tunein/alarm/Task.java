/*
 * Maps one row of the tasks table to a Java object and back, and holds the table's SQL, column
 * names, default sort order and full projection. A row is read with fromCursor, which looks each
 * column up by name, and written with getContentValues, which stores the status as its enum name
 * and the data URI as text. The _id is never written, so SQLite's AUTOINCREMENT assigns it and mId
 * only changes through fromCursor or setTaskId. The two getContentUri methods throw, so callers
 * must build task URIs some other way.
 */
package tunein.alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import tunein.base.model.IContentProviderModel;

public class Task implements IContentProviderModel {

    private static final String LOG_TAG = "FIXME_DCC" + Task.class.getSimpleName();

    public static final String TABLE_NAME = "tasks";
    public static final String MEDIA_TYPE = "tasks";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * The task_status and task_action columns are NOT NULL, so an action must be set before a
     * Task's values are inserted; these column names must stay in step with Columns.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, task_type TEXT, task_description TEXT, task_start_utc LONG NOT NULL DEFAULT 0, task_status TEXT NOT NULL, task_action TEXT NOT NULL, task_data_uri TEXT, repeat INTEGER NOT NULL DEFAULT 0);";
    /**
     * With an AUTOINCREMENT key, ascending _id is insertion order.
     */
    public static final String DEFAULT_SORT_ORDER = Columns._ID + " ASC";

    /**
     * Lists all eight columns; a cursor used with fromCursor must include every one, because
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    public static final String[] PROJECTION = new String[]{ Columns._ID, Columns.TYPE, Columns.DESCRIPTION, Columns.START_UTC, Columns.STATUS, Columns.ACTION, Columns.DATA_URI,
                                                      Columns.REPEAT};

    /**
     * Stored as the constant's name() text, so renaming a constant makes rows already saved under
     * the old name unreadable by fromCursor.
     */
    public enum Status {
        CREATED, SCHEDULED, PROCESSING, COMPLETED, CANCELED
    }

    public interface Columns extends BaseColumns {
        String TYPE = "task_type";
        String DESCRIPTION = "task_description";
        String START_UTC = "task_start_utc";
        String REPEAT = "repeat";
        String STATUS = "task_status";
        String ACTION = "task_action";
        String DATA_URI = "task_data_uri";
    }


    /**
     * Stays 0 until it is read from a cursor or set; getContentValues leaves it out, so inserts do
     * not clash with existing ids.
     */
    private long mId = 0;
    private String mType = null;
    private String mDescription = null;
    private long mStartUTC = 0;
    private Status mStatus = Status.CREATED;
    private String mAction = null;
    private Uri mDataUri = null;
    private int mRepeat = 0;

    public Task() {
    }

    /**
     * Reads the row the cursor is already positioned on, so the caller must move it first. A null
     * or empty cursor leaves every field unchanged.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            mId = cursor.getLong(cursor.getColumnIndexOrThrow(Columns._ID));
            mType = cursor.getString(cursor.getColumnIndexOrThrow(Columns.TYPE));
            mDescription = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DESCRIPTION));
            // Status.valueOf throws if the stored text is null or is not the name of a constant.
            mStatus =  Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(Columns.STATUS)));
            mStartUTC = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.START_UTC));
            mAction = cursor.getString(cursor.getColumnIndexOrThrow(Columns.ACTION));
            String dataUriString = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DATA_URI));
            // A null column stays null instead of being parsed into a URI.
            mDataUri = dataUriString == null ? null : Uri.parse(dataUriString);
            mRepeat = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.REPEAT));
        }
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.TYPE, mType);
        contentValues.put(Columns.DESCRIPTION, mDescription);
        contentValues.put(Columns.START_UTC, mStartUTC);
        contentValues.put(Columns.STATUS, mStatus.name());
        contentValues.put(Columns.ACTION, mAction);
        String dataUriString = mDataUri == null ? null : mDataUri.toString();
        contentValues.put(Columns.DATA_URI, dataUriString);
        contentValues.put(Columns.REPEAT, mRepeat);

        return contentValues;
    }

    /**
     * Returns the id as decimal text, for example 42 becomes "42", and "0" for a task that has no
     * id yet.
     */
    public String getId() {
        return String.valueOf(mId);
    }

    /**
     * Not supported for tasks; always throws.
     */
    @Override
    public Uri getContentUri() {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Not supported for tasks; always throws.
     */
    @Override
    public Uri getContentUri(String id) {
        throw new RuntimeException("Not Implemented");
    }

    public void setTaskType(String taskType) {
        mType = taskType;
    }

    public String getTaskType() {
        return mType;
    }

    public long getTaskId() {
        return mId;
    }

    public void setTaskId(long id) {
        mId = id;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getStartUTC() {
        return mStartUTC;
    }

    public void setStartUTC(long startUTC) {
        mStartUTC = startUTC;
    }

    public int getRepeat() {
        return mRepeat;
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public Uri getDataUri() {
        return mDataUri;
    }

    public void setDataUri(Uri dataUri) {
        mDataUri = dataUri;
    }

    /**
     * Every line is logged at debug level under the class's own tag; logTag only appears as the
     * bracketed label inside each message.
     */
    public void dump(String logTag) {
        final String TAG = logTag;
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " start");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mId=[" + mId + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mDescription=[" + mDescription + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mStartUTC=[" + mStartUTC + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mStatus=[" + mStatus + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mAction=[" + mAction + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mDataUri=[" + mDataUri + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " mRepeat=[" + mRepeat + "]");
        Log.d(LOG_TAG, "dump: [" + TAG + "]" + " end");
    }
}
