/*
 * Base model for a guide entry that is parsed from JSON with Gson and stored as one row of a
 * content provider table. getContentValues flattens the members, plus the nested Actions,
 * Properties, Presentation and source objects, into that row, and fromCursor reads a row back into
 * the same members. getTableColumns supplies the column definitions for such a table, and
 * PROJECTION lists its columns. Subclasses supply getPath, which buildChildrenContentUri appends
 * to the table's content URI. Equality and hashing depend on the guide id alone.
 */
package tunein.model.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.UUID;

import tunein.base.model.IContentProviderModel;
import tunein.controllers.GuideItemController;
import tunein.library.common.TuneIn;
import tunein.model.feed.Feed;

/**
 * Base class for any object containing data to be stored in the content
 * provider.
 */
public abstract class GuideItem implements IContentProviderModel, IFollowable
{
    @SerializedName("Type")
    public String mType;
    @SerializedName("GuideId")
    public String mGuideId;
    @SerializedName("Image")
    public String mImageUrl;
    @SerializedName("BannerImage")
    public String mBannerImageUrl;
    @SerializedName("IsLive")
    public boolean mIsLive;
    @SerializedName("Title")
    public String mTitle;
    @SerializedName("Subtitle")
    public String mSubtitle;
    @SerializedName("Description")
    public String mDescription;
    @SerializedName("Actions")
    public Actions mActions;
    @SerializedName("Properties")
    public Properties mProperties;
    /**
     * Parsed from the JSON "Context" object; it is stored as the source label and token columns
     * and read back through getToken.
     */
    @SerializedName("Context")
    private Source mSource;
    @SerializedName("Presentation")
    Presentation mPresentation;
    /**
     * Children parsed from JSON; getContentValues stores only their count on this row, not the
     * children themselves.
     */
    @SerializedName("Children")
    public GuideItem[] mChildren;
    /**
     * Not part of the JSON; it is stored in parent_guide_id, which getTableColumns indexes, so
     * child rows can be found by their parent.
     */
    public String mParentGuideId;

    /**
     * entity info
     */
    public int mChildCount;
    /**
     * Set true only by fromCursor.
     */
    public boolean mHasBeenLoaded;

    /**
     * Query columns for a guide item table: the row id plus every column declared in ColumnNames.
     */
    private static final String[] PROJECTION = 
    {
        // identify and locate data (general)
        BaseColumns._ID,
        ColumnNames.TYPE,
        ColumnNames.GUID_ID,
        ColumnNames.IMAGE_URL,
        ColumnNames.BANNER_IMAGE_URL,
        ColumnNames.TITLE,
        ColumnNames.SUBTITLE,
        ColumnNames.DESCRIPTION,
        // actions
        ColumnNames.CAN_FOLLOW,
        ColumnNames.IS_FOLLOWING,
        ColumnNames.FOLLOWER_COUNT,
        ColumnNames.CAN_SHARE,
        ColumnNames.SHARE_TEXT,
        ColumnNames.SHARE_URL,
        // presentation
        ColumnNames.LAYOUT,
        ColumnNames.ITEMS_PER_COLUMN,
        // properties
        ColumnNames.IS_LIVE,
        ColumnNames.CHILD_COUNT,
        ColumnNames.PARENT_GUIDE_ID,
        // echo
        ColumnNames.CAN_ECHO,
        ColumnNames.ECHO_COUNT,
        ColumnNames.TARGET_ITEM_ID,
        ColumnNames.ECHO_SCOPE,
        // play actions
        ColumnNames.CAN_PLAY,
        ColumnNames.CAN_CAST,
        ColumnNames.PLAY_IS_LIVE,
        ColumnNames.PLAY_GUIDE_ID,
        ColumnNames.PLAY_STREAM,
        ColumnNames.SUBSCRIPTION_REQUIRED,
        // scheduled actions
        ColumnNames.SCHEDULED_GUIDE_ID,
        ColumnNames.SCHEDULED_START_TIME,
        ColumnNames.SCHEDULED_DURATION,
        ColumnNames.SCHEDULED_TITLE,
        // Profile
        ColumnNames.CAN_VIEW_PROFILE,
        ColumnNames.CAN_BROWSE,
        // userinfo
        ColumnNames.USERINFO_USERNAME,
        ColumnNames.USERINFO_SUBSCRIPTION,
        // source
        ColumnNames.SOURCE_LABEL,
        ColumnNames.SOURCE_TOKEN
    };

