/*
 * Base model for a feed entry that Gson fills from JSON and that is saved to, and read from, one
 * row of a Feed table behind a content provider. getFeedContentValues and fromCursor map the
 * fields to columns, and hand the layout and echo author columns of the same row to Presentation
 * and EchoAuthor. Subclasses choose the concrete GuideItem type through InstanceCreators. Child
 * items are not kept in the row: loadChildGuideItemList fetches them on a background task and
 * keeps them on the feed.
 */
package tunein.model.feed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.gson.InstanceCreator;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;
import tunein.model.common.EchoAuthor;
import tunein.model.common.GuideItem;
import tunein.model.common.Presentation;

public abstract class AbstractFeed implements IContentProviderModel {
	private static final String LOG_TAG = AbstractFeed.class.getSimpleName();

	/**
	 * Receives the result of loadChildGuideItemList, either at once on the calling thread or later
	 * in onPostExecute.
	 */
	public static interface AsyncLoadCallback<T> {
		public void onLoad(T result);
	}
	
    public static final String MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "feed";
    public static final String CLEANUP_MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "feed_cleanup";
    
    protected static final Uri CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "feed");     
    
    protected static final Uri CLEANUP_CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "feed_cleanup");
   
    public static final String CREATE_TABLE = getCreateTableString("Feed");

    public static Uri buildContentUri() {
        return CONTENT_URI;
    }
    
    /**
     * The view id is appended as one path segment, and String.valueOf turns a null id into the
     * text "null".
     */
    public static Uri buildContentUri(String viewId) {
    	return Uri.withAppendedPath(buildContentUri(), String.valueOf(viewId));
    }
    
    /**
     * Joins the sender guide id, each child guide id in order and the effective time string. For
     * example, sender "a" with children "b" and "c" and no time gives "abc". A random UUID is used
     * only when every part adds nothing.
     */
    public static String generateId(AbstractFeed feed) {
    	final StringBuilder id = new StringBuilder("");
    	if (feed.mSender != null) {
    		id.append(feed.mSender.getGuideId());
    	}    	
    	
    	if (feed.mGuideItems != null) {
    		for (GuideItem item : feed.mGuideItems) {
    			id.append(item.getGuideId());
    		}
    	}    	
    	
    	if (feed.mEffectiveTime != null) {
    		id.append(feed.mEffectiveTime.toString());
    	}
    	
    	final String idString = id.toString();
    	return TextUtils.isEmpty(idString) ? UUID.randomUUID().toString() : idString;
    }
    
    /**
     * These column names must match the keys written by getFeedContentValues and
     * Presentation.addContentValues and read back in fromCursor. Times go into the INT columns as
     * epoch milliseconds.
     */
    public static final String getCreateTableString(String table) {
        return ("CREATE TABLE " + table + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "entry_id" + " TEXT, "
                + "list_id" + " TEXT, "
                + "action" + " TEXT, "
                + "effective_time" + " INT, "
                + "ttl_time" + " INT, "
                + "sender_guide_id" + " TEXT, "
                + "echo_author_type" + " TEXT, "
                + "echo_author_id" + " TEXT, "
                + "echo_author_title" + " TEXT, "
                + "echo_author_image" + " TEXT, "
                + "echo_comment" + " TEXT, "
                + "prompt_type" + " TEXT, "
                + "prompt_title"  + " TEXT, "
                + "prompt_image_url" + " TEXT, "
                + "prompt_button_text1" + " TEXT, "
                + "prompt_button_text2" + " TEXT, "
                + "layout" + " TEXT, "
                + "items_per_column" + " INTEGER, "
                + "seen" + " INTEGER, "
                + "show_ads" + " INTEGER" 
                + " );");
    }
    
    /**
     * Static, so it is shared by every feed instance and bounded to 30 entries; clearCache empties
     * it for all of them.
     */
    private static LruCache<String, Feed> sFeedCache = new LruCache<String, Feed>(30);
    
    @SerializedName("Id")
	public String mId;

    @SerializedName("EffectiveTimeIso")
	public DateTime mEffectiveTime;
    
    /**
     * Time to live in seconds; getFeedContentValues turns a positive value into an absolute expiry
     * time.
     */
    @SerializedName("Ttl") 
    public int mTTL;

    public String mListId = "me";     

    private DateTime mExperiationDate;
    
    @SerializedName("Action")
    public FeedAction mAction;
    
    public String mPromptType;
    public String mPromptTitle;    
    public String mPromptImageUrl;
    public String mPromptButtonText1;
    public String mPromptButtonText2;
    
    public int mHasBeenSeen;
    
    @SerializedName("SharedBy")
    public EchoAuthor mEchoAuthor;
    
    @SerializedName("Comment")
    public String mComment;

    @SerializedName("Sender")
    public GuideItem mSender;
    
    @SerializedName("Presentation")
    Presentation mPresentation;
    
	@SerializedName("Items")
    public GuideItem[] mGuideItems;    
	
    public void clearCache() {
    	sFeedCache.evictAll();
    }
    
	/**
	 * The subclass creator decides the concrete class; the Feed and EchoStreamFeed creators ignore
	 * the GuideItem.class argument.
	 */
	protected GuideItem createGuideItemInstance() {
		InstanceCreator<GuideItem> creator = getGuideItemInstanceCreator();
		return creator.createInstance(GuideItem.class);
	}

	/**
	 * Two feeds are equal only when they have the same runtime class and the same mId, so a Feed
	 * and an EchoStreamFeed with one id differ. mId must be set before equals or hashCode is
	 * called.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!mId.equals(((AbstractFeed) o).mId))
			return false;
		return true;
	}
	
    /**
     * Reads the row the cursor is already positioned on. It leaves this object unchanged for a
     * null or empty cursor, and turns an action name FeedAction does not know into Unknown.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
        	return;
        }
        
        mId = cursor.getString(cursor.getColumnIndexOrThrow("entry_id"));
        mListId = cursor.getString(cursor.getColumnIndexOrThrow("list_id"));
        try {
        	mAction = FeedAction.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("action")));
        } catch (IllegalArgumentException e) {
        	mAction = FeedAction.Unknown;
        }
        mPromptType = cursor.getString(cursor.getColumnIndexOrThrow("prompt_type"));
        mPromptTitle = cursor.getString(cursor.getColumnIndexOrThrow("prompt_title"));
        mPromptImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("prompt_image_url"));
        mPromptButtonText1 = cursor.getString(cursor.getColumnIndexOrThrow("prompt_button_text1"));
        mPromptButtonText2 = cursor.getString(cursor.getColumnIndexOrThrow("prompt_button_text2"));        
        // A stored 0, which is written for a missing time, comes back as the epoch instant rather
        // than null.
        mEffectiveTime = new DateTime(cursor.getLong(cursor.getColumnIndexOrThrow("effective_time")));
        mExperiationDate = new DateTime(cursor.getLong(cursor.getColumnIndexOrThrow("ttl_time")));
        mHasBeenSeen = cursor.getInt(cursor.getColumnIndexOrThrow("seen"));
        // Only the sender guide id is kept in the row, so the rebuilt sender carries nothing else.
        GuideItem sender = createGuideItemInstance();
        sender.mGuideId = cursor.getString(cursor.getColumnIndexOrThrow("sender_guide_id"));
        
        mPresentation = new Presentation();
        mPresentation.fromCursor(cursor);
        
        mEchoAuthor = new EchoAuthor();
        mEchoAuthor.fromCursor(cursor);
        mComment = cursor.getString(cursor.getColumnIndexOrThrow("echo_comment"));
        mSender = sender;
    }
    
    public abstract InstanceCreator <AbstractFeed> getAbstractFeedItemInstanceCreator();
    
    public FeedAction getActionType() {
    	return mAction;
    }
    

    public String getComment() {
    	return mComment;
    }

    public Uri getContentUri () {
        return Feed.buildContentUri();
    }
    public Uri getContentUri(String viewId) {
		return Feed.buildContentUri(viewId);
	}

    public DateTime getDate() {
    	return mEffectiveTime;
    }    
    
    public EchoAuthor getEchoAuthor() {
    	return mEchoAuthor;
    }

    /**
     * Builds the values for one Feed row. Child items are not included, and the prompt columns are
     * filled only for the Prompt action.
     */
    public ContentValues getFeedContentValues(DateTime now) {
        ContentValues values = new ContentValues();
        values.put("entry_id", mId);
        values.put("list_id", mListId);
        if (mAction != null) {
            values.put("action", mAction.name());
            if (mAction == FeedAction.Prompt) {
                values.put("prompt_type", mPromptType);
                values.put("prompt_title", mPromptTitle);
                values.put("prompt_image_url", mPromptImageUrl);
                values.put("prompt_button_text1", mPromptButtonText1);
                values.put("prompt_button_text2", mPromptButtonText2);
            }
        } else {
            // A missing action is saved as Unknown, the same value fromCursor gives for an
            // unrecognised name.
            values.put("action", FeedAction.Unknown.name());
        }
        values.put("effective_time", mEffectiveTime == null ? 0 : mEffectiveTime.getMillis());
        
        // A positive TTL recomputes the expiry from now: with now at 12:00 and mTTL 3600, it
        // becomes 13:00 in the default zone. Otherwise the expiry already held from an earlier
        // save or from fromCursor is reused, or 0 is stored if there is none.
        if (mTTL > 0) {
        	mExperiationDate = now.withZone(DateTimeZone.getDefault()).plusSeconds(mTTL);
        }
        	
        values.put("ttl_time", mExperiationDate == null ? 0 : mExperiationDate.getMillis());
        values.put("seen", mHasBeenSeen);
        values.put("echo_comment", mComment);
        if (mSender != null) {
            values.put("sender_guide_id", mSender.mGuideId);
        }
        if (mPresentation != null) {
        	mPresentation.addContentValues(values);
        }
        if (mEchoAuthor != null) {
        	mEchoAuthor.addContentValues(values);
        }
        return values;
    }

    public abstract InstanceCreator <GuideItem> getGuideItemInstanceCreator();

    public String getId() {
    	return mId;
    }
    
    public Presentation.PresentationType getPresentationType() {
    	Presentation.PresentationType presentationType = Presentation.PresentationType.Unknown;
    	if (mPresentation != null) {
    		presentationType = mPresentation.getPresentationType();
    	}    	
    	return presentationType;
    }

    public String getTableName() {
        return "Feed";
    }
	
	@Override
	public int hashCode() {
		return mId.hashCode();
	}
    
	/**
	 * Works on the feed argument rather than this object, but builds items with this object's
	 * creator. A null context gives a null result at once, and items already on the feed are
	 * returned at once. Otherwise the child rows are queried off the UI thread, each row becomes a
	 * GuideItem, and the cursor is closed even if reading throws.
	 */
	public void loadChildGuideItemList(final Context context, final AbstractFeed feed,
			final AsyncLoadCallback<List<GuideItem>> callback) {
		if (context == null) {
			callback.onLoad((null));
		} else if ((feed.mGuideItems != null) && (feed.mGuideItems.length > 0)) {
			callback.onLoad((Arrays.asList(feed.mGuideItems)));
		} else {

			new AsyncTask<Void, Void, List<GuideItem>>() {
					@Override
					protected List<GuideItem> doInBackground(Void... params) {
						final List<GuideItem> guideItems = new ArrayList<GuideItem>();
						
						ContentResolver contentResolver = context.getContentResolver();
						Uri feedItemUri = createGuideItemInstance().buildChildrenContentUri(feed.getId());
						Cursor cursor = null;
						try {
							cursor = contentResolver.query(feedItemUri, null, null, null, null);
							if (cursor != null) {
								GuideItem item;
								while (cursor.moveToNext()) {
									item = createGuideItemInstance();
									item.fromCursor(cursor);
									guideItems.add(item);
								}
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
						
						return guideItems;
					}
					
					@Override
					protected void onPostExecute(List<GuideItem> result) {
						// Storing the list on the feed lets later calls return at once. An empty
						// result stores an empty array, so the next call queries again.
						feed.mGuideItems = (GuideItem[])result.toArray(new GuideItem[result.size()]);					
						callback.onLoad(result);
					}
					
			}.execute();
		}
	}

	/**
	 * Stored as 1 or 0, the form written to the seen column.
	 */
	public void setSeen(boolean seen) {
		mHasBeenSeen = seen ? 1 : 0;
	}

}
