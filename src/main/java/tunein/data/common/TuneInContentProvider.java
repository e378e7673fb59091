/*
 * Exposes the app's SQLite cache of feeds, guide items, paging info, profile data and recording
 * tags to other components through a ContentProvider. A static UriMatcher maps each path under a
 * package-derived authority to an integer code, and query, insert, update, delete and getType
 * switch on that code to choose a table and a helper that builds the SQL. Single-item paths add an
 * equality test on an id column, taken from the URI's path, to any selection the caller passes.
 * Writes notify observers of the URI right away unless the calling thread is inside applyBatch,
 * which runs every operation in one transaction and notifies each distinct URI once, after
 * success. The schema is rebuilt by dropping and recreating tables on a version upgrade and on the
 * clear_everything path.
 */
package tunein.data.common;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import tunein.library.common.TuneIn;
import tunein.model.common.ClearAllFMData;
import tunein.model.common.EchoStreamGuideItem;
import tunein.model.common.FeedGuideItem;
import tunein.model.common.PageItemInfo;
import tunein.model.common.ProfileGuideItem;
import tunein.model.feed.AbstractFeed;
import tunein.model.profile.properties.Profile;
import tunein.recordings.RecordingTag;

/**
 * Common location for storing app data
 */
public class TuneInContentProvider extends ContentProvider
{
    /**
     * Set in the static block to the package name plus ".data", so a package "com.example.app"
     * gives the authority "com.example.app.data"; every path below is registered under it.
     */
    public static final String AUTHORITY;
    public static final String CONTENT_AUTHORITY_SLASH;
    public static final String MEDIA_AUTHORITY_SLASH;
    /**
     * Database file name, the package name followed by ".tunein.db".
     */
    public static final String DB_NAME;
    /**
     * Passed to SQLiteOpenHelper, so a database stored with an older number runs onUpgrade on
     * open, and that upgrade drops and recreates the tables, losing all cached rows.
     */
    public static final int VERSION = 102;

    /**
     * Match codes returned by sUriMatcher.match; the values only need to be distinct from each
     * other and from UriMatcher.NO_MATCH, since the switch statements below branch on them.
     */
    public static final int FEED = 11;
    public static final int FEED_ID = 12;
    public static final int FEED_CLEANUP = 13;
    public static final int FEED_GUIDE_ITEMS = 20;
    public static final int FEED_GUIDE_ITEM_ID = 21;
    public static final int FEED_GUIDE_ITEMS_CHILDREN = 22;
    public static final int PAGING= 23;

    public static final int PROFILE_PROPERTIES = 35;
    public static final int PROFILE_GUIDE_ITEMS = 36;
    public static final int PROFILE_GUIDE_ITEM_ID = 37;
    public static final int CLEAR_ALL_FM_DATA = 38;

    public static final int ECHO_GUIDE_ITEMS = 42;
    public static final int ECHO_GUIDE_ITEM_ID = 43;
    public static final int ECHO_GUIDE_ITEMS_CHILDREN = 44;
    
    public static final int RECORDING_TAGS_ID = 51;
    public static final int RECORDING_TAGS_DISTINCT = 52;
    public static final int RECORDING_TAG_ID = 53;

    // Database helper
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Statements run by onCreate in array order; the Profile instance is built only to ask it
         * for its create statement.
         */
        private static final String[] CREATE_TABLES = new String[] {
            AbstractFeed.CREATE_TABLE,
            FeedGuideItem.CREATE_TABLE,
            ProfileGuideItem.CREATE_TABLE,
            PageItemInfo.getCreateTableString("Feed"),
            EchoStreamGuideItem.CREATE_TABLE,
            new Profile().getCreateTable(),
            RecordingTag.CREATE_TABLE
        };

        /**
         * Table names dropped by reCreateTables; each is dropped with IF EXISTS, so a name with no
         * table in the current file causes no error.
         */
        private static final String[] DROP_TABLES = new String[] {
            "Feed",
            "OnboardGuide",
            "FeedGuide",
            "ExploreGuide",
            "ProfileGuide",
            "PagingTable",
            "Pivots",
            "Pivot_Containers",
            "FriendSearchGuide",
            "LocationProperties",
            "ProfileProperties",
            "GenreProperties",
            "ProfilePresentation",
            "EchoStreamGuideItem",
        };

