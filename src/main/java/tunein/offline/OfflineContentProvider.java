/*
 * Exposes an SQLite database of programs and topics through a content provider, keyed by the
 * program_id and topic_id text columns rather than the row _id. Each public entry point matches
 * the URI against a static table of five patterns, then hands the caller's selection to a private
 * helper for that table. For single-item and per-program URIs, that helper ANDs in an escaped
 * equality on the last path segment. The database handle is opened lazily on the first delete,
 * insert, query or update, and all later calls share it. Successful writes notify observers of the
 * whole programs or topics collection URI.
 */
package tunein.offline;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tunein.library.common.TuneIn;

public class OfflineContentProvider extends ContentProvider {
    //region Fields and Constants
    private static final String LOG_TAG = OfflineContentProvider.class.getSimpleName();

    /**
     * Computed once when the class loads, from the package name that TuneIn.get() returns, so that
     * call must already work before any static member here is touched; the URI matcher and every
     * built URI depend on it.
     */
    private static final String AUTHORITY = TuneIn.get().getPackageName() + ".offline.data";
    private static final String MEDIA_AUTHORITY_SLASH = AUTHORITY + "/";
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /**
     * Database file name, derived from the same package name; a different name would point the
     * helper at a different file.
     */
    private static final String DB_NAME = TuneIn.get().getPackageName() + ".offline.db";
    //endregion

    private SQLiteDatabase mDb = null;
    /**
     * Created in onCreate; each data entry point calls getWritableDatabase on it the first time
     * mDb is null, which is when the helper's onCreate or onUpgrade may run.
     */
    private DatabaseHelper mDbHelper = null;

    /**
     * Maps URIs to the codes used by every switch below: 1 programs, 2 one program, 3 topics, 4
     * one topic, 5 topics of one program; anything else gives NO_MATCH and the entry points throw.
     */
    private static UriMatcher sUriMatcher = null;

