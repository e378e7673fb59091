package tunein.alarm;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import tunein.library.common.TuneIn;

/**
 * The Sleep Timer, Alarm, etc. Content Provider. This class is not thread-safe.
 * 
 */
public class SchedContentProvider extends ContentProvider {

	private static final String LOG_TAG = SchedContentProvider.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * AUTHORITY and DB_NAME are built from the package name when the class loads, so that lookup
	 * must already work before any static member of this class is touched.
	 */
	private static final String AUTHORITY = TuneIn.get().getPackageName()+".sched.data";

	public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
	private static final String MEDIA_AUTHORITY_SLASH = AUTHORITY + "/";

	private static final String DB_NAME = TuneIn.get().getPackageName()+".sched.db";
	private static final int DB_VERSION = 3;
	
	private static final int MATCH_SLEEP_TIMERS			= 1;
	private static final int MATCH_SLEEP_TIMER			= 2;
	private static final int MATCH_ALARM_CLOCKS			= 3;
	private static final int MATCH_ALARM_CLOCK			= 4;
	private static final int MATCH_SCHED_RECORDINGS	 	= 5;
	private static final int MATCH_SCHED_RECORDING		= 6;

	private static UriMatcher sUriMatcher = null;

	static {
		// "#" matches only a numeric path segment. An item URI with a non-numeric id falls through
		// to NO_MATCH, and every public entry point throws IllegalArgumentException for it.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "sleep_timers",				MATCH_SLEEP_TIMERS);
		sUriMatcher.addURI(AUTHORITY, "sleep_timers/#",				MATCH_SLEEP_TIMER);
		sUriMatcher.addURI(AUTHORITY, "alarm_clocks",				MATCH_ALARM_CLOCKS);
		sUriMatcher.addURI(AUTHORITY, "alarm_clocks/#",				MATCH_ALARM_CLOCK);
		sUriMatcher.addURI(AUTHORITY, "sched_recordings",			MATCH_SCHED_RECORDINGS);
		sUriMatcher.addURI(AUTHORITY, "sched_recordings/#",			MATCH_SCHED_RECORDING);
	}

	public static Uri buildContentUriAlarmClock(final long id) {
		// Negative ids are rejected. The insert helpers rely on this and check rowId >= 0 before
		// building a row URI.
		if (id < 0) {
			throw new IllegalArgumentException("id");
		}
		return ContentUris.withAppendedId(buildContentUriAlarmClocks(), id);
	}

	public static Uri buildContentUriAlarmClocks() {
		return Uri.parse(CONTENT_AUTHORITY_SLASH + "alarm_clocks");
	}

	public static Uri buildContentUriSchedRecording(final long id) {
		if (id < 0) {
			throw new IllegalArgumentException("id");
		}
		return ContentUris.withAppendedId(buildContentUriSchedRecordings(), id);
	}

	public static Uri buildContentUriSchedRecordings() {
		return Uri.parse(CONTENT_AUTHORITY_SLASH + "sched_recordings");
	}

	public static Uri buildContentUriSleepTimer(final long id) {
		if (id < 0) {
			throw new IllegalArgumentException("id");
		}
		return ContentUris.withAppendedId(buildContentUriSleepTimers(), id);
	}

	public static Uri buildContentUriSleepTimers() {
		return Uri.parse(CONTENT_AUTHORITY_SLASH + "sleep_timers");
	}
	
	/**
	 * Database handle
	 */
 	private SQLiteDatabase mDb = null;