        /**
         * Opens the file named DB_NAME with the default cursor factory at schema version VERSION.
         */
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs each create statement on a fresh database, and again from reCreateTables after
            // the drops.
            for (String table: CREATE_TABLES)
            {
                db.execSQL(table);
            }

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Foreign key enforcement in SQLite is per connection and off by default, so it is
            // switched on each time a writable connection opens.
            if (!db.isReadOnly()) {
                // Enable Foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // The old and new versions are ignored: any upgrade drops and recreates the tables
            // rather than migrating data.
            reCreateTables(db);
        }

        /**
         * Also called from delete for the clear_everything path, on the provider's open
         * connection, to erase all cached data at once.
         */
        public void reCreateTables(SQLiteDatabase db)
        {
            for (String table: DROP_TABLES)
            {
                db.execSQL("DROP TABLE IF EXISTS " + table);

            }
              //Create new tables.
            this.onCreate(db);
        }
    }

    /**
     * Filled once in the static block and read by every public entry point.
     */
    private static UriMatcher sUriMatcher = null;
    /**
     * Opened in onCreate and shared by all query, update, insert and delete helpers.
     */
    private SQLiteDatabase mDb = null;
    private DatabaseHelper mDbHelper = null;
    /**
     * Per-thread flag so that a batch running on one thread suppresses per-operation notifications
     * only for that thread's calls; other threads keep notifying immediately.
     */
    private final ThreadLocal<Boolean> mBatchMode;

    /**
     * Runs when the class loads and needs TuneIn.get().getPackageName() to compute the authority
     * and database name before any URI can be matched.
     */
    static
    {
        AUTHORITY = TuneIn.get().getPackageName() + ".data";
        CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
        MEDIA_AUTHORITY_SLASH = AUTHORITY + "/";
        DB_NAME = TuneIn.get().getPackageName() + ".tunein.db";
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // URIs should be built according to Android documentation.
        // ID for the granule (which is more generic than table) is built first 
        // then child path then item 
        
        // Feed
        sUriMatcher.addURI(AUTHORITY,
                "feed",
                FEED);
        // The "*" matches exactly one path segment of any text, so "feed/abc" gives FEED_ID while
        // "feed/abc/x" matches nothing here.
        sUriMatcher.addURI(AUTHORITY,
        		"feed/*",
                FEED_ID);
        sUriMatcher.addURI(AUTHORITY,
                "feed_cleanup",
                FEED_CLEANUP);
        // Feed Guide
        sUriMatcher.addURI(AUTHORITY,
        		"feed_guide_items",
                FEED_GUIDE_ITEMS);
        sUriMatcher.addURI(AUTHORITY,
        		"feed_guide_items/*",
                FEED_GUIDE_ITEM_ID);
        // Children of a guide item: the parent id is segment 1 of three, which is what
        // parseStringIds returns for a three-segment path.
        sUriMatcher.addURI(AUTHORITY,
        		"feed_guide_items/*/feed_guide_items",
                FEED_GUIDE_ITEMS_CHILDREN);
        // Echo Guide Item
        sUriMatcher.addURI(AUTHORITY,
                "echo_list_guide_items",
                ECHO_GUIDE_ITEMS);
        sUriMatcher.addURI(AUTHORITY,
                "echo_list_guide_items/*",
                ECHO_GUIDE_ITEM_ID);
        sUriMatcher.addURI(AUTHORITY,
                "echo_list_guide_items/*/echo_list_guide_items",
                ECHO_GUIDE_ITEMS_CHILDREN);
        // Paging
        sUriMatcher.addURI(AUTHORITY,
        		"paging",
                PAGING);
        
        // ProfileProperties
        sUriMatcher.addURI(AUTHORITY,
        		"profile_properties",
                PROFILE_PROPERTIES);
        // ProfileGuide
        sUriMatcher.addURI(AUTHORITY,
        		"profile_guide_items",
                PROFILE_GUIDE_ITEMS);
        sUriMatcher.addURI(AUTHORITY,
        		"profile_guide_items/*",
                PROFILE_GUIDE_ITEM_ID);
        // Clear AllFM DAta
        sUriMatcher.addURI(AUTHORITY, 
        		"clear_everything", 
        		CLEAR_ALL_FM_DATA);
        
        // Recording Tags
        sUriMatcher.addURI(AUTHORITY,
                "recording_tags",
                RECORDING_TAGS_ID);
        sUriMatcher.addURI(AUTHORITY, "recording_tags_distinct",
                RECORDING_TAGS_DISTINCT);
        sUriMatcher.addURI(AUTHORITY,
        		"recording_tags/*",
                RECORDING_TAG_ID);
    }

    public TuneInContentProvider()
    {
        // The ThreadLocal starts empty on every thread; isBatch reads an unset value as false.
        mBatchMode = new ThreadLocal<Boolean>();
    }

    /**
     * Qualifies a column with its table, for example tableColumn("Feed", "entry_id") gives
     * "Feed.entry_id", so filters stay unambiguous.
     */
    public static String tableColumn(final String tbl, final String col)
    {
        return String.format("%s.%s", tbl, col);
    }

    private boolean isBatch()
    {
        // An unset (null) value counts as not batching, so only threads inside applyBatch see
        // true.
        return mBatchMode.get() != null && mBatchMode.get().booleanValue();
    }

    /**
     * Collects the segments at positions 1, 3 and 5, for paths shaped as name/id/name/id/name/id.
     * For "feed_guide_items/42/feed_guide_items" the three segments give ["42"]; four or five
     * segments give the ids at 1 and 3; zero, one or more than six segments give an empty list.
     */
    public static List<String> parseStringIds(Uri uri)
    {
        final List<String> paths = new ArrayList<String>();

        List<String> path_segments = uri.getPathSegments();
        if (path_segments != null)
        {
            // Ids sit at the odd segment positions
            switch(path_segments.size())
            {
                case 6:
                    paths.add(path_segments.get(1));
                    paths.add(path_segments.get(3));        
                    paths.add(path_segments.get(5));       
                break;
                case 5:
                case 4:
                    paths.add(path_segments.get(1));
                    paths.add(path_segments.get(3));        
                break;
                case 3:
                case 2:
                    paths.add(path_segments.get(1));
                break;
                default:
                break;
            }
        }
        return paths;
    }

    /**
     * Returns rows of tbl whose parent_guide_id equals the single id in the URI, so the path must
     * have two or three segments; any other count throws IllegalArgumentException.
     */
    private Cursor queryChildGuideItems(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            String tbl)
    {
        List<String> item_ids = TuneInContentProvider.parseStringIds(uri);
        if (item_ids.size() != 1)
        {
            throw new IllegalArgumentException("Invalid id");
        }
        final String item_id = item_ids.get(0);
        final String col = TuneInContentProvider.tableColumn(tbl, "parent_guide_id");
        // The id is inlined as a quoted literal with each single quote doubled, so an id of O'B
        // becomes 'O''B' and still compares as one string.
        final String expr
            = String.format("%s='%s'", col, item_id == null ? null : item_id.replace("'", "''"));
        // The caller's selection is parenthesised so an OR inside it cannot bypass the id test,
        // for example "a=1 OR b=2" becomes "(a=1 OR b=2) AND FeedGuide.parent_guide_id='42'".
        if (selection != null)
        {
            selection = "(" + selection + ") AND " + expr;
        }
        else
        {
            selection = expr;
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tbl);
        return
           builder.query(mDb,
                projection, 
                selection, 
                selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Takes no projection or sort order: it returns every column of both tables, pairing each
     * ProfileProperties row with the ProfileGuide rows whose guide_id equals its parent_id. A
     * properties row with no matching guide row is still returned, with null guide columns.
     */
    private Cursor queryProfileData(String selection, String[] selectionArgs)
    {
        String[] projection = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // LEFT OUTER JOIN for ProfileProperties + ProfileGuideItem
        builder.setTables("ProfileProperties LEFT OUTER JOIN ProfileGuide ON (ProfileProperties.parent_id=ProfileGuide.guide_id)");
        return
        	builder.query(mDb,
                projection, 
                selection, 
                selectionArgs, 
                null, null, null);
    }

    /**
     * Plain query of one table; the caller's selection, arguments and sort order pass through
     * unchanged, with no grouping.
     */
    private Cursor queryTable(String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            String tbl)
    {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tbl);
        return
           builder.query(mDb,
                projection, 
                selection, 
                selectionArgs, 
                null, null, sortOrder);
    }

    /**
     * Builds the SQL by concatenation, so column "tag" with sort "tag ASC" gives "SELECT DISTINCT
     * tag FROM RecordingTags ORDER BY tag ASC"; a null or empty sort order leaves out the ORDER BY
     * clause.
     */
    private Cursor queryTableDistinct(String column,
                                        String sortOrder,
                                        String tbl)
    {
            String query = "SELECT DISTINCT " + column + " FROM " + tbl;
            if (!TextUtils.isEmpty(sortOrder))
            {
            	query += " ORDER BY " + sortOrder;
            }
            
           return  mDb.rawQuery(query, null);
    }

    /**
     * Selects rows whose item_id_key column equals the URI's last path segment, so "feed/abc"
     * filters on Feed.entry_id='abc', combined with any caller selection by AND.
     */
    private Cursor queryTableItem(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            String tbl,
            String item_id_key)
    {
        String item_id = uri.getLastPathSegment();
        final String col = TuneInContentProvider.tableColumn(tbl, item_id_key);
        final String expr
            = String.format("%s='%s'", col, item_id == null ? null : item_id.replace("'", "''"));

        if (selection != null)
        {
            selection = "(" + selection + ") AND " + expr;
        }
        else
        {
            selection = expr;
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tbl);
        return
           builder.query(mDb,
                projection, 
                selection, 
                selectionArgs, 
                null, null, sortOrder);
    }

    /**
     * Returns the number of rows changed; a null selection applies the values to every row of the
     * table.
     */
    private int updateTable(ContentValues values,
            String selection,
            String[] selectionArgs,
            String tbl)
    {
        return mDb.update(tbl, values, selection, selectionArgs);
    }

    /**
     * Same id filter as queryTableItem, here wrapped in its own parentheses; returns the number of
     * rows changed.
     */
    private int updateTableItem(Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs,
            String tbl,
            String item_id_key)
    {
        final String item_id = uri.getLastPathSegment();
        final String col = TuneInContentProvider.tableColumn(tbl, item_id_key);
        final String expr
            = String.format("(%s='%s')", col, item_id == null ? null : item_id.replace("'", "''"));

        if (selection != null)
        {
            selection = "(" + selection + ") AND " + expr;
        }
        else
        {
            selection = expr;
        }

        return
           mDb.update(tbl, values, selection, selectionArgs);
    }

    /**
     * Returns the number of rows removed; a null selection removes every row of tbl.
     */
    private int deleteFromTable(String selection, String[] selectionArgs,
            String tbl)
    {
        int affectedRows = 0;
        affectedRows = mDb.delete(tbl, selection, selectionArgs);
        return affectedRows;
    }

    /**
     * Unlike the query and update paths, the id is passed as a bound argument and the column is
     * not table-qualified, so no quoting is needed.
     */
    private int deleteItemFromTable(Uri uri, String tbl,
            String item_id_key)
    {
        String item_id = uri.getLastPathSegment();
        String selection = item_id_key + "=?";
        String[] selectionArgs = new String[] { item_id };
        return deleteFromTable( selection, selectionArgs, tbl);

    }
    
    /**
     * Removes expired feeds: the FeedGuide rows whose parent is an expired feed go first, then the
     * feeds themselves. The order matters because the second delete removes the entry_id values
     * the first subquery uses to find the children. Only feeds with ttl_time above zero can
     * expire, so with a current time of 1000, a feed with ttl_time 900 is removed while ttl_time 0
     * or 1500 is kept. The returned count covers feed rows only.
     */
    private int cleanupFeedTable(final String tbl)
    {
        final String guideTbl = "FeedGuide";
        int affectedRows = 0;
        final String guideItemsWhere = 
                "parent_guide_id" + " IN (SELECT " + "entry_id" + " from " + tbl + ""
                + " where " + "ttl_time" + " > 0 and " + "ttl_time" + " < ?)";
        // One timestamp is shared by both deletes, so both use the same cutoff to decide which
        // feeds are expired.
        final String expiredGuideItems = String.valueOf(new DateTime().getMillis());
        mDb.delete(guideTbl, guideItemsWhere, new String[] {expiredGuideItems});
        
        final String entriesWhere = 
                "entry_id" + " IN (SELECT " + "entry_id" + " from " + tbl + ""
                + " where " + "ttl_time" + " > 0 and " + "ttl_time" + " < ?)";
        
        affectedRows = mDb.delete(tbl, entriesWhere, new String[] {expiredGuideItems});
        
        return affectedRows;
    }

    /**
     * Runs every operation in one transaction. Each operation's apply calls back into this
     * provider's insert, update or delete, which see isBatch() true and skip their own
     * notifications. The results array is passed along so later operations can use back-references
     * to earlier results. If any operation throws, endTransaction rolls everything back and no
     * notification is sent.
     */
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        mBatchMode.set(true);
        ContentProviderResult[] results = null;
        db.beginTransaction();
        try {
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            final Set<Uri> notifications = new HashSet<Uri>();
            
            for (int i = 0; i < numOperations; i++)
            {
                // The URI is recorded before applying; the HashSet collapses repeats, so ten
                // inserts to one URI produce one notification.
                notifications.add(operations.get(i).getUri());
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Notifications follow this call, so observers are told only about work that will be
            // committed when endTransaction runs.
            db.setTransactionSuccessful();
            
            for (Uri uri : notifications)
            {
                getContext().getContentResolver().notifyChange(uri, null);
            }
           
        } finally {
            // Cleared in finally so the thread goes back to immediate notifications even after an
            // exception.
            mBatchMode.remove();
            db.endTransaction();
        }
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        switch (sUriMatcher.match(uri)) {
            // Delete
            case FEED:
            	affectedRows = deleteFromTable(selection, selectionArgs, "Feed");
                break;
            case FEED_ID:
            	affectedRows = deleteItemFromTable(uri, "Feed", "entry_id");
                break;
            case FEED_CLEANUP:
                // Its row count is not kept, so callers of this path always get 0.
                cleanupFeedTable("Feed");
                break;
            case FEED_GUIDE_ITEMS:
            	affectedRows = deleteFromTable(selection, selectionArgs, "FeedGuide" );
                break;

            case PAGING:
                affectedRows = deleteFromTable(selection, selectionArgs, "PagingTable");
                break;
                
            case ECHO_GUIDE_ITEMS:
                affectedRows = deleteFromTable(selection, selectionArgs, "EchoStreamGuideItem" );
                break;
                
            case PROFILE_PROPERTIES:
                affectedRows = deleteFromTable(selection, selectionArgs, "ProfileProperties" );
                break;

            case PROFILE_GUIDE_ITEMS:
                affectedRows = deleteFromTable(selection, selectionArgs, "ProfileGuide" );
                break;
            
            case CLEAR_ALL_FM_DATA:
                // Drops and recreates the tables, erasing all cached data; nothing is counted.
                mDbHelper.reCreateTables(mDb);
                break;
            case RECORDING_TAGS_ID:
                affectedRows = deleteFromTable(selection, selectionArgs, "RecordingTags" );
                break;
                
            case RECORDING_TAG_ID:
                affectedRows = deleteItemFromTable(uri, "RecordingTags", 
                		"recording_id" );
                break;
                
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri
                        + "]");
        }

        // Inside a batch, applyBatch sends the notification after commit instead.
        if (!isBatch())
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;

    }

    @Override
    public String getType(Uri uri) {

        String type = null;
        switch (sUriMatcher.match(uri)) {
        case FEED:
            type = 
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + AbstractFeed.MEDIA_TYPE;
            break;
            
        case FEED_ID:
            type = 
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + AbstractFeed.MEDIA_TYPE;
            break;
        case FEED_CLEANUP:
            type = 
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + AbstractFeed.CLEANUP_MEDIA_TYPE;
            break;

        case PAGING:
            type = 
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + PageItemInfo.MEDIA_TYPE;
            break;

        case PROFILE_PROPERTIES:
            type = 
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + Profile.MEDIA_TYPE;
            break;
            
        case PROFILE_GUIDE_ITEMS:
            type = 
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + ProfileGuideItem.MEDIA_TYPE;
            break;
            
        case PROFILE_GUIDE_ITEM_ID:
            type = 
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + ProfileGuideItem.MEDIA_TYPE;
            break;
        
        case CLEAR_ALL_FM_DATA:
            type = 
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + ClearAllFMData.MEDIA_TYPE;
            break;

        // All three echo paths report the dir type, including the single-item path.
        case ECHO_GUIDE_ITEMS: // Fall through
        case ECHO_GUIDE_ITEM_ID: // Fall through
        case ECHO_GUIDE_ITEMS_CHILDREN:
            type = 
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + EchoStreamGuideItem.MEDIA_TYPE;

            break;

        case RECORDING_TAGS_ID:
            type = 
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + RecordingTag.MEDIA_TYPE;
            break;
            
            
        case RECORDING_TAG_ID:
            type = 
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + RecordingTag.MEDIA_TYPE;

            break;
            
        default:
            throw new IllegalArgumentException("Unsupported URI [" + uri
                    + "]");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Every matched case sets tbl and the default case throws, so the null check below always
        // passes.
        String tbl = null;
        switch (sUriMatcher.match(uri)) {
        case FEED:
            tbl = "Feed";
            break;
            
        case FEED_GUIDE_ITEMS:
            tbl = "FeedGuide";
            break;
        case PAGING:
            tbl = "PagingTable";
            break;            
        case PROFILE_PROPERTIES:
            tbl = "ProfileProperties";
            break;            
        case PROFILE_GUIDE_ITEMS:
            tbl = "ProfileGuide";
            break;            
        case PROFILE_GUIDE_ITEM_ID:
            tbl = "ProfileGuide";
            break;            
        case ECHO_GUIDE_ITEMS:
            tbl = "EchoStreamGuideItem";
            break;            
        case RECORDING_TAGS_ID:
            tbl = "RecordingTags";
            break;
        case ECHO_GUIDE_ITEM_ID:
            tbl = "EchoStreamGuideItem";
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI [" + uri
                    + "]");
        }
        Uri ret_uri = null;
        if (tbl != null) {
            long id = -1;
            // Conflicting rows are replaced.
            id = mDb
                    .insertWithOnConflict(tbl, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);

            // insertWithOnConflict returns -1 on failure, in which case null is returned and
            // nothing is notified.
            if (id >= 0) {
                // Appends the new row id to the request URI, so an insert on ".../feed" that gets
                // row id 7 returns ".../feed/7".
                ret_uri = ContentUris.withAppendedId(uri, id);
                if (!isBatch())
                {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        }
        return ret_uri;
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());
        // SQLiteOpenHelper hands back a writable connection here unless it can only open the file
        // read-only; the result reports whether any handle was obtained.
        mDb = mDbHelper.getReadableDatabase();
        if (mDb != null) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (sUriMatcher.match(uri)) {
        case FEED:
            cursor = queryTable(projection, selection, selectionArgs,
                    sortOrder, "Feed");
            break;
        case FEED_ID:
            cursor = queryTableItem(uri, projection, selection, selectionArgs,
                    sortOrder, "Feed", "entry_id");
            break;
        case FEED_GUIDE_ITEMS:
            cursor = queryTable(projection, selection, selectionArgs,
                    sortOrder, "FeedGuide");
            break;
            
        case FEED_GUIDE_ITEM_ID:
            cursor = queryTableItem(uri, projection, selection, selectionArgs,
                            sortOrder, "FeedGuide", 
                            "guide_id" );
            break;
            
        case FEED_GUIDE_ITEMS_CHILDREN:
            cursor =
                    queryChildGuideItems(uri, projection, selection, selectionArgs,
                        sortOrder, "FeedGuide");
            break;

        case PAGING:
            cursor = queryTable(projection, selection, selectionArgs,
                    sortOrder, "PagingTable");
            break;

        case PROFILE_PROPERTIES:
        	// The caller's projection and sort order are not used for this path.
        	cursor = queryProfileData(selection, selectionArgs);
        	break;
        	
        case PROFILE_GUIDE_ITEMS:
            cursor = queryTable(projection, selection, selectionArgs,
                    sortOrder, "ProfileGuide");
            break;
        case PROFILE_GUIDE_ITEM_ID:
            cursor = queryTableItem(uri, projection, selection, selectionArgs,
                    sortOrder, "ProfileGuide", "guide_id");
            break;
        case ECHO_GUIDE_ITEMS:
            cursor = queryTable(projection, selection, selectionArgs,
                    sortOrder, "EchoStreamGuideItem");
            break;
            
        case ECHO_GUIDE_ITEMS_CHILDREN:
            cursor =
                    queryChildGuideItems(uri, projection, selection, selectionArgs,
                        sortOrder, "EchoStreamGuideItem");
            break;
        case ECHO_GUIDE_ITEM_ID:
            cursor = queryTableItem(uri, projection, selection, selectionArgs,
                            sortOrder, "EchoStreamGuideItem", 
                            "guide_id");
            break;
        case RECORDING_TAGS_ID:
            cursor = queryTable(projection, selection, selectionArgs,
                 	    sortOrder, "RecordingTags");
    		break;

        case RECORDING_TAGS_DISTINCT:
            // Only the first projection entry is used, as the column name, so the projection must
            // hold at least one element; selection and arguments are not used.
            cursor = queryTableDistinct(projection[0], sortOrder, "RecordingTags");
    		break;
    		
        case RECORDING_TAG_ID:
            cursor = queryTableItem(uri, projection, selection, selectionArgs, sortOrder, 
            		"RecordingTags", "recording_id");
    		break;
    		
        default:
            break;
        }

        if (cursor != null) {
            // Ties the cursor to the request URI, so a later notifyChange from a write to that URI
            // tells its observers to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int affectedRows = 0;
        switch (sUriMatcher.match(uri)) {
        case FEED:
            affectedRows = updateTable(values, selection, selectionArgs,
                    "Feed");
            break;
        case FEED_ID:
            affectedRows = updateTableItem(uri, values, selection,
                    selectionArgs, "Feed", "entry_id");
            break;
        case FEED_GUIDE_ITEMS:
            affectedRows = updateTable(values, selection, selectionArgs,
                    "FeedGuide");
            break;
        case FEED_GUIDE_ITEM_ID:
            affectedRows = updateTableItem(uri, values, selection,
                            selectionArgs, "FeedGuide", "guide_id");
            break;
            
        case PAGING:
            affectedRows = updateTable(values, selection, selectionArgs,
                "PagingTable");
            break;
            
        case PROFILE_PROPERTIES:
            affectedRows = updateTable(values, selection, selectionArgs,
            		"ProfileProperties" );
            break;

        case PROFILE_GUIDE_ITEMS:
            affectedRows = updateTable(values, selection, selectionArgs,
            		"ProfileGuide" );
            break;
            
        case PROFILE_GUIDE_ITEM_ID:
            affectedRows = updateTableItem(uri, values, selection,
                            selectionArgs, "ProfileGuide", "guide_id");
            break;

        case ECHO_GUIDE_ITEMS:
            affectedRows = updateTable(values, selection, selectionArgs,
            		"EchoStreamGuideItem" );
            break;
        case ECHO_GUIDE_ITEM_ID:
            affectedRows = updateTableItem(uri, values, selection,
                            selectionArgs, "EchoStreamGuideItem", "guide_id");
            break;
            
        case RECORDING_TAGS_ID:
            affectedRows = updateTable(values, selection, selectionArgs,
                        "RecordingTags" );
            break;
                
        case RECORDING_TAG_ID:
            affectedRows = updateTableItem(uri, values, selection, selectionArgs,             	    
                		"RecordingTags", "recording_id" );
            break;
        
            default:
                throw new IllegalArgumentException("Unsupported URI [" + uri
                        + "]");
        }

        // Skipped inside applyBatch, which notifies each URI once after commit.
        if (!isBatch())
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;
    }
}