    /**
     * Column names shared by the table definition, PROJECTION, fromCursor and getContentValues.
     */
    private class ColumnNames
    {
        // general data
        public static final String TYPE = "type";
        public static final String GUID_ID = "guide_id";
        public static final String IMAGE_URL = "image_url";
        public static final String BANNER_IMAGE_URL = "banner_image_url";        
        public static final String TITLE = "title";
        public static final String SUBTITLE = "subtitle";
        public static final String DESCRIPTION = "description";

        // followable action
        public static final String CAN_FOLLOW = "can_follow";
        public static final String IS_FOLLOWING = "is_following";
        public static final String FOLLOWER_COUNT = "follower_count";

        // shareable action
        public static final String CAN_SHARE = "can_share";
        public static final String SHARE_TEXT = "share_text";
        public static final String SHARE_URL = "share_url";

        // presentation
        public static final String LAYOUT = "layout";
        public static final String ITEMS_PER_COLUMN = "items_per_column";

        // properties
        public static final String IS_LIVE = "is_live";
        public static final String CHILD_COUNT = "child_count";
        public static final String PARENT_GUIDE_ID = "parent_guide_id";

        public static final String USERINFO_USERNAME = "userinfo_username";
        public static final String USERINFO_SUBSCRIPTION = "userinfo_subscription";
        
        // echo
        public static final String CAN_ECHO = "can_echo";
        public static final String ECHO_COUNT = "echo_count";
        public static final String TARGET_ITEM_ID = "target_item_id";
        public static final String ECHO_SCOPE = "echo_scope";

        // playable action
        public static final String CAN_PLAY = "can_play";
        public static final String CAN_CAST = "can_cast";
        public static final String PLAY_IS_LIVE = "play_is_live";
        public static final String PLAY_GUIDE_ID = "play_guide_id";
        public static final String PLAY_STREAM = "play_stream";
        public static final String SUBSCRIPTION_REQUIRED = "subscription_required";

        // scheduled actions
        public static final String SCHEDULED_GUIDE_ID = "scheduled_guide_id";
        public static final String SCHEDULED_START_TIME = "scheduled_start_time";
        public static final String SCHEDULED_DURATION = "scheduled_duration";
        public static final String SCHEDULED_TITLE = "scheduled_title";
        
        // Profile
        public static final String CAN_VIEW_PROFILE = "can_view_profile";
        public static final String CAN_BROWSE = "can_browse";
        
        // Source
        public static final String SOURCE_LABEL = "source_label";
        public static final String SOURCE_TOKEN = "source_token";
    }

    /**
     * Returns the column list of a CREATE TABLE statement for the given table, starting at its
     * opening parenthesis, followed by CREATE INDEX statements on parent_guide_id and guide_id.
     */
    protected static String getTableColumns(String table)
    {
        // force unique only for the Profile Guide
        boolean forceUnique = shouldForceUniqueGuideItems(table);

        // guide_id is NOT NULL for every table, and only the ProfileGuide table adds UNIQUE to it;
        // is_live is written as 1 or 0 by getContentValues.
        String tableColumns = " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ColumnNames.TYPE + " TEXT, " +
                ColumnNames.GUID_ID + " TEXT NOT NULL " + (forceUnique ? "UNIQUE, " : ", ") + 
                ColumnNames.IMAGE_URL + " TEXT, " + ColumnNames.BANNER_IMAGE_URL + " TEXT, " + ColumnNames.TITLE + " TEXT, " + 
                ColumnNames.SUBTITLE + " TEXT, " + ColumnNames.DESCRIPTION + " TEXT, " + 
                ColumnNames.CAN_FOLLOW + " INTEGER, " + ColumnNames.IS_FOLLOWING + " INTEGER, " + ColumnNames.FOLLOWER_COUNT + " INTEGER, " +
                ColumnNames.LAYOUT + " TEXT, " + ColumnNames.ITEMS_PER_COLUMN + " INTEGER, " +
                ColumnNames.CAN_SHARE + " INTEGER, " + ColumnNames.SHARE_TEXT + " TEXT, " + ColumnNames.SHARE_URL + " TEXT, " +  
                ColumnNames.CAN_ECHO + " INTEGER, " + ColumnNames.ECHO_COUNT + " INTEGER, " + ColumnNames.TARGET_ITEM_ID + " TEXT, " + ColumnNames.ECHO_SCOPE + " TEXT, " +
                ColumnNames.CAN_PLAY + " INTEGER, " + ColumnNames.CAN_CAST + " INTEGER, " + ColumnNames.PLAY_IS_LIVE + " INTEGER, " + 
                ColumnNames.PLAY_GUIDE_ID + " TEXT, " + ColumnNames.PLAY_STREAM + " TEXT, " + ColumnNames.SUBSCRIPTION_REQUIRED + " INTEGER, " + 
                ColumnNames.SCHEDULED_GUIDE_ID + " TEXT, " + ColumnNames.SCHEDULED_START_TIME + " INT, " + ColumnNames.SCHEDULED_DURATION + " INTEGER, " + 
                ColumnNames.SCHEDULED_TITLE + " TEXT, " +                
                ColumnNames.USERINFO_USERNAME + " TEXT, " + ColumnNames.USERINFO_SUBSCRIPTION + " TEXT, " +
                ColumnNames.CAN_VIEW_PROFILE + " INTEGER, " + ColumnNames.CAN_BROWSE + " INTEGER, "+ ColumnNames.IS_LIVE + " INT, " + 
                ColumnNames.PARENT_GUIDE_ID + " TEXT, " + ColumnNames.SOURCE_LABEL + " TEXT, " + 
                ColumnNames.SOURCE_TOKEN + " TEXT, " + ColumnNames.CHILD_COUNT + " INTEGER); " 
                + "CREATE INDEX guide_item_parent_table_index ON " + table + " (" + ColumnNames.PARENT_GUIDE_ID + 
                "); CREATE INDEX guide_item_table_index ON " + table + " (" + ColumnNames.GUID_ID + ")";

        if (forceUnique)
        {
            tableColumns += " UNIQUE(" + ColumnNames.GUID_ID + ") ON CONFLICT REPLACE)";
        }
        
        tableColumns += ";";

        return tableColumns;
    }
    