	/**
	 * Delete an alarm clock by ID
	 * @param uri Identifies the alarm clock to be deleted.
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return The number of rows deleted
	 */
	private int deleteAlarm(final Uri uri, final String selection, final String[] selectionArgs) {
		final long alarmId = ContentUris.parseId(uri);
		// The id clause holds no '?' placeholder, so selectionArgs bind only to the caller's
		// selection, which is placed first. For id 42 and selection "alarm_enabled=?" the clause
		// becomes "(alarm_enabled=?) AND alarms._id='42'". The quoted id still matches, because
		// SQLite converts the text for a comparison with the INTEGER primary key.
		String where = String.format("%s='%s'", tableColumn("alarms", "_id"), alarmId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		int deletedCount = mDb.delete("alarms", where, selectionArgs);
		if (deletedCount > 0 ) {
			// A single-row change notifies the item URI, while the collection variants notify the
			// collection URI. Nothing is notified when no row matched.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deletedCount;
	}

	/**
	 * Delete multiple alarm clocks
	 * @param uri Identifies the alarm clocks to be deleted.
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return The number of rows deleted
	 */
	private int deleteAlarms(final Uri uri, final String selection, final String[] selectionArgs) {
		// A null selection deletes every row in the table.
		final int deletedCount = mDb.delete("alarms", selection, selectionArgs);
		if (deletedCount > 0) {
			final Context context = getContext();
			final Uri notificationUri = buildContentUriAlarmClocks();
			context.getContentResolver().notifyChange(notificationUri, null);
		}
		return deletedCount;
	}

	/**
	 * Delete a scheduled recording by ID
	 * @param uri Identifies the scheduled recording to be deleted.
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return The number of rows deleted
	 */
	private int deleteScheduledRecording(final Uri uri, final String selection, final String[] selectionArgs) {
		final long recordingId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn(
				"sched_recordings", "_id"),
				recordingId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		int deletedCount = mDb.delete("sched_recordings", where, selectionArgs);

		if (deletedCount > 0 ) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deletedCount;
	}

	/**
	 * Delete multiple scheduled recordings.
	 * @param uri Identifies the scheduled recordings to be deleted.
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return The number of rows deleted
	 */
	private int deleteScheduledRecordings(final Uri uri, final String selection, final String[] selectionArgs) {
		final int deletedCount = mDb.delete("sched_recordings", selection, selectionArgs);
		if (deletedCount > 0) {
			final Context context = getContext();
			final Uri notificationUri = buildContentUriSchedRecordings();
			context.getContentResolver().notifyChange(notificationUri, null);
		}
		return deletedCount;
	}

	/**
	 * Delete a sleep timer by ID
	 * @param uri Identifies the sleep timer to be deleted.
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return The number of rows deleted
	 */
	private int deleteSleepTimer(final Uri uri, final String selection, final String[] selectionArgs) {
		final long sleepTimerId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn(
				"sleep_timers", "_id"),
				sleepTimerId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		int deletedCount = mDb.delete("sleep_timers", where, selectionArgs);

		if (deletedCount > 0 ) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deletedCount;
	}

	/**
	 * Delete multiple sleep timers.
	 * @param uri Identifies the sleep timers to be deleted.
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return The number of rows deleted
	 */
	private int deleteSleepTimers(final Uri uri, final String selection, final String[] selectionArgs) {
		final int deletedCount = mDb.delete("sleep_timers", selection, selectionArgs);
		if (deletedCount > 0) {
			final Context context = getContext();
			final Uri notificationUri = buildContentUriSleepTimers();
			context.getContentResolver().notifyChange(notificationUri, null);
		}
		return deletedCount;
	}

	/**
	 * @return a Content Resolver handle
	 */
	private ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}

	/**
	 * @return the MIME type string for a specific alarm clock 
	 */
	private String getTypeAlarm(final Uri uri) {
		return "vnd.android.cursor.item"+MEDIA_AUTHORITY_SLASH+"alarms";
	}

	/**
	 * @return the MIME type string for one or more alarm clocks 
	 */
	private String getTypeAlarms(final Uri uri) {
		return "vnd.android.cursor.dir"+MEDIA_AUTHORITY_SLASH+"alarms";
	}

	/**
	 * @return the MIME type string for a specific scheduled recording. 
	 */
	private String getTypeScheduledRecording(final Uri uri) {
		return "vnd.android.cursor.item"+MEDIA_AUTHORITY_SLASH+"sched_recordings";
	}

	/**
	 * @return the MIME type string for one or more scheduled recordings
	 */
	private String getTypeScheduledRecordings(final Uri uri) {
		return "vnd.android.cursor.dir"+MEDIA_AUTHORITY_SLASH+"sched_recordings";
	}

	/**
	 * @return  the MIME type string for a sleep timer
	 */
	private String getTypeSleepTimer(final Uri uri) {
		return "vnd.android.cursor.item"+MEDIA_AUTHORITY_SLASH+"sleep_timers";
	}

	/**
	 * @return the MIME type string for one or more sleep timers
	 */
	private String getTypeSleepTimers(final Uri uri) {
		return "vnd.android.cursor.dir"+MEDIA_AUTHORITY_SLASH+"sleep_timers";
	}

	/**
	 * Inserts a new alarm clock into the alarm table
	 * @param uri Identifies this table
	 * @param values Column values of the new alarm clock record
	 * @return Uri identifying the newly inserted record
	 */
	private Uri insertAlarmClocks(final Uri uri, final ContentValues values) {
		Uri rowUri = null;
		final Context context = getContext();
		final long rowId = mDb.insert("alarms", "", values);
		// insert returns -1 on failure. The check also keeps buildContentUriAlarmClock from
		// throwing on a negative id, so a failed insert returns null and notifies nothing.
		if (rowId >= 0) {
			rowUri = buildContentUriAlarmClock(rowId);
			// Only the new row's URI is notified, not the collection URI.
			context.getContentResolver().notifyChange(rowUri, null);
		}
		return rowUri;
	}

	/**
	 * Inserts a new scheduled recording into the scheduled recordings table.
	 * @param uri Identifies this table
	 * @param values Column values of the new scheduled recording record
	 * @return Uri identifying the newly inserted record
	 */
	private Uri insertScheduledRecordings(final Uri uri, final ContentValues values) {
		Uri rowUri = null;
		final Context context = getContext();
		final long rowId = mDb.insert("sched_recordings", "", values);
		if (rowId >= 0) {
			rowUri = buildContentUriSchedRecording(rowId);
			context.getContentResolver().notifyChange(rowUri, null);
		}
		return rowUri;
	}

	/**
	 * Inserts a new sleep timer into the sleep timer table
	 * @param uri Identifies this table
	 * @param values Column values of the new sleep timer record
	 * @return Uri identifying the newly inserted record
	 */
	private Uri insertSleepTimers(final Uri uri, final ContentValues values) {
		Uri rowUri = null;
		final Context context = getContext();
		final long rowId = mDb.insert("sleep_timers", "", values);
		if (rowId >= 0) {
			rowUri = buildContentUriSleepTimer(rowId);
			context.getContentResolver().notifyChange(rowUri, null);
		}
		return rowUri;
	}

	/**
	 * Queries the alarm clock table for a specific row by ID.
	 * @param uri Identifies the alarm clock.
	 * @param projection List of columns to return
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @param sortOrder How to sort the results
	 * @return the alarm clock as a Cursor.  May be null.
	 */
	private Cursor queryAlarmClock(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final long alarmId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn("alarms", "_id"), alarmId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		return mDb.query("alarms", projection, where, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Queries the alarm clock table for one or more alarm clocks.
	 * @param uri Identifies the alarm clocks.
	 * @param projection List of columns to return
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @param sortOrder How to sort the results
	 * @return the alarm clocks as a Cursor.  May be null.
	 */
	private Cursor queryAlarmClocks(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// Collection queries default to ascending _id. Single-row queries pass sortOrder through
		// unchanged, and it may be null.
		final String _sortOrder = (sortOrder != null) ? sortOrder : "_id ASC";
		return mDb.query("alarms", projection, selection, selectionArgs, null, null, _sortOrder);
	}

	/**
	 * Queries the scheduled recordings table for a specific row by ID.
	 * @param uri Identifies the scheduled recording.
	 * @param projection List of columns to return
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @param sortOrder How to sort the results
	 * @return the scheduled recording as a Cursor.  May be null.
	 */
	private Cursor queryScheduledRecording(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final long recordingId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn("sched_recordings", "_id"), recordingId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		return mDb.query("sched_recordings", projection, where, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Queries the scheduled recordings table for one or more scheduled recordings.
	 * @param uri Identifies the scheduled recordings.
	 * @param projection List of columns to return
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @param sortOrder How to sort the results
	 * @return the scheduled recording as a Cursor.  May be null.
	 */
	private Cursor queryScheduledRecordings(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final String _sortOrder = (sortOrder != null) ? sortOrder : "_id ASC";
		return mDb.query("sched_recordings", projection, selection, selectionArgs, null, null, _sortOrder);
	}

	/**
	 * Queries the sleep timer table for a specific row by ID.
	 * @param uri Identifies the sleep timer.
	 * @param projection List of columns to return
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @param sortOrder How to sort the results
	 * @return the sleep timer as a Cursor.  May be null.
	 */
	private Cursor querySleepTimer(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final long sleepTimerId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn("sleep_timers", "_id"), sleepTimerId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		return mDb.query("sleep_timers", projection, where, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Queries the sleep timer table for one or more sleep timers.
	 * @param uri Identifies the sleep timers.
	 * @param projection List of columns to return
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @param sortOrder How to sort the results
	 * @return the sleep timers as a Cursor.  May be null.
	 */
	private Cursor querySleepTimers(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final String _sortOrder = (sortOrder != null) ? sortOrder : "_id ASC";
		return mDb.query("sleep_timers", projection, selection, selectionArgs, null, null, _sortOrder);
	}
	
	/**
	 * Qualifies a column with its table: ("alarms", "_id") gives "alarms._id". A null or empty
	 * table or column name throws.
	 */
	private static String tableColumn(final String table, final String columnName) {
		if (TextUtils.isEmpty(table))
			throw new IllegalArgumentException("table");
		if (TextUtils.isEmpty(columnName))
			throw new IllegalArgumentException("columnName");
		return String.format("%s.%s", table, columnName);
	}

	/**
	 * Updates an alarm.
	 * @param uri Identifies the alarm.
	 * @param values New column values of the alarm
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return number of rows updated.
	 */
	private int updateAlarm(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final long alarmId = ContentUris.parseId(uri);
		// Same id clause rule as in deleteAlarm: the caller's selection comes first and owns all
		// selectionArgs.
		String where = String.format("%s='%s'", tableColumn("alarms", "_id"), alarmId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		int updatedCount = mDb.update("alarms", values, where, selectionArgs);

		if (updatedCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updatedCount;
	}

	/**
	 * Updates multiple alarms.
	 * @param uri Identifies the alarms.
	 * @param values New column values of the alarms
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return number of rows updated.
	 */
	private int updateAlarms(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// A null selection updates every row in the table.
		final int updatedCount = mDb.update("alarms", values, selection, selectionArgs);
		if (updatedCount > 0) {
			final Context context = getContext();
			final Uri notificationUri = buildContentUriAlarmClocks();
			context.getContentResolver().notifyChange(notificationUri, null);
		}
		return updatedCount;
	}

	/**
	 * Updates a scheduled recording.
	 * @param uri Identifies the scheduled recording.
	 * @param values New column values of the scheduled recordings
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return number of rows updated.
	 */
	private int updateScheduledRecording(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final long recordingId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn("sched_recordings", "_id"), recordingId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		int updatedCount = mDb.update("sched_recordings", values, where, selectionArgs);
		if (updatedCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updatedCount;
	}

	/**
	 * Updates multiple scheduled recordings.
	 * @param uri Identifies the scheduled recordings.
	 * @param values New column values of the scheduled recordings
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return number of rows updated.
	 */
	private int updateScheduledRecordings(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		int updatedCount = mDb.update("sched_recordings", values, selection, selectionArgs);
		if (updatedCount > 0) {
			final Context context = getContext();
			final Uri notificationUri = buildContentUriSchedRecordings();
			context.getContentResolver().notifyChange(notificationUri, null);
		}
		return updatedCount;
	}

	/**
	 * Updates a sleep timer.
	 * @param uri Identifies the sleep timer.
	 * @param values New column values of the sleep timer
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return number of rows updated.
	 */
	private int updateSleepTimer(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final long sleepTimerId = ContentUris.parseId(uri);
		String where = String.format("%s='%s'", tableColumn("sleep_timers", "_id"), sleepTimerId);
		if (selection != null) {
			where = "(" + selection + ") AND " + where;
		}
		int updatedCount = mDb.update("sleep_timers", values, where, selectionArgs);

		if (updatedCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updatedCount;
	}

	/**
	 * Updates multiple sleep timers.
	 * @param uri Identifies the sleep timers.
	 * @param values New column values of the sleep timers
	 * @param selection Optional "where" clause
	 * @param selectionArgs Arguments for the optional where clause
	 * @return number of rows updated.
	 */
	private int updateSleepTimers(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final int updatedCount = mDb.update("sleep_timers", values, selection, selectionArgs);
		if (updatedCount > 0) {
			final Context context = getContext();
			final Uri notificationUri = buildContentUriSleepTimers();
			context.getContentResolver().notifyChange(notificationUri, null);
		}
		return updatedCount;
	}

	/**
	 * Override of ContentProvider
	 */
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		int rval = 0;
		// Plural matches go to the whole-table helpers, and singular matches go to the helpers
		// that restrict by the id taken from the URI.
		switch (sUriMatcher.match(uri)) {
		case MATCH_SLEEP_TIMERS:
			rval = deleteSleepTimers(uri, selection, selectionArgs);
			break;
		case MATCH_SLEEP_TIMER:
			rval = deleteSleepTimer(uri, selection, selectionArgs);
			break;
		case MATCH_ALARM_CLOCKS:
			rval = deleteAlarms(uri, selection, selectionArgs);
			break;
		case MATCH_ALARM_CLOCK:
			rval = deleteAlarm(uri, selection, selectionArgs);
			break;
		case MATCH_SCHED_RECORDINGS:
			rval = deleteScheduledRecordings(uri, selection, selectionArgs);
			break;
		case MATCH_SCHED_RECORDING:
			rval = deleteScheduledRecording(uri, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
		}
		return rval;
	}

	/**
	 * Override of ContentProvider
	 */
	@Override
	public String getType(final Uri uri) {
		String rval = null;
		switch (sUriMatcher.match(uri)) {
		case MATCH_SLEEP_TIMERS:
			rval = getTypeSleepTimers(uri);
			break;
		case MATCH_SLEEP_TIMER:
			rval = getTypeSleepTimer(uri);
			break;
		case MATCH_ALARM_CLOCKS:
			rval = getTypeAlarms(uri);
			break;
		case MATCH_ALARM_CLOCK:
			rval = getTypeAlarm(uri);
			break;
		case MATCH_SCHED_RECORDINGS:
			rval = getTypeScheduledRecordings(uri);
			break;
		case MATCH_SCHED_RECORDING:
			rval = getTypeScheduledRecording(uri);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
		}
		return rval;
	}

	/**
	 * Override of ContentProvider
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		Uri rval = null;
		// Only collection URIs accept inserts, so an item URI such as sleep_timers/5 goes to the
		// default case and throws.
		switch (sUriMatcher.match(uri)) {
		case MATCH_SLEEP_TIMERS:
			rval = insertSleepTimers(uri, values);
			break;
		case MATCH_ALARM_CLOCKS:
			rval = insertAlarmClocks(uri, values);
			break;
		case MATCH_SCHED_RECORDINGS:
			rval = insertScheduledRecordings(uri, values);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
		}
		return rval;
	}

	/**
	 * Override of ContentProvider
	 */
	@Override
	public boolean onCreate() {
		// This single handle, opened once here, is shared by every later operation. A null handle
		// makes onCreate report failure.
		mDb = new DatabaseHelper(getContext(), DB_NAME, null, DB_VERSION).getReadableDatabase();
		if (mDb != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Override of ContentProvider
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		Cursor rval = null;
		switch (sUriMatcher.match(uri)) {
		case MATCH_SLEEP_TIMERS:
			rval = querySleepTimers(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case MATCH_SLEEP_TIMER:
			rval = querySleepTimer(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case MATCH_ALARM_CLOCKS:
			rval = queryAlarmClocks(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case MATCH_ALARM_CLOCK:
			rval = queryAlarmClock(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case MATCH_SCHED_RECORDINGS:
			rval = queryScheduledRecordings(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case MATCH_SCHED_RECORDING:
			rval = queryScheduledRecording(uri, projection, selection, selectionArgs, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
		}
		return rval;
	}

	/**
	 * Override of ContentProvider
	 */
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		int rval = 0;
		switch (sUriMatcher.match(uri)) {
		case MATCH_SLEEP_TIMERS:
			rval = updateSleepTimers(uri, values, selection, selectionArgs);
			break;
		case MATCH_SLEEP_TIMER:
			rval = updateSleepTimer(uri, values, selection, selectionArgs);
			break;
		case MATCH_ALARM_CLOCKS:
			rval = updateAlarms(uri, values, selection, selectionArgs);
			break;
		case MATCH_ALARM_CLOCK:
			rval = updateAlarm(uri, values, selection, selectionArgs);
			break;
		case MATCH_SCHED_RECORDINGS:
			rval = updateScheduledRecordings(uri, values, selection, selectionArgs);
			break;
		case MATCH_SCHED_RECORDING:
			rval = updateScheduledRecording(uri, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
		}
		return rval;
	}

	/**
	 * Database Helper
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Fresh-install schema for DB_VERSION 3. Every onUpgrade path must leave existing
		 * databases with these same tables and columns.
		 */
		private static final String[] CREATE_TABLES = {
			"CREATE TABLE sleep_timers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sleep_timer_description TEXT, sleep_timer_start_utc LONG NOT NULL DEFAULT 0, sleep_timer_duration LONG NOT NULL DEFAULT 0 );",
			"CREATE TABLE alarms ( _id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_description TEXT, alarm_start_utc LONG NOT NULL DEFAULT 0, alarm_repeat INTEGER NOT NULL DEFAULT 0, alarm_station_id TEXT NOT NULL, alarm_atation_name TEXT, alarm_enabled INTEGER NOT NULL DEFAULT 1, alarm_volume INTEGER NOT NULL DEFAULT 100, alarm_duration LONG NOT NULL DEFAULT 900000, alarm_hour INTEGER NOT NULL DEFAULT 0, alarm_minute INTEGER NOT NULL DEFAULT 0);",
			"CREATE TABLE sched_recordings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sr_description TEXT, sr_start_utc LONG NOT NULL DEFAULT 0, sr_duration LONG NOT NULL DEFAULT 0, sr_repeat INTEGER NOT NULL DEFAULT 0, sr_station_id TEXT NOT NULL, sr_atation_name TEXT, sr_enabled INTEGER NOT NULL DEFAULT 1,alarm_hour INTEGER NOT NULL DEFAULT 0, alarm_minute INTEGER NOT NULL DEFAULT 0);"
			};

		private static final String[] DROP_TABLES = {
			"DROP TABLE IF EXISTS sleep_timers",
			"DROP TABLE IF EXISTS alarms",
			"DROP TABLE IF EXISTS sched_recordings"
			};

		public DatabaseHelper(final Context context, final String name, final CursorFactory factory, final int version) {
			super(context, name, factory, version);
		}
		
		/**
		 * Loads every alarm and closes the cursor before writing any update, so no row is
		 * rewritten while a cursor over the same table is still open. An empty table leaves the
		 * list empty and nothing is updated.
		 */
		private void updateHourMinuteForAlarmClocks(SQLiteDatabase db) {
			// query all the alarm clocks
			List<AlarmClock> alarmClocks = new LinkedList<AlarmClock>();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT * FROM alarms", null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						AlarmClock alarmClock = new AlarmClock();
						alarmClock.fromCursor(cursor);
						alarmClocks.add(alarmClock);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// set hour and minute from the start time
			for (AlarmClock alarmClock : alarmClocks) {
				// Calendar.getInstance uses the device's default time zone, so hour and minute are
				// local wall-clock values as of the upgrade. With the zone at UTC+2, a start of 0
				// ms gives hour 2, minute 0.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(alarmClock.getStartUTC());
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				alarmClock.setHour(hour);
				alarmClock.setMinute(minute);
				// The id is numeric, so plain concatenation gives a clause such as "_id=7".
				db.update("alarms", alarmClock.getContentValues(), "_id=" + alarmClock.getId(), null);
			}
		}

		/**
		 * Same two-pass pattern as the alarm version: read all rows and close the cursor, then
		 * update each row.
		 */
		private void updateHourMinuteForScheduledRecordings(SQLiteDatabase db) {
			// query all the scheduled recordings
			List<ScheduledRecording> scheduledRecordings = new LinkedList<ScheduledRecording>();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT * FROM sched_recordings", null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						ScheduledRecording scheduledRecording = new ScheduledRecording();
						scheduledRecording.fromCursor(cursor);
						scheduledRecordings.add(scheduledRecording);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// set hour and minute from the start time
			for (ScheduledRecording scheduledRecording : scheduledRecordings) {
				// Uses the default time zone here too, so recordings and alarms derive hour and
				// minute the same way.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(scheduledRecording.getStartUTC());
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				scheduledRecording.setHour(hour);
				scheduledRecording.setMinute(minute);
				db.update("sched_recordings", scheduledRecording.getContentValues(), "_id=" + scheduledRecording.getId(), null);
			}
		}

		/**
		 * Builds the version 3 schema directly, and a fresh install never passes through
		 * onUpgrade. A schema change therefore has to be made both in CREATE_TABLES and in an
		 * onUpgrade branch.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (final String sql : CREATE_TABLES) {
				db.execSQL(sql);
			}
		}

		/**
		 * Only one branch runs, chosen by oldVersion, and each branch must bring its tables to the
		 * version 3 layout in CREATE_TABLES by itself. Whatever the starting version, sleep_timers
		 * is then dropped and recreated, so every upgrade discards all stored sleep timers.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			if (oldVersion == 1) { // every alarm clock needs a hour and minute column added.
				// These columns must exist before updateHourMinuteForAlarmClocks runs, because it
				// reads and rewrites each row through the alarm clock model. Rows upgraded here
				// get alarm_volume 50, while tables built from CREATE_TABLES default it to 100.
				db.execSQL("ALTER TABLE alarms ADD COLUMN alarm_volume int DEFAULT 50;");
				db.execSQL("ALTER TABLE alarms ADD COLUMN alarm_duration long DEFAULT 900000;");
				db.execSQL("ALTER TABLE alarms ADD COLUMN alarm_hour int DEFAULT 0;");
				db.execSQL("ALTER TABLE alarms ADD COLUMN alarm_minute int DEFAULT 0;");
				updateHourMinuteForAlarmClocks(db);
				// From version 1 the scheduled recordings table is rebuilt rather than altered, so
				// any rows it held are lost.
				db.execSQL("DROP TABLE IF EXISTS sched_recordings");
				db.execSQL("CREATE TABLE sched_recordings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sr_description TEXT, sr_start_utc LONG NOT NULL DEFAULT 0, sr_duration LONG NOT NULL DEFAULT 0, sr_repeat INTEGER NOT NULL DEFAULT 0, sr_station_id TEXT NOT NULL, sr_atation_name TEXT, sr_enabled INTEGER NOT NULL DEFAULT 1,alarm_hour INTEGER NOT NULL DEFAULT 0, alarm_minute INTEGER NOT NULL DEFAULT 0);");
			} else if (oldVersion == 2) { // scheduled recordings need hour and minute added; init the values based on start time.
				db.execSQL("ALTER TABLE alarms ADD COLUMN alarm_hour int DEFAULT 0;");
				db.execSQL("ALTER TABLE alarms ADD COLUMN alarm_minute int DEFAULT 0;");
				updateHourMinuteForAlarmClocks(db);
				// The recording columns are added before updateHourMinuteForScheduledRecordings
				// runs, for the same reason as the alarm columns above.
				db.execSQL("ALTER TABLE sched_recordings ADD COLUMN alarm_hour int DEFAULT 0;");
				db.execSQL("ALTER TABLE sched_recordings ADD COLUMN alarm_minute int DEFAULT 0;");
				updateHourMinuteForScheduledRecordings(db);
			}
			db.execSQL("DROP TABLE IF EXISTS sleep_timers");
			db.execSQL("CREATE TABLE sleep_timers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sleep_timer_description TEXT, sleep_timer_start_utc LONG NOT NULL DEFAULT 0, sleep_timer_duration LONG NOT NULL DEFAULT 0 );");
		}
	}
	
}
