/*
 * Stores the auto-download queue in an on-device SQLite table and exposes it through a content
 * provider with two URI shapes: the whole queue, and one entry keyed by topic id. Each public
 * operation opens the writable database on first use, then routes by the URI matcher to a helper
 * that runs the SQL. Entry-level operations add an escaped topic_id condition to any selection the
 * caller passes. Every change that touches at least one row notifies observers of the
 * queue-collection URI, not of the single-entry URI.
 */
package tunein.offline.autodownload;

import android.content.ContentProvider;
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

public class AutoDownloadContentProvider extends ContentProvider {
    private static final String AUTHORITY;
    private static final String CONTENT_AUTHORITY_SLASH;
    private static final String DB_NAME;
    private static UriMatcher sUriMatcher;
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;

    static {
        // Authority and database name are built from the app package name when the class loads, so
        // TuneIn.get() must already return the application by then.
        AUTHORITY = TuneIn.get().getPackageName() + ".autodownloadqueue.data";
        CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
        DB_NAME = TuneIn.get().getPackageName() + ".autodownloadqueue.db";
        AutoDownloadContentProvider.sUriMatcher = null;
        // -1 is the code returned for URIs that match neither pattern; code 1 is the whole queue
        // and code 2 is one entry, where the wildcard accepts any single path segment as the topic
        // id.
        AutoDownloadContentProvider.sUriMatcher = new UriMatcher(-1);
        AutoDownloadContentProvider.sUriMatcher.addURI(AUTHORITY, "queue_entries", 1);
        AutoDownloadContentProvider.sUriMatcher.addURI(AUTHORITY, "queue_entries" + "/*", 2);
    }

    public AutoDownloadContentProvider() {
        this.mDb = null;
        this.mDbHelper = null;
    }

