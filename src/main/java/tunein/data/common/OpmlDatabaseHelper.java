/*
 * Caches OPML guide listings in one SQLite table, keyed by parent, and serves them back as
 * MediaBrowser items for API 21 and later. addItems replaces a parent's rows: it deletes them,
 * then inserts each OpmlItem in list order in one transaction, giving all of them the same
 * timestamp. getResults reads a parent's rows in _id order and keeps only those no older than the
 * cut-off from getLastUpdate. Rows of one parent are inserted one after another, so adjacent _id
 * values serve as next and previous links within a category. Lookups by guide id or _id take the
 * first match by _id and return null or -1 when nothing matches.
 */
package tunein.data.common;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tunein.library.opml.GroupAdapter;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemAudio;
import tunein.library.opml.OpmlItemError;
import tunein.library.opml.OpmlItemHeader;
import tunein.player.TuneInGuideCategory;

@TargetApi(21)
public class OpmlDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Columns read back by query(); parent, opml_url and is_following are stored but not part of
     * this projection.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "guide_id",
            "title",
            "subtitle",
            "image_uri",
            "is_playable",
            "actions",
            "last_update"
    };
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE opml " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "parent STRING, " +
                    "title STRING, " +
                    "subtitle STRING, " +
                    "opml_url STRING, " +
                    "image_uri STRING, " +
                    "guide_id STRING, " +
                    "is_following INTEGER, " +
                    "is_playable INTEGER, " +
                    "actions INTEGER, " +
                    "last_update LONG" +
                    ");"
    };
    private static final String[] DROP_TABLES = {
            "opml"
    };

    public OpmlDatabaseHelper(Context context) {
        // Raising the version number makes onUpgrade run, which drops every cached row.
        super(context, "ramone.db", null, 7);
    }

    /**
     * order is the item's index in the full list, with headers, errors and nulls counted, and is
     * used only to build a fallback guide id.
     */
    private void addItem(int order, long timeMillis, OpmlItem opmlItem, String parent, SQLiteDatabase db) {
        if (opmlItem == null || db == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", opmlItem.getName());
        // Recents items get no opml_url and the fixed guide id "recents", which getLastUpdate
        // treats as a special case.
        boolean isRecents = opmlItem.getOpmlType() == TuneInGuideCategory.Recents;
        if (opmlItem.getAudio() == null && !isRecents) {
            contentValues.put("opml_url", opmlItem.getUrl());
        }
        String itemGuideId = opmlItem.getGuideId();
        if (isRecents) {
            itemGuideId = "recents";
        }
        String guideId = itemGuideId;
        // Fallback id from parent and position, e.g. parent "music" at index 3 gives "music_3".
        // With a parent starting with "p", such a non-playable row matches the check below and is
        // not stored.
        if (TextUtils.isEmpty(itemGuideId)) {
            guideId = parent + "_" + order;
        }
        contentValues.put("image_uri", opmlItem.getImageUrl());
        contentValues.put("parent", parent);
        contentValues.put("guide_id", guideId);
        contentValues.put("is_following", 0);
        contentValues.put("is_playable", 0);
        contentValues.put("last_update", Long.valueOf(timeMillis));
        if (opmlItem instanceof OpmlItemAudio) {
            contentValues.put("is_following", ((OpmlItemAudio) opmlItem).isStationInPreset() ? 1 : 0);
            contentValues.put("is_playable", 1);
        }
        contentValues.put("actions", 0L);
        // Non-playable items with a guide id starting with "p" are not stored
        if (contentValues.getAsInteger("is_playable").intValue() == 0 && contentValues.getAsString("guide_id").startsWith("p")) {
            return;
        }
        // _id is the only unique column and is never set here, so each call inserts a new row.
        db.insertWithOnConflict("opml", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void createTables(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    private void dropTables(SQLiteDatabase db) {
        for (String table : DROP_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /**
     * Gives the cut-off for getResults: the last_update of the first row whose guide_id equals the
     * given id, or 0 when there is none, which keeps every row. For "recents" the cut-off is now
     * minus 30000 ms, so only children written in the last 30 seconds are shown.
     */
    private long getLastUpdate(String guideId) {
        if ("recents".equals(guideId)) {
            return System.currentTimeMillis() - 30000L;
        }
        Cursor cursor = getReadableDatabase().query("opml", new String[] {"last_update"}, "guide_id=?", new String[] {guideId}, null, null, "_id");
        long lastUpdateMillis = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastUpdateMillis = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return lastUpdateMillis;
    }

    private String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Adjacency is by _id within the same parent, so a step never leaves the category.
     */
    private boolean hasNextId(long currentId) {
        return hasSameParent(currentId, 1 + currentId);
    }

    private boolean hasPreviousId(long currentId) {
        return hasSameParent(currentId, currentId - 1);
    }

    /**
     * The self-join counts pairs where both ids exist and share a parent. If either id is missing,
     * the count is 0, so a gap in _id values ends navigation.
     */
    private boolean hasSameParent(long id, long otherId) {
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM opml a, opml b WHERE a._id=? AND b._id=? AND a.parent=b.parent",
                new String[] {Long.toString(id), Long.toString(otherId)}) > 0;
    }

    private Cursor query(String parent) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("opml", PROJECTION, "parent=?", new String[] {parent}, null, null, "_id");
    }

    /**
     * Returns false if the list holds any OpmlItemError, otherwise true; headers, nulls and
     * entries that are not OpmlItems are skipped. clearItems commits its delete in a separate
     * transaction before this one begins, so the old rows are gone even if the inserts are rolled
     * back.
     */
    public boolean addItems(List<GroupAdapter.Item> items, String parent) {
        clearItems(parent);
        long lastUpdate = System.currentTimeMillis();
        boolean result = true;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            int i = 0;
            while (true) {
                boolean result2 = result;
                if (i < items.size()) {
                    GroupAdapter.Item item = items.get(i);
                    if (item != null) {
                        if (item instanceof OpmlItemHeader) {
                            result2 = result;
                        } else if (item instanceof OpmlItemError) {
                            result2 = false;
                        } else {
                            result2 = result;
                            if (item instanceof OpmlItem) {
                                addItem(i, lastUpdate, (OpmlItem) item, parent, db);
                                result2 = result;
                            }
                        }
                    }
                    i++;
                    result = result2;
                } else {
                    // Success is marked only after the loop, so endTransaction commits all inserts
                    // together; an exception before this point rolls every insert back.
                    db.setTransactionSuccessful();
                    return result2;
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    public void clearItems(String parent) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes only direct children; rows stored under those children's guide ids stay in
            // the table.
            db.delete("opml", "parent=?", new String[] {parent});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getGuideId(long id) {
        Cursor cursor = getReadableDatabase().query("opml", new String[] {"guide_id"}, "_id=?", new String[] {Long.toString(id)}, null, null, "_id");
        String guideId = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    guideId = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return guideId;
    }

    public long getId(String guide_id) {
        Cursor cursor = getReadableDatabase().query("opml", new String[] {"_id"}, "guide_id=?", new String[] {guide_id}, null, null, "_id");
        // -1 signals no row; AUTOINCREMENT ids are positive.
        long id = -1;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    public long getNextInCategory(long id) {
        // 0 means there is no neighbour, since SQLite AUTOINCREMENT ids start at 1. Example: with
        // rows 5, 6 and 7 under one parent, getNextInCategory(6) is 7 and getNextInCategory(7) is
        // 0.
        if (hasNextId(id)) {
            return id + 1;
        }
        return 0L;
    }

    public String getOpmlUrl(String guideId) {
        Cursor cursor = getReadableDatabase().query("opml", new String[] {"opml_url"}, "guide_id=?", new String[] {guideId}, null, null, "_id");
        String opmlUrl = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    opmlUrl = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return opmlUrl;
    }

    public long getPreviousInCategory(long id) {
        if (hasPreviousId(id)) {
            return id - 1;
        }
        return 0L;
    }

    public List<MediaBrowser.MediaItem> getResults(String parent) {
        // The cut-off comes from the parent's own row, which was stored when the parent's parent
        // was last filled.
        long millis = getLastUpdate(parent);
        Cursor cursor = query(parent);
        try {
            ArrayList mediaItems = new ArrayList();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Example: if the parent's row was rewritten at time 2000 while its children
                    // date from 1000, the children are hidden until addItems stores them again.
                    if (cursor.getLong(cursor.getColumnIndex("last_update")) >= millis) {
                        MediaDescription description = new MediaMetadata.Builder().putString("android.media.metadata.DISPLAY_TITLE", getString(cursor, "title")).putString("android.media.metadata.ALBUM_ART_URI", getString(cursor, "image_uri")).putString("android.media.metadata.DISPLAY_SUBTITLE", getString(cursor, "subtitle")).putString("android.media.metadata.MEDIA_ID", getString(cursor, "guide_id")).build().getDescription();
                        // is_playable 1 maps to FLAG_PLAYABLE; every other value marks the item as
                        // browsable.
                        mediaItems.add(new MediaBrowser.MediaItem(description, (cursor.getInt(cursor.getColumnIndexOrThrow("is_playable")) == 1) ? MediaBrowser.MediaItem.FLAG_PLAYABLE : MediaBrowser.MediaItem.FLAG_BROWSABLE));
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return mediaItems;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table is dropped and recreated empty on any version change, so all
        // cached listings are lost.
        dropTables(db);
        createTables(db);
    }
}
