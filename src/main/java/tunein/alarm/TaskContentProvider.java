package tunein.alarm;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import tunein.library.common.TuneIn;

public class TaskContentProvider extends ContentProvider {

    private static final String LOG_TAG = "FIXME_DCC" + TaskContentProvider.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * The authority for this content provider.
     */
    private static final String AUTHORITY = TuneIn.get().getPackageName() + ".tasks.data";

    /**
     * The URI prefix used to build content URIs from the authority. Specifically
     * <p/>
     * "content://" + AUTHORITY + "/"
     */
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /**
     * The authority without a scheme, used to build the MIME types returned by getType.
     */
    private static final String MEDIA_AUTHORITY_SLASH = AUTHORITY + "/";

    /**
     * Contains the database version and used for upgrades.
     */
    private static final int DB_VERSION = 1;

    /**
     * Contains the database name
     */
    public static final String DB_NAME = TuneIn.get().getPackageName() + ".tasks.db";

    /**
     * Match codes: MATCH_TASKS is the whole table and MATCH_TASK is one row by numeric id.
     */
    private static final int MATCH_TASKS = 1;
    private static final int MATCH_TASK = 2;

    private static UriMatcher sUriMatcher = null;

    private SQLiteDatabase mDb = null;

    private static final String USER_NAME = "root";

    /*
     * static block. Statics must be initialized in a defined order.
     */
    static {

        // Runs after AUTHORITY is set, because statics initialize in textual order. "#" matches
        // only numeric segments, so a row URI with a non-numeric id matches nothing, and every
        // entry point throws for it.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, Task.MEDIA_TYPE, MATCH_TASKS);
        sUriMatcher.addURI(AUTHORITY, Task.MEDIA_TYPE + "/#", MATCH_TASK);

    }

    /**
     * Creates the tasks table and recreates it on upgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Statements run in array order. A new table needs an entry in both CREATE_TABLES and
         * DROP_TABLE.
         */
        private static final String[] CREATE_TABLES = {Task.CREATE_TABLE};