    public static Uri buildContentUriQueueEntries() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + "queue_entries");
    }

    /**
     * Null or empty ids raise IllegalArgumentException; insert builds its return value through
     * this method from the inserted row's topic_id.
     */
    public static Uri buildContentUriQueueEntry(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            throw new IllegalArgumentException("topicId");
        }
        return Uri.parse(CONTENT_AUTHORITY_SLASH + "queue_entries" + "/" + topicId);
    }

    private int deleteQueueEntries(String selection, String[] selectionArgs) {
        // Passing "1" instead of null still removes every row, but makes SQLiteDatabase.delete
        // report how many rows were removed, and that count decides whether observers are
        // notified.
        if (selection == null) {
            selection = "1";
        }
        int deleted = this.mDb.delete("auto_download_queue", selection, selectionArgs);
        if (deleted > 0) {
            Context context = this.getContext();
            Uri notifyUri = buildContentUriQueueEntries();
            context.getContentResolver().notifyChange(notifyUri, null);
        }
        return deleted;
    }

    private int deleteQueueEntry(Uri uri, String selection, String[] selectionArgs) {
        String topicId = uri.getLastPathSegment();
        // For the URI .../queue_entries/abc this builds auto_download_queue.topic_id='abc';
        // sqlEscapeString quotes the id and doubles any embedded quotes, so the id stays one
        // literal.
        String topicSelection = String.format("%s=%s", String.format("%s.%s", "auto_download_queue", "topic_id"), DatabaseUtils.sqlEscapeString(String.valueOf(topicId)));
        if (selection == null) {
            selection = topicSelection;
        }
        else {
            // The caller's clause is parenthesised so an OR inside it cannot bypass the topic
            // filter: "a=1 OR b=2" becomes "(a=1 OR b=2) AND auto_download_queue.topic_id='abc'".
            selection = "(" + selection + ") AND " + topicSelection;
        }
        int deleted = this.mDb.delete("auto_download_queue", selection, selectionArgs);
        if (deleted > 0) {
            Context context = this.getContext();
            Uri notifyUri = buildContentUriQueueEntries();
            // Observers are notified on the collection URI even for a single-entry delete, so one
            // registration on the queue sees every change.
            context.getContentResolver().notifyChange(notifyUri, null);
        }
        return deleted;
    }

    private Cursor queryQueueEntries(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.mDb.query("auto_download_queue", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor queryQueueEntry(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String topicId = uri.getLastPathSegment();
        String topicSelection = String.format("%s=%s", String.format("%s.%s", "auto_download_queue", "topic_id"), DatabaseUtils.sqlEscapeString(String.valueOf(topicId)));
        if (selection == null) {
            selection = topicSelection;
        }
        else {
            selection = "(" + selection + ") AND " + topicSelection;
        }
        return this.mDb.query("auto_download_queue", projection, selection, selectionArgs, null, null, sortOrder);
    }

    public int delete(Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The database is opened lazily on the first operation rather than in onCreate, and the
        // same handle is reused afterwards.
        if (this.mDb == null) {
            this.mDb = this.mDbHelper.getWritableDatabase();
        }
        switch (AutoDownloadContentProvider.sUriMatcher.match(uri)) {
            case 1: {
                return deleteQueueEntries(selection, selectionArgs);
            }
            case 2: {
                return deleteQueueEntry(uri, selection, selectionArgs);
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
            }
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Every request for a MIME type fails with this exception.
        throw new UnsupportedOperationException("getType is not implemented");
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, @Nullable ContentValues values) {
        if (this.mDb == null) {
            this.mDb = this.mDbHelper.getWritableDatabase();
        }
        Uri insertedRowUri = null;
        Context context = this.getContext();
        // SQLiteDatabase.insert returns -1 on failure, so only a successful insert produces a URI
        // and a notification; otherwise null is returned.
        if (this.mDb.insert("auto_download_queue", "", values) >= 0L) {
            // The returned URI is keyed by topic_id rather than by row id, so values must carry a
            // non-empty topic_id or buildContentUriQueueEntry throws.
            insertedRowUri = buildContentUriQueueEntry(values.getAsString("topic_id"));
            Uri notifyUri = buildContentUriQueueEntries();
            context.getContentResolver().notifyChange(notifyUri, null);
        }
        return insertedRowUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; version 2 is what makes SQLiteOpenHelper call onUpgrade on
        // databases created at version 1.
        this.mDbHelper = new DatabaseHelper(this.getContext(), DB_NAME, null, 2);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (this.mDb == null) {
            this.mDb = this.mDbHelper.getWritableDatabase();
        }
        switch (AutoDownloadContentProvider.sUriMatcher.match(uri)) {
            case 1: {
                return queryQueueEntries(projection, selection, selectionArgs, sortOrder);
            }
            case 2: {
                return queryQueueEntry(uri, projection, selection, selectionArgs, sortOrder);
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI [" + uri + "]");
            }
        }
    }

    @Override
    public int update(Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (this.mDb == null) {
            this.mDb = this.mDbHelper.getWritableDatabase();
        }
        // The URI is not run through the matcher: its last path segment is always taken as the
        // topic id, so only rows with that topic_id can change.
        String topicId = uri.getLastPathSegment();
        String topicSelection = String.format("%s=%s", String.format("%s.%s", "auto_download_queue", "topic_id"), DatabaseUtils.sqlEscapeString(String.valueOf(topicId)));
        if (selection == null) {
            selection = topicSelection;
        }
        else {
            selection = "(" + selection + ") AND " + topicSelection;
        }
        int count = this.mDb.update("auto_download_queue", values, selection, selectionArgs);
        if (count > 0) {
            Context context = this.getContext();
            Uri notifyUri = buildContentUriQueueEntries();
            context.getContentResolver().notifyChange(notifyUri, null);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, databaseName, factory, databaseVersion);
        }

        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets all six columns, including the two retry columns that onUpgrade
            // adds to older tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS auto_download_queue ( _id INTEGER PRIMARY KEY AUTOINCREMENT, retry_time INTEGER, retry_count INTEGER, expiration_time INTEGER, program_id TEXT, topic_id TEXT);");
            db.execSQL("CREATE INDEX auto_download_queue_table_program_id_index ON auto_download_queue (program_id); ");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases below version 2 lack the retry columns; adding them with DEFAULT 0 gives
            // existing rows the same starting values that new entries get.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE auto_download_queue ADD COLUMN retry_count INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE auto_download_queue ADD COLUMN retry_time INTEGER DEFAULT 0;");
            }
        }
    }
}
