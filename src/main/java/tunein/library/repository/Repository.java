/*
 * Keeps a capped history of tuned stations in a SQLite table and serves it to the content
 * provider. A single instance is shared by the whole process; it owns one DatabaseHelper, and
 * every read, write and delete takes its lock. Saving refreshes or adds a row, trims the oldest
 * rows down to MAX_HISTORY, then notifies the recents URI so that provider cursors reload.
 */
package tunein.library.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

import utility.Utils;

public class Repository {
	static final String DATABASE_NAME = "RadioTimeDb";
	static final int DATABASE_VERSION = 3;
    private static final String LOG_TAG = LogHelper.getTag(Repository.class);

    static final String TABLE_HISTORY = "TuneHistory";
	static final int MAX_HISTORY = 15;

	/**
	 * _id is declared first, so a query with a null projection returns it at index 0; the trimming
	 * loop in saveToHistory relies on this.
	 */
	static final String SQL_CREATE = "create table TuneHistory( _id integer primary key autoincrement, tuneDate,guideId,title,subtitle,logoUrl);";	
    private static final String UPDATE_RENAME_DB = "ALTER TABLE TuneHistory RENAME TO TuneHistory_tmp;";
    /**
     * Copies the old id column into the new _id column, so existing history keeps its row
     * identifiers.
     */
    private static final String UPDATE_INSERT = "INSERT INTO TuneHistory(_id, guideId, tuneDate, title, subtitle, logoUrl) SELECT id, guideId, tuneDate, title, subtitle, logoUrl FROM TuneHistory_tmp;";
    private static final String UPDATE_DROP = "DROP TABLE TuneHistory_tmp;";

    private DatabaseHelper  _helper;

	private Repository(Context ctx) {
        _helper = new DatabaseHelper(ctx);
    }
	
	static private Repository instance = null;
	
	public boolean isAvailable() { return true; }

	/**
	 * Tries a writable database first and falls back to a read-only one. Returns null if both
	 * opens throw, so every caller must check for null.
	 */
	private SQLiteDatabase  getDb(){
		SQLiteDatabase db;

		try {
			db = _helper.getWritableDatabase();
		} catch (SQLiteException e) {
			try {
				db = _helper.getReadableDatabase();
			} catch(SQLiteException g) {
				db = null;
			}
		}
        return db;
    }

	/**
	 * Locks on the class so concurrent first calls build only one instance. It keeps the
	 * application context so the long-lived singleton does not hold an activity.
	 */
	public static Repository getInstance(Context ctx){
		synchronized (Repository.class) {
	        if (Repository.instance == null) {
	            Repository.instance = new Repository(ctx.getApplicationContext());
	        }
	        return Repository.instance;
		}
    }
	
	Cursor findAllHistory(){
        synchronized (this) {
            SQLiteDatabase db = getDb();

            if (db != null) {
                // The integer 3 orders by the third result column, newest first. A non-null cursor
                // is returned wrapped together with its database.
                Cursor dbCursor = db.query(TABLE_HISTORY, IStationColumns.ALL_COLUMNS, null, null, null, null, "3 DESC");
                if (dbCursor != null) {
                    return new RepositoryCrossProcessCursor(dbCursor, db);
                }
            }
        }
		return null;
    }

	/**
	 * Returns false only when no database could be opened; otherwise it updates or inserts, trims,
	 * notifies and returns true.
	 */
	public boolean saveToHistory(RepositoryItem item) {
        synchronized (this) {
            SQLiteDatabase db = getDb();
			if (db == null) return false;
			// Mark this guide as tuned now. (update)
			ContentValues values = new ContentValues();
			values.put("tuneDate", Utils.formatDate(item.getLastTuned()));
			// The update changes only tuneDate, so an already listed guide keeps its other fields
			// and is simply moved to now.
			int rowsUpdated = db.update(TABLE_HISTORY, values, "guideId=?", new String[] { String.valueOf(item.getGuideId()) });

			//if guideId doesn't exist we insert it into the db
			if (rowsUpdated == 0) {
				db.insert(TABLE_HISTORY, null, asValues(item));
			}

			//After updating the item we must delete upon max.
            Cursor count = db.query(TABLE_HISTORY, null, null, null, null, null, "tuneDate ASC");

			if (count != null) {
				try {
					if (count.getCount() > MAX_HISTORY) {
						// With 17 rows and MAX_HISTORY of 15, this gives 2, so the two rows that
						// sort first by tuneDate are deleted.
						int numberOfItemsToRemove = count.getCount() - MAX_HISTORY;

						for (int i = 0; i < numberOfItemsToRemove; i++) {
							if (!count.moveToNext()) {
								break;
							}

							long id = count.getLong(0); //first element is the _id element
							db.delete(TABLE_HISTORY, "_id=" + id, null);
						}
					}
				} finally {
					if (!count.isClosed()) {
						count.close();
					}
				}
            }

            // Notifies through the URI that the provider also sets as each recents cursor's
            // notification URI, so open cursors learn of the change.
            Context context = TuneIn.get();
            ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange((RepositoryProvider.createUriRecents(context)), null);

            return true;
        }
    }

	private static ContentValues asValues(RepositoryItem item) {
		ContentValues values = new ContentValues();

        values.put("guideId",item.getGuideId());
		values.put("logoUrl",item.getLogoUrl());
		values.put("title",item.getTitle());
		values.put("subtitle",item.getSubtitle());
		values.put("tuneDate", Utils.formatDate(item.getLastTuned()));
		return values;
	}

	/**
	 * Opens RadioTimeDb. Version 3 keeps the history rows of older versions and renames their id
	 * column to _id.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(UPDATE_RENAME_DB);
			db.execSQL(SQL_CREATE);
			db.execSQL(UPDATE_INSERT);
			db.execSQL(UPDATE_DROP);
		}
	}

	/**
	 * The selection and its arguments go straight to SQLite's delete. Returns the number of rows
	 * removed, or 0 when no open database is available.
	 */
	int removeHistory(String ID, String[] IDS) {
		synchronized (this) {
            SQLiteDatabase db = getDb();
			if (db != null && db.isOpen()) {
                return db.delete(TABLE_HISTORY, ID, IDS);
            }
            return 0;
        }
    }
}