        private static final String[] DROP_TABLE = {Task.DROP_TABLE};

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String s : CREATE_TABLES) {
                db.execSQL(s);
            }
        }

        /**
         * Every version change drops all tables and recreates them empty, so stored tasks do not
         * survive an upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String s : DROP_TABLE) {
                db.execSQL(s);
            }
            onCreate(db);
        }

    }

    public static Uri buildContentUriTasks() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + Task.MEDIA_TYPE);
    }

    /**
     * Rejects negative ids. insertTasks only calls this when insert did not return -1.
     */
    public static Uri buildContentUriTask(long id) {

        if (id < 0) {
            throw new IllegalArgumentException("id");
        }

        return ContentUris.withAppendedId(buildContentUriTasks(), id);
    }

    private int deleteTask(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        String taskColumn = tableColumn(Task.TABLE_NAME, Task.Columns._ID);
        // The id is written into the SQL literally, for example id 7 gives tasks._id='7'. The
        // caller's selectionArgs therefore bind only placeholders in the caller's own selection,
        // which is joined with AND.
        String taskSelection = String.format("%s='%s'", taskColumn, id);
        if (selection == null) {
            selection = taskSelection;
        } else {
            selection = "(" + selection + ") AND " + taskSelection;
        }
        // Notifies observers only when something was deleted, and notifies the row URI rather than
        // the table URI.
        int count = mDb.delete(Task.TABLE_NAME, selection, selectionArgs);
        if (count > 0) {
            Context context = getContext();
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    private int deleteTasks(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row.
        int count = mDb.delete(Task.TABLE_NAME, selection, selectionArgs);
        if (count > 0) {
            Context context = getContext();
            Uri uriTasks = buildContentUriTasks();
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uriTasks, null);
        }
        return count;
    }

    private String getTypeTask() {
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + MEDIA_AUTHORITY_SLASH + Task.MEDIA_TYPE;
    }

    private String getTypeTasks() {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + MEDIA_AUTHORITY_SLASH + Task.MEDIA_TYPE;
    }

    private Uri insertTasks(Uri uri, ContentValues contentValues) {
        Uri retUri = null;
        Context context = getContext();
        long id = mDb.insert(Task.TABLE_NAME, "", contentValues);
        if (id >= 0) {
            // Returns the new row's URI, which callers pass to ContentUris.parseId. Returns null
            // when the insert fails.
            retUri = buildContentUriTask(id);
            Uri uriTasks = buildContentUriTasks();
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uriTasks, null);
        }
        return retUri;
    }

    private Cursor queryTask(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long id = ContentUris.parseId(uri);
        String taskColumn = tableColumn(Task.TABLE_NAME, Task.Columns._ID);
        String taskSelection = String.format("%s='%s'", taskColumn, id);
        if (selection == null) {
            selection = taskSelection;
        } else {
            selection = "(" + selection + ") AND " + taskSelection;
        }
        return mDb.query(Task.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor queryTasks(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (sortOrder == null) {
            // List queries default to ascending _id order. Single-row queries keep whatever order
            // the caller gives.
            sortOrder = Task.DEFAULT_SORT_ORDER;
        }
        return mDb.query(Task.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String tableColumn(String tableName, String columnName) {
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("table");
        }
        if (TextUtils.isEmpty(columnName)) {
            throw new IllegalArgumentException("columnName");
        }
        return String.format("%s.%s", tableName, columnName);
    }

    private int updateTask(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        String taskColumn = tableColumn(Task.TABLE_NAME, Task.Columns._ID);
        String taskSelection = String.format("%s='%s'", taskColumn, id);
        if (selection == null) {
            selection = taskSelection;
        } else {
            selection = "(" + selection + ") AND " + taskSelection;
        }
        int count = mDb.update(Task.TABLE_NAME, contentValues, selection, selectionArgs);
        if (count > 0) {
            Context context = getContext();
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    private int updateTasks(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count = mDb.update(Task.TABLE_NAME, contentValues, selection, selectionArgs);
        if (count > 0) {
            Context context = getContext();
            Uri uriTasks = buildContentUriTasks();
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uriTasks, null);
        }
        return count;
    }

    /**
     * Delete one or more tasks from the system.
     *
     * @param uri           The URI to delete from. This can potentially have a record ID if this is a
     *                      request for a single record.
     * @param selection     An SQL "WHERE" clause used to choose which records to delete.
     * @param selectionArgs Contains any selection parameters.
     * @return The number of records that were deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected = 0;

        // An unknown URI throws instead of returning 0.
        switch (sUriMatcher.match(uri)) {
            case MATCH_TASKS:
                rowsAffected = deleteTasks(uri, selection, selectionArgs);
                break;
            case MATCH_TASK:
                rowsAffected = deleteTask(uri, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return rowsAffected;
    }

    /**
     * Gets the media type based on the given content URI.
     *
     * @param uri The content URI for which the corresponding media type should
     *            be retrieved.
     * @return The media type.
     */
    @Override
    public String getType(Uri uri) {

        String mediaType = null;
        switch (sUriMatcher.match(uri)) {
            case MATCH_TASKS:
                mediaType = getTypeTasks();
                break;
            case MATCH_TASK:
                mediaType = getTypeTask();
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");

        }

        return mediaType;
    }

    /**
     * Insert a task into the system.
     *
     * @param uri The content provider URI
     * @return The newly inserted record.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri newUri = null;

        // Only the table URI accepts inserts; a row URI throws.
        switch (sUriMatcher.match(uri)) {
            case MATCH_TASKS:
                newUri = insertTasks(uri, contentValues);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return newUri;
    }

    @Override
    public boolean onCreate() {

        DatabaseHelper dbHelper = null;

        // Opening the database here runs DatabaseHelper.onCreate on first use, or onUpgrade when
        // DB_VERSION has been raised.
        dbHelper = new DatabaseHelper(this.getContext(), DB_NAME, null, DB_VERSION);

        // create the database
        mDb = dbHelper.getReadableDatabase();

        // Returning false marks the provider as failed to start.
        return mDb != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // The returned cursor belongs to the caller, who must close it.
        switch (sUriMatcher.match(uri)) {
            case MATCH_TASKS:
                cursor = queryTasks(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case MATCH_TASK:
                cursor = queryTask(uri, projection, selection, selectionArgs, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return cursor;
    }

    /**
     * Update one or more tasks to the system.
     *
     * @param uri           The content provider URI
     * @param contentValues A set of content values used to update one or more records to the
     *                      underlying database.
     * @param selection     An SQL "WHERE" clause used to choose which records to update. May include
     *                      ? which will be replaced by values from selectionArgs.
     * @param selectionArgs Contains values that can be substituted into selection.
     * @return An int containing the number of rows that were updated.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int rowsAffected = 0;

        // A row URI limits the update to that id, joined with AND to any caller selection.
        // Observers are notified only when rows change.
        switch (sUriMatcher.match(uri)) {
            case MATCH_TASKS:
                rowsAffected = updateTasks(uri, contentValues, selection, selectionArgs);
                break;
            case MATCH_TASK:
                rowsAffected = updateTask(uri, contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return rowsAffected;

    }

}
