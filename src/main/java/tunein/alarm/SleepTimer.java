/*
 * Models one row of the sleep_timers table: an id, a description, a start time and a duration,
 * together with the SQL that creates and drops the table, its projection and its column names.
 * fromCursor fills the fields from a row by column name, and getContentValues builds the values
 * for a write. The content-URI methods are not implemented and throw.
 */
package tunein.alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import tunein.base.model.IContentProviderModel;

public class SleepTimer implements IContentProviderModel
{
    /**
     * The start and duration columns are NOT NULL with default 0, the same values the constructor
     * gives an unsaved timer.
     */
    public static final String CREATE_TABLE = "CREATE TABLE sleep_timers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sleep_timer_description TEXT, sleep_timer_start_utc LONG NOT NULL DEFAULT 0, sleep_timer_duration LONG NOT NULL DEFAULT 0 );";
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    public static final String DESCRIPTION = "Stops audio at a future time";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS sleep_timers";
    public static final String MEDIA_TYPE = "sleep_timers";
    public static final String[] PROJECTION = { "_id", "sleep_timer_description", "sleep_timer_start_utc", "sleep_timer_duration" };
    public static final String TABLE_NAME = "sleep_timers";
    private String mDescription;
    private long mDuration;
    private long mId;
    private long mStartUTC;

    public SleepTimer()
    {
        this.mId = 0L;
        this.mDescription = null;
        this.mStartUTC = 0L;
        this.mDuration = 0L;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the cursor
     * must include all four PROJECTION columns.
     */
    public void fromCursor(Cursor cursor) {
        this.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.mDescription = cursor.getString(cursor.getColumnIndexOrThrow("sleep_timer_description"));
        this.mStartUTC = cursor.getLong(cursor.getColumnIndexOrThrow("sleep_timer_start_utc"));
        this.mDuration = cursor.getLong(cursor.getColumnIndexOrThrow("sleep_timer_duration"));
    }

    /**
     * Both getContentUri overloads throw, so callers must build sleep-timer URIs elsewhere.
     */
    @Override
    public Uri getContentUri() {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Uri getContentUri(String id) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * _id is left out, so on insert the database assigns it through AUTOINCREMENT.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("sleep_timer_description", this.mDescription);
        values.put("sleep_timer_start_utc", Long.valueOf(this.mStartUTC));
        values.put("sleep_timer_duration", Long.valueOf(this.mDuration));

        return values;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public long getDuration() {
        return this.mDuration;
    }

    /**
     * The id is returned as text, which is "0" for a timer that has not been loaded from a row.
     */
    public String getId() {
        return String.valueOf(this.mId);
    }

    public long getSleepTimerId() {
        return this.mId;
    }

    public long getStartUTC() {
        return this.mStartUTC;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setSleepTimerId(long id) {
        this.mId = id;
    }

    public void setStartUTC(long startUTC) {
        this.mStartUTC = startUTC;
    }

    public static abstract interface Columns
            extends BaseColumns
    {
        public static final String DESCRIPTION = "sleep_timer_description";
        public static final String DURATION = "sleep_timer_duration";
        public static final String START_UTC = "sleep_timer_start_utc";
    }
}
