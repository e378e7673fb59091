/*
 * Maps one row of the sched_recordings SQLite table to a Java object and back. The string
 * constants hold the table's create and drop statements, the default order and the column names.
 * PROJECTION lists the same ten columns that fromCursor reads, so a query made with it yields a
 * cursor this class can load. fromCursor fills every field from the cursor's current row, and
 * getContentValues turns every field except the id into ContentValues for storing. Setters change
 * only the in-memory fields.
 */
package tunein.alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import tunein.base.model.IContentProviderModel;

public class ScheduledRecording implements IContentProviderModel {
    /**
     * The _id column autoincrements, so its values are not reused after a row is deleted. The
     * columns declared NOT NULL with a default are filled with that default when an insert leaves
     * them out. sr_station_id has no default, so every insert must supply it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE sched_recordings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sr_description TEXT, sr_start_utc LONG NOT NULL DEFAULT 0, sr_duration LONG NOT NULL DEFAULT 0, sr_repeat INTEGER NOT NULL DEFAULT 0, sr_station_id TEXT NOT NULL, sr_atation_name TEXT, sr_enabled INTEGER NOT NULL DEFAULT 1,alarm_hour INTEGER NOT NULL DEFAULT 0, alarm_minute INTEGER NOT NULL DEFAULT 0);";
    /**
     * Orders rows by ascending id, which with the autoincrement key is the order they were
     * inserted.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    public static final String DESCRIPTION = "Records a station at a future time";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS sched_recordings";
    /**
     * Holds the same text as TABLE_NAME.
     */
    public static final String MEDIA_TYPE = "sched_recordings";
    /**
     * Its ten names match, one for one, the columns that fromCursor looks up, so a cursor queried
     * with this projection never makes fromCursor throw for a missing column.
     */
    public static final String[] PROJECTION;
    public static final String TABLE_NAME = "sched_recordings";
    private String mDescription;
    private long mDuration;
    private int mEnabled;
    private int mHour;
    private long mId;
    private int mMinute;
    private int mRepeat;
    private long mStartUTC;
    private String mStationId;
    private String mStationName;

    /**
     * The constant values match the literal column names used in the DDL, PROJECTION,
     * getContentValues and fromCursor; renaming a column means changing all of these together.
     */
    public interface Columns extends BaseColumns {
        public static final String DESCRIPTION = "sr_description";
        public static final String DURATION = "sr_duration";
        public static final String ENABLED = "sr_enabled";
        public static final String HOUR = "alarm_hour";
        public static final String MINUTE = "alarm_minute";
        public static final String REPEAT = "sr_repeat";
        public static final String START_UTC = "sr_start_utc";
        public static final String STATION_ID = "sr_station_id";
        public static final String STATION_NAME = "sr_atation_name";
    }

    static {
        PROJECTION = new String[]{"_id", "sr_description", "sr_start_utc", "sr_duration", "sr_repeat",
                "sr_station_id", "sr_atation_name", "sr_enabled", "alarm_hour", "alarm_minute"};
    }

    /**
     * A new object has id 0 and enabled 0. Because getContentValues always puts sr_enabled, a row
     * stored from these values gets 0 rather than the column default of 1 unless setEnabled(1) is
     * called first.
     */
    public ScheduledRecording() {
        this.mId = 0;
        this.mDescription = null;
        this.mStartUTC = 0;
        this.mDuration = 0;
        this.mRepeat = 0;
        this.mStationId = null;
        this.mStationName = null;
        this.mEnabled = 0;
        this.mHour = 0;
        this.mMinute = 0;
    }

    public Uri getContentUri() {
        throw new RuntimeException("Not Implemented");
    }

    public Uri getContentUri(String id) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * _id is left out, so on an insert the table's autoincrement key assigns it. Null description,
     * station id or station name are put as nulls, and an insert with a null station id breaks the
     * NOT NULL rule on that column.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("sr_description", this.mDescription);
        cv.put("sr_start_utc", Long.valueOf(this.mStartUTC));
        cv.put("sr_duration", Long.valueOf(this.mDuration));
        cv.put("sr_repeat", Integer.valueOf(this.mRepeat));
        cv.put("sr_station_id", this.mStationId);
        cv.put("sr_atation_name", this.mStationName);
        cv.put("sr_enabled", Integer.valueOf(this.mEnabled));
        cv.put("alarm_hour", Integer.valueOf(this.mHour));
        cv.put("alarm_minute", Integer.valueOf(this.mMinute));
        return cv;
    }

    /**
     * Gives the numeric id as text: "0" for a new object, and "7" after fromCursor reads a row
     * whose _id is 7.
     */
    public String getId() {
        return String.valueOf(this.mId);
    }

    /**
     * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the ten columns is absent, leaving the fields read before
     * it already overwritten.
     */
    public void fromCursor(Cursor c) {
        this.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
        this.mDescription = c.getString(c.getColumnIndexOrThrow("sr_description"));
        this.mStartUTC = c.getLong(c.getColumnIndexOrThrow("sr_start_utc"));
        this.mDuration = c.getLong(c.getColumnIndexOrThrow("sr_duration"));
        this.mRepeat = c.getInt(c.getColumnIndexOrThrow("sr_repeat"));
        this.mStationId = c.getString(c.getColumnIndexOrThrow("sr_station_id"));
        this.mStationName = c.getString(c.getColumnIndexOrThrow("sr_atation_name"));
        this.mEnabled = c.getInt(c.getColumnIndexOrThrow("sr_enabled"));
        this.mHour = c.getInt(c.getColumnIndexOrThrow("alarm_hour"));
        this.mMinute = c.getInt(c.getColumnIndexOrThrow("alarm_minute"));
    }

    public long getSchedRecordingId() {
        return this.mId;
    }

    public long getStartUTC() {
        return this.mStartUTC;
    }

    public int getHour() {
        return this.mHour;
    }

    public int getMinute() {
        return this.mMinute;
    }

    public String getStationId() {
        return this.mStationId;
    }

    public String getStationName() {
        return this.mStationName;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getRepeat() {
        return this.mRepeat;
    }

    public int getEnabled() {
        return this.mEnabled;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public void setSchedRecordingId(long id) {
        this.mId = id;
    }

    public void setStartUTC(long utc) {
        this.mStartUTC = utc;
    }

    /**
     * No range check is made here; any int is stored as the hour, and setMinute behaves the same
     * way.
     */
    public void setHour(int hour) {
        this.mHour = hour;
    }

    public void setMinute(int min) {
        this.mMinute = min;
    }

    public void setStationId(String id) {
        this.mStationId = id;
    }

    public void setStationName(String name) {
        this.mStationName = name;
    }

    public void setDescription(String desc) {
        this.mDescription = desc;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setRepeat(int r) {
        this.mRepeat = r;
    }

    /**
     * Only 0 and 1 are accepted, matching how the sr_enabled column is used as a flag. Any other
     * value throws and leaves the current setting unchanged, so setEnabled(2) fails while
     * setEnabled(1) enables.
     */
    public void setEnabled(int enabled) {
        if (enabled == 0 || enabled == 1) {
            this.mEnabled = enabled;
            return;
        }
        throw new RuntimeException("setEnabled(): arg must be either 0 or 1");
    }
}