    //region Statics
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "programs", 1);
        // The star matches one path segment of any text, which the helpers read back with
        // getLastPathSegment as a program_id or topic_id value, not as the row _id.
        sUriMatcher.addURI(AUTHORITY, "programs" + "/*", 2);
        sUriMatcher.addURI(AUTHORITY, "topics", 3);
        sUriMatcher.addURI(AUTHORITY, "topics" + "/*", 4);
        sUriMatcher.addURI(AUTHORITY, "topics_for_program" + "/*", 5);
    }

    public static Uri buildContentUriProgram(String programTableId) {
        if (TextUtils.isEmpty(programTableId)) {
            throw new IllegalArgumentException("programId");
        }

        return Uri.parse(CONTENT_AUTHORITY_SLASH + "programs" + "/" + programTableId);
    }

    public static Uri buildContentUriPrograms() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + "programs");
    }

    public static Uri buildContentUriTopic(String topicTableId) {
        if (TextUtils.isEmpty(topicTableId)) {
            throw new IllegalArgumentException("topicId");
        }

        return Uri.parse(CONTENT_AUTHORITY_SLASH + "topics" + "/" + topicTableId);
    }

    public static Uri buildContentUriTopics() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + "topics");
    }

    /**
     * Builds the code 5 URI; its segment is compared with topics.program_id, so one program id
     * selects all of that program's topics.
     */
    public static Uri buildContentUriTopicsForProgram(String programTableId) {
        if (TextUtils.isEmpty(programTableId)) {
            throw new IllegalArgumentException("programId");
        }

        return Uri.parse(CONTENT_AUTHORITY_SLASH + "topics_for_program" + "/" + programTableId);
    }
    //endregion

    //region Delete
    private int deleteProgram(Uri uri, String whereClause, String[] whereArgs) {
        // The segment is the program_id text, e.g. p42 from .../programs/p42. The schema puts no
        // unique constraint on program_id, so every row carrying it is deleted and counted.
        String table_id = uri.getLastPathSegment();

        // sqlEscapeString quotes the id and doubles embedded quotes, so it's becomes 'it''s', and
        // a ? inside the id stays a literal instead of consuming one of whereArgs.
        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "programs", "program_id"), DatabaseUtils.sqlEscapeString(table_id));

        // The caller's selection is parenthesised before the AND so an OR inside it cannot escape
        // the id filter: title=? OR 1 becomes (title=? OR 1) AND programs.program_id='p42'.
        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        int rowsDeleted = mDb.delete("programs", whereClause, whereArgs);

        // Observers are notified on the collection URI only when something changed; an empty match
        // sends nothing.
        if (rowsDeleted > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriPrograms(), null);
        }

        return rowsDeleted;
    }

    private int deletePrograms(String whereClause, String[] whereArgs) {
        // SQLiteDatabase.delete with the where clause 1 removes every row and returns the count,
        // so a null selection clears the table and reports how many rows went.
        whereClause = (whereClause != null ? whereClause : "1");

        int rowsDeleted = mDb.delete("programs", whereClause, whereArgs);

        if (rowsDeleted > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriPrograms(), null);
        }

        return rowsDeleted;
    }

    /**
     * Keys on topics.topic_id from the last segment, e.g. .../topics/t7 deletes rows whose
     * topic_id is 't7'.
     */
    private int deleteTopic(Uri uri, String whereClause, String[] whereArgs) {
        String table_id = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "topics", "topic_id"), DatabaseUtils.sqlEscapeString(table_id));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        int rowsDeleted = mDb.delete("topics", whereClause, whereArgs);

        if (rowsDeleted > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriTopics(), null);
        }

        return rowsDeleted;
    }

    private int deleteTopics(String whereClause, String[] whereArgs) {
        whereClause = (whereClause != null ? whereClause : "1");

        int rowsDeleted = mDb.delete("topics", whereClause, whereArgs);

        if (rowsDeleted > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriTopics(), null);
        }

        return rowsDeleted;
    }

    private int deleteTopicsForProgram(Uri uri, String whereClause, String[] whereArgs) {
        // Unlike deleteTopic, this filters on topics.program_id and removes all topics of one
        // program; the notification still goes to the topics collection URI, not to the
        // topics_for_program URI.
        String programId = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "topics", "program_id"), DatabaseUtils.sqlEscapeString(programId));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        int rowsDeleted = mDb.delete("topics", whereClause, whereArgs);

        if (rowsDeleted > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriTopics(), null);
        }

        return rowsDeleted;
    }
    //endregion

    //region Get Type
    private String getTypeProgram() {
        // Builds vnd.android.cursor.item/<authority>/program; the dir variants below differ only
        // in the base type.
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + MEDIA_AUTHORITY_SLASH + "program";
    }

    private String getTypePrograms() {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + MEDIA_AUTHORITY_SLASH + "program";
    }

    private String getTypeTopic() {
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + MEDIA_AUTHORITY_SLASH + "topic";
    }

    private String getTypeTopics() {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + MEDIA_AUTHORITY_SLASH + "topic";
    }

    //endregion

    //region Insert
    private Uri insertProgram(ContentValues cv) {
        Uri rowUri = null;
        Context context = getContext();

        // insert returns -1 on failure, so a failed insert yields a null URI and sends no
        // notification.
        long rowId = mDb.insert("programs", "", cv);

        if (rowId >= 0L) {
            // The returned URI uses the program_id value from cv, not the new rowId; if cv lacks a
            // non-empty program_id, the builder throws after the row is already written.
            rowUri = buildContentUriProgram(cv.getAsString("program_id"));

            context.getContentResolver()
                    .notifyChange(buildContentUriPrograms(), null);
        }

        return rowUri;
    }

    private Uri insertTopic(ContentValues cv) {
        Uri rowUri = null;
        Context context = getContext();

        // Same flow as insertProgram: on success the URI comes from topic_id and observers of the
        // topics collection are told.
        long rowId = mDb.insert("topics", "", cv);

        if (rowId >= 0L) {
            rowUri = buildContentUriTopic(cv.getAsString("topic_id"));

            context.getContentResolver()
                    .notifyChange(buildContentUriTopics(), null);
        }

        return rowUri;
    }
    //endregion

    //region Query
    private Cursor queryProgram(Uri uri, String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        // Builds the same escaped filter as deleteProgram and passes sortOrder through even when
        // null, leaving row order to SQLite.
        String table_id = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "programs", "program_id"), DatabaseUtils.sqlEscapeString(table_id));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        return mDb.query("programs",
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
    }

    private Cursor queryPrograms(String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        // The default order is by the autoincrement _id, which follows insertion order; the
        // single-item and per-program queries get no default.
        sortOrder = (sortOrder != null ? sortOrder : "_id ASC");

        return mDb.query("programs",
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
    }

    private Cursor queryTopic(Uri uri, String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        String table_id = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "topics", "topic_id"), DatabaseUtils.sqlEscapeString(table_id));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        return mDb.query("topics",
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
    }

    private Cursor queryTopics(String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        sortOrder = (sortOrder != null ? sortOrder : "_id ASC");

        return mDb.query("topics",
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
    }

    private Cursor queryTopicsForProgram(Uri uri, String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        // Returns all topics whose program_id equals the segment; a program with no topics yields
        // an empty cursor.
        String programId = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "topics", "program_id"), DatabaseUtils.sqlEscapeString(programId));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        return mDb.query("topics",
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
    }
    //endregion

    //region Update
    private int updateProgram(Uri uri, ContentValues cv, String whereClause, String[] whereArgs) {
        // cv is applied to every row matching the combined filter; because program_id is not
        // unique, more than one row can change.
        String table_id = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "programs", "program_id"), DatabaseUtils.sqlEscapeString(table_id));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        int rowsAffected = mDb.update("programs", cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriPrograms(), null);
        }

        return rowsAffected;
    }

    private int updatePrograms(ContentValues cv, String whereClause, String[] whereArgs) {

        // A null whereClause here updates every row in programs.
        int rowsAffected = mDb.update("programs", cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriPrograms(), null);
        }

        return rowsAffected;
    }

    private int updateTopic(Uri uri, ContentValues cv, String whereClause, String[] whereArgs) {
        String table_id = uri.getLastPathSegment();

        String qualified_sql =
                String.format("%s=%s", String.format("%s.%s", "topics", "topic_id"), DatabaseUtils.sqlEscapeString(table_id));

        whereClause = (whereClause != null ? "(" + whereClause + ") AND " + qualified_sql : qualified_sql);

        int rowsAffected = mDb.update("topics", cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriTopics(), null);
        }

        return rowsAffected;
    }

    private int updateTopics(ContentValues cv, String whereClause, String[] whereArgs) {

        int rowsAffected = mDb.update("topics", cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            getContext().getContentResolver()
                    .notifyChange(buildContentUriTopics(), null);
        }

        return rowsAffected;
    }
    //endregion

    //region Content Provider Delegates
    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        // The first data call opens the database writable and stores it in mDb; later calls reuse
        // that handle.
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }

        int code = sUriMatcher.match(uri);
        int ret;

        switch (code) {
            case 1:
                ret = deletePrograms(whereClause, whereArgs);
                break;
            case 2:
                ret = deleteProgram(uri, whereClause, whereArgs);
                break;
            case 3:
                ret = deleteTopics(whereClause, whereArgs);
                break;
            case 4:
                ret = deleteTopic(uri, whereClause, whereArgs);
                break;
            case 5:
                ret = deleteTopicsForProgram(uri, whereClause, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return ret;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // getType needs no database, so it works before any data call has opened one.
        int code = sUriMatcher.match(uri);
        String ret;

        switch (code) {
            case 1:
                ret = getTypePrograms();
                break;
            case 2:
                ret = getTypeProgram();
                break;
            case 3:
                ret = getTypeTopics();
                break;
            case 4:
                ret = getTypeTopic();
                break;
            case 5:
                // Topics of one program form a list of topics, so code 5 reports the topics dir
                // type.
                ret = getTypeTopics();
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return ret;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }


        int code = sUriMatcher.match(uri);
        Uri ret;

        // Only the collection URIs accept inserts; codes 2, 4 and 5 fall to the default and throw
        // IllegalArgumentException.
        switch (code) {
            case 1:
                ret = insertProgram(contentValues);
                break;
            case 3:
                ret = insertTopic(contentValues);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return ret;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; version 5 is compared with the stored version when the
        // database is first opened, which runs onCreate for a new file or onUpgrade for an older
        // one.
        mDbHelper = new DatabaseHelper(getContext(), DB_NAME, null, 5);

        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }

        int code = sUriMatcher.match(uri);
        Cursor ret;

        switch (code) {
            case 1:
                ret = queryPrograms(projection, whereClause, whereArgs, sortOrder);
                break;
            case 2:
                ret = queryProgram(uri, projection, whereClause, whereArgs, sortOrder);
                break;
            case 3:
                ret = queryTopics(projection, whereClause, whereArgs, sortOrder);
                break;
            case 4:
                ret = queryTopic(uri, projection, whereClause, whereArgs, sortOrder);
                break;
            case 5:
                ret = queryTopicsForProgram(uri, projection, whereClause, whereArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String whereClause, String[] whereArgs) {
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }

        int code = sUriMatcher.match(uri);
        int ret;

        // Code 5 has no case here, so updating through a topics_for_program URI throws like an
        // unknown URI.
        switch (code) {
            case 1:
                ret = updatePrograms(contentValues, whereClause, whereArgs);
                break;
            case 2:
                ret = updateProgram(uri, contentValues, whereClause, whereArgs);
                break;
            case 3:
                ret = updateTopics(contentValues, whereClause, whereArgs);
                break;
            case 4:
                ret = updateTopic(uri, contentValues, whereClause, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
        }

        return ret;
    }
    //endregion

    //region Db Helper
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Schema for a new database at version 5; it already holds every column the upgrade steps
         * add. The topics table is indexed on program_id, the column the per-program URIs filter
         * on.
         */
        private static final String[] CREATE_TABLES = {
                "CREATE TABLE IF NOT EXISTS programs ( _id INTEGER PRIMARY KEY AUTOINCREMENT, program_id TEXT, title TEXT, subtitle TEXT, last_played_topic_id TEXT, logo_url TEXT, banner_url TEXT, attributes TEXT, topic_count INTEGER, complete_topic_count INTEGER );",
                "CREATE TABLE IF NOT EXISTS topics ( _id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, program_id TEXT, title TEXT, subtitle TEXT, description TEXT, content_attributes TEXT, content_type TEXT, effective_tier TEXT, download_id INTEGER, download_url TEXT, download_destination TEXT, download_status INTEGER, download_reason INTEGER, decryption_key TEXT, encryption_chunk_size INTEGER, sort_key TEXT, playback_sort_key TEXT, is_manual_download_key INTEGER );",
                "CREATE INDEX topic_table_program_id_index ON topics (program_id);",
                "CREATE INDEX topic_table_sort_key_index ON topics (sort_key); "
        };

        private static final String[] DROP_TABLES = {
                "DROP TABLE IF EXISTS programs",
                "DROP TABLE IF EXISTS topics"
        };

        public DatabaseHelper(Context context, String database_name, SQLiteDatabase.CursorFactory cursor_factory, int database_version) {
            super(context, database_name, cursor_factory, database_version);
        }

        // Returns true when the column is missing from the table
        private boolean columnExists(final SQLiteDatabase db, final String tableName, final String columnName) {
            // Only the cursor's column names are used; getColumnIndex gives -1 for an absent name,
            // and the cursor is closed before returning.
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            boolean missing = cursor.getColumnIndex(columnName) == -1;
            cursor.close();
            return missing;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : CREATE_TABLES) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Adds complete_topic_count only for versions below 3 and only when the helper reports
            // the column missing, so a table that already has it is not altered again.
            if (oldVersion < 3 && columnExists(db, "programs", "complete_topic_count")) {
                db.execSQL("ALTER TABLE programs ADD COLUMN complete_topic_count int DEFAULT 0;");
            }

            // Steps run in order, and each is gated on oldVersion alone, so upgrading from 3 to 5
            // runs this step and the next.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE topics ADD COLUMN playback_sort_key TEXT DEFAULT NULL;");
            }

            if (oldVersion < 5) {
                // Existing rows get 1 from this default, while CREATE_TABLES gives the column no
                // default, so new rows in a fresh table hold NULL unless a value is supplied.
                db.execSQL("ALTER TABLE topics ADD COLUMN is_manual_download_key INTEGER DEFAULT 1;");
            }
        }
    }
    //endregion
}