    /**
     * Exact, case-sensitive match; any other name, including null, gives false.
     */
    protected static boolean shouldForceUniqueGuideItems(String table)
    {
        return "ProfileGuide".equals(table);
    }

    /**
     * Appends the subclass path to the content URI that getContentUri from IContentProviderModel
     * gives for the table.
     */
    public Uri buildChildrenContentUri(String table)
    {
        return Uri.withAppendedPath(getContentUri(table), getPath());
    }
    
    @Override
    public boolean canFollow()
    {
        // Missing actions or a missing follow block both mean the item cannot be followed.
        if (mActions != null && mActions.mFollow != null)
        {
            return mActions.mFollow.mCanFollow;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: items with the same guide id, or both with a null id, hash
        // alike.
        return mGuideId != null ? mGuideId.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        
        // Requires the exact same class, so instances of different subclasses are never equal,
        // even with the same guide id.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GuideItem guideItem = (GuideItem) o;

        // Equal when both guide ids are null, or both are equal strings.
        return !(mGuideId != null ? !mGuideId.equals(guideItem.mGuideId) : guideItem.mGuideId != null);
    }

    public void fromCursor(Cursor cursor)
    {
        // A null or empty cursor is rejected. An unpositioned cursor is moved to its first row;
        // otherwise the current row is read as it is.
        if (cursor == null || cursor.getCount() <= 0)
        {
            throw new IllegalArgumentException("cursor");
        }

        if (cursor.getPosition() < 0)
        {
            if (!cursor.moveToFirst())
            {
                throw new IllegalArgumentException("cursor");
            }
        }

        mType = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.TYPE));
        mGuideId = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.GUID_ID));
        mImageUrl = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.IMAGE_URL));
        mBannerImageUrl = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.BANNER_IMAGE_URL));
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.TITLE));
        mSubtitle = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.SUBTITLE));
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.DESCRIPTION));
        // Only the value 1 gives true.
        mIsLive = cursor.getInt(cursor.getColumnIndexOrThrow(ColumnNames.IS_LIVE)) == 1;
        mActions = new Actions();
        mParentGuideId = cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.PARENT_GUIDE_ID));
        
        mActions = new Actions();
        // The nested objects read their own columns from the same row.
        mActions.fromCursor(cursor);

        mProperties = new Properties();
        mProperties.fromCursor(cursor);

        mPresentation = new Presentation();
        mPresentation.fromCursor(cursor);

        mChildCount = cursor.getInt(cursor.getColumnIndexOrThrow(ColumnNames.CHILD_COUNT));

        mHasBeenLoaded = true;

        // A Source is always created here, even when both columns hold null, so getToken returns
        // whatever token was stored.
        mSource = new Source(cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.SOURCE_LABEL)), cursor.getString(cursor.getColumnIndexOrThrow(ColumnNames.SOURCE_TOKEN)));
    }

    public ContentValues getContentValues()
    {
        ContentValues contentValues = new ContentValues();

        // Give items without a usable guide id a new unique one
        if (TextUtils.isEmpty(mGuideId) || mGuideId.length() == 2 && mGuideId.charAt(1) == '0')
        {
            mGuideId = UUID.randomUUID().toString();
        }

        contentValues.put(ColumnNames.TYPE, mType);
        contentValues.put(ColumnNames.GUID_ID, mGuideId);
        contentValues.put(ColumnNames.IMAGE_URL, mImageUrl);
        contentValues.put(ColumnNames.BANNER_IMAGE_URL, mBannerImageUrl);
        contentValues.put(ColumnNames.TITLE, mTitle);
        contentValues.put(ColumnNames.SUBTITLE, mSubtitle);
        contentValues.put(ColumnNames.DESCRIPTION, mDescription);
        contentValues.put(ColumnNames.IS_LIVE, mIsLive ? 1 : 0);
        contentValues.put(ColumnNames.PARENT_GUIDE_ID, mParentGuideId);
        
        if (mActions != null)
        {
            mActions.addContentValues(contentValues);
        }
        
        if (mProperties != null)
        {
            mProperties.addContentValues(contentValues);
        }
        
        if (mPresentation != null)
        {
            mPresentation.addContentValues(contentValues);
        }

        // Parsed children override the stored count, so three children give child_count 3. Without
        // children, the mChildCount value from fromCursor or earlier is written.
        if (mChildren != null)
        {
            mChildCount = mChildren.length;
        }
        
        contentValues.put(ColumnNames.CHILD_COUNT, mChildCount);
        
        // Without a source, the label and token columns are left out of the values entirely.
        if (mSource != null)
        {
            contentValues.put(ColumnNames.SOURCE_LABEL, mSource.getLabel());
            contentValues.put(ColumnNames.SOURCE_TOKEN, mSource.getToken());
        }

        return contentValues;
    }

    /**
     * Path segment that buildChildrenContentUri appends for this kind of item.
     */
    protected abstract String getPath();

    public String getTitle()
    {
        return mTitle;
    }

    public String getSubtitle()
    {
        return mSubtitle;
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    @Override
    public String getGuideId()
    {
        return mGuideId;
    }
    
    /**
     * Token of the source context, or null when the item has none.
     */
    @Override
    public String getToken()
    {
        if (mSource != null)
        {
            return mSource.getToken();
        }
        
        return null;
    }   
    
    public void setGuideId(String guideId)
    {
        mGuideId = guideId;
    }
    
    /**
     * Adds to the in-memory echo count, creating the actions and echo objects if missing. It then
     * has GuideItemController update the rows for this guide id on a background thread and
     * notifies observers of the feed URI.
     */
    public void increaseEchoCount(int echoCount)
    {
        if (mActions == null)
        {
            mActions = new Actions();
        }
        
        if (mActions.mEcho == null)
        {
            mActions.mEcho = new Echo();
        }
        
        // For example, a count of 4 increased by 1 becomes 5.
        mActions.mEcho.echoCount += echoCount;
        
        // update contentprovider
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                ContentValues values = new ContentValues();
                // The count is read when the background task runs, so it includes any increments
                // made after this call but before then.
                values.put(ColumnNames.ECHO_COUNT, mActions.mEcho.echoCount);
                
                GuideItemController guideItemController = new GuideItemController();
                guideItemController.updateGuideItems(new String[] {mGuideId}, values, null);
                
                // notify feed changes
                TuneIn.get().getContentResolver().notifyChange(Feed.buildContentUri(), null);
                
                return null;
            }
        }.execute();
    }
    
    /**
     * Type checks compare mType case-insensitively; a null type matches none of them.
     */
    public boolean isStation()
    {
        return "station".equalsIgnoreCase(mType);
    }
    
    public boolean isProgram()
    {
        return "program".equalsIgnoreCase(mType);
    }

    public boolean isCategory()
    {
        return "category".equalsIgnoreCase(mType);
    }

    /**
     * Reads guide items of JSON that names no item kind (e.g. explore groups and their children)
     * as ProfileGuideItems.
     */
    public static class GuideItemDeserializer implements JsonDeserializer<GuideItem>
    {
        @Override
        public GuideItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Every item read through this deserializer becomes a ProfileGuideItem, whatever its
            // Type field says.
            return context.deserialize(json, ProfileGuideItem.class);
        }
    }
}
