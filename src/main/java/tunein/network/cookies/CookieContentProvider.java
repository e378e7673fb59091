/*
 * Serves the cookie table through a ContentProvider backed by one SQLite database, opened in
 * onCreate. Query, insert, update and delete all go straight to the cookie table with the caller's
 * selection, whatever the uri. The authority and database file name come from the app's package
 * name in a static block, so TuneIn.get() must be available when the class loads.
 */
package tunein.network.cookies;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import tunein.library.common.TuneIn;

public class CookieContentProvider extends ContentProvider {
    public static final String CONTENT_AUTHORITY_SLASH;
    public static final String MEDIA_AUTHORITY_SLASH;
    /**
     * If set to true before onCreate runs, the helper gets a null name, and SQLite opens an
     * in-memory database that is lost when the process ends.
     */
    public static boolean FORCE_IN_MEMORY_DB = false;
    private static final String AUTHORITY;
    private static final String DB_NAME;
    /**
     * Raising this runs onUpgrade, which drops and recreates the table and so deletes all stored
     * cookies.
     */
    private static final int DB_VERSION = 3;
    private static final int MATCH_COOKIES = 2;
    private static UriMatcher sUriMatcher = null;
    private SQLiteDatabase mDb = null;

    static {
        AUTHORITY = TuneIn.get().getPackageName() + ".cookies.data";
        CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
        MEDIA_AUTHORITY_SLASH = AUTHORITY + "/";
        DB_NAME = TuneIn.get().getPackageName() + ".cookies.db";

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "cookies", MATCH_COOKIES);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row. The return value is the number of rows removed.
        return mDb.delete(Cookie.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same item type for any uri.
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + Cookie.MEDIA_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row with an existing name and domain replaces the old one through the table's conflict
        // clause. The new row id is not passed back; callers always get null.
        mDb.insert(Cookie.TABLE_NAME, "", values);
        return null;
    }

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        // Opened writable once here and kept for the provider's lifetime.
        mDb = (new DatabaseHelper(ctx, FORCE_IN_MEMORY_DB ? null : DB_NAME, null, DB_VERSION)).getWritableDatabase();

        if(mDb != null) {
            return true;
        }

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(Cookie.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(Cookie.TABLE_NAME, values, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String[] CREATE_TABLES = {Cookie.CREATE_TABLE};
        private static final String[] DROP_TABLES = {Cookie.DROP_TABLE};

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for(String createTableStmt : CREATE_TABLES) {
                db.execSQL(createTableStmt);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading keeps no data: every table is dropped and then created again from
            // CREATE_TABLES.
            for(String dropTableStmt : DROP_TABLES) {
                db.execSQL(dropTableStmt);
            }
            onCreate(db);
        }
    }
}
