/*
 * Paging data for a list. From JSON it gets next and previous links plus destination fields for
 * building a request URI. The paging table stores, per list key, the next and previous links and a
 * total count. loadPagingForTable looks up a row by a key built from list and item names and fills
 * an instance through fromCursor, while getContentValues produces the row to write. The
 * destination fields feed only constructUrlFromDestinationInfo, and mRange lives only in memory.
 */
package tunein.model.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;
import tunein.model.viewmodels.ViewModelUrlGenerator;

public class PageItemInfo implements IContentProviderModel
{
    /**
     * Both are set once in the static block from the provider's authority strings.
     */
    private static final Uri CONTENT_URI;
    public static final String MEDIA_TYPE;

    @Expose
    @SerializedName("Next")
    public String mNext;

    @Expose
    @SerializedName("Previous")
    public String mPrevious;

    @Expose
    @SerializedName("GuideId")
    public String mGuideId;

    @Expose
    @SerializedName("ItemToken")
    public String mItemToken;

    @Expose
    @SerializedName("DestinationRequestType")
    public String mDestinationRequestType;

    @Expose
    @SerializedName("DestinationInfoAttributes")
    public HashMap<String, String> mDestinationInfoAttributes;
    
    /**
     * Neither serialized nor stored; it holds the pair passed to setRange.
     */
    private Pair<Integer, Integer> mRange;

    public int mCount;
    /**
     * Row key: the list name, optionally joined with an item by a slash, as getListName builds it;
     * set only by fromCursor.
     */
    private String mList;

    private static class ColumnNames
    {
        public static final String LIST = "list";
        public static final String PREV = "prev";
        public static final String NEXT = "next";
        public static final String TOTAL_PAGING_COUNT = "total_paging_count";
    }

    /**
     * The statement always creates PagingTable, with a NOT NULL list key, nullable next and
     * previous links, and an integer total count.
     */
    public static String getCreateTableString(String table)
    {
        return "CREATE TABLE PagingTable (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ColumnNames.LIST
                + " TEXT NOT NULL, " + ColumnNames.NEXT + " TEXT, " + ColumnNames.PREV + " TEXT, " + ColumnNames.TOTAL_PAGING_COUNT + " INT );";
    }

    public static Uri buildContentUri()
    {
        return CONTENT_URI;
    }

    /**
     * The base paging URI with the table name appended as one more path segment.
     */
    public static Uri buildContentUri(String table)
    {
        return Uri.withAppendedPath(buildContentUri(), table);
    }

    @Override
    public Uri getContentUri()
    {
        return buildContentUri();
    }

    @Override
    public Uri getContentUri(String table)
    {
        return buildContentUri(table);
    }

    static
    {
        CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "paging");
        MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "paging";
    }

    /**
     * Builds the paging key: list "a" with item "b" gives "a/b", and a null or empty item gives
     * "a" alone.
     */
    protected static String getListName(String list, String item)
    {
        if (TextUtils.isEmpty(item))
        {
            return list;
        }

        return list + "/" + item;
    }

    /**
     * Returns null only when the context is null. When no row matches, it returns an instance with
     * null links and a count of zero, not null.
     */
    public static PageItemInfo loadPagingForTable(Context context, String list, String item)
    {
        if (context == null)
        {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();

        PageItemInfo data = new PageItemInfo();
        Cursor cursor = null;
        
        try
        {
            list = getListName(list, item);
            // Queries the base paging URI with a parameterized selection on the list key and reads
            // only the first matching row.
            cursor = resolver.query(PageItemInfo.buildContentUri(), null, ColumnNames.LIST + "=?", new String[] { list }, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                data.fromCursor(cursor);
            }
        }
        finally
        {
            // The cursor is closed even if the query or fromCursor throws.
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Reads the current row without moving the cursor, unlike GuideItem.fromCursor, so the caller
     * must position it first, as loadPagingForTable does with moveToFirst.
     */
    public void fromCursor(Cursor cursor)
    {
        if (cursor == null || cursor.getCount() <= 0)
        {
            throw new IllegalArgumentException("cursor");
        }

        mNext = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.NEXT));
        mPrevious = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.PREV));
        mList = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.LIST));
        mCount = cursor.getInt(cursor.getColumnIndexOrThrow(ColumnNames.TOTAL_PAGING_COUNT));
    }

    /**
     * Only the list key, links and count are written; the destination fields and range are left
     * out.
     */
    public ContentValues getContentValues()
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ColumnNames.LIST, mList);
        contentValues.put(ColumnNames.PREV, mPrevious);
        contentValues.put(ColumnNames.NEXT, mNext);
        contentValues.put(ColumnNames.TOTAL_PAGING_COUNT, mCount);

        return contentValues;
    }

    /**
     * @return uri built from the destination info
     */
    public Uri constructUrlFromDestinationInfo()
    {
        // Passes the request type, guide id, item token and attribute map from the JSON to
        // ViewModelUrlGenerator, which builds the URI.
        return new ViewModelUrlGenerator(mDestinationRequestType, mGuideId, mItemToken, mDestinationInfoAttributes).constructUrlFromDestinationInfo();
    }

    public Pair<Integer, Integer> getRange()
    {
        return mRange;
    }

    /**
     * buildId is stored first and index second; for example, setRange(3, 7) makes getRange return
     * the pair (3, 7).
     */
    public void setRange(int buildId, int index)
    {
        mRange = Pair.create(buildId, index);
    }
}
