/*
 * Maps one row of an alarms SQLite table to a mutable Java object and back. The static strings
 * give the create and drop statements, the column names and a projection of every column for
 * queries. fromCursor reads the current row into the fields, and getContentValues turns the fields
 * back into values for an insert or update. Only enabled and volume are range-checked on the way
 * in, and both content-URI methods throw instead of returning.
 */
package tunein.alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import tunein.base.model.IContentProviderModel;

public class AlarmClock implements IContentProviderModel
{	

	/**
	 * DROP_TABLE uses this constant, but CREATE_TABLE spells the same name out literally, so a
	 * rename must change both.
	 */
	public final static String TABLE_NAME = "alarms";
	public final static String DROP_TABLE =  "DROP TABLE IF EXISTS " + TABLE_NAME ;

	public final static String DESCRIPTION = "Plays a station at a future time";
	public final static String MEDIA_TYPE  = "alarms";
	
	/**
	 * Fields start at zero or null, so a newly built alarm is disabled with volume 0 and duration
	 * 0, unlike the table's column defaults of enabled 1, volume 100 and 900000 ms.
	 */
	private long   	mId  			= 0;
	private String 	mDescription	= null;
	private long 	mStartUTC	 	= 0;
	private int		mRepeat			= 0;
	private String	mStationId		= null;
	private String	mStationName	= null;
	private int		mEnabled		= 0;
	private int		mVolume			= 0;
	private long	mDuration		= 0;
	private int		mHour			= 0;
	private int		mMinute			= 0;
	    
	/**
	 * SQLite assigns _ID through AUTOINCREMENT. Station id is the only NOT NULL text column, so
	 * inserting an alarm whose station id is null fails. Column defaults apply only to columns
	 * left out of an insert; the default duration of 900000 ms is 15 minutes.
	 */
	public final static String 	CREATE_TABLE =
		"CREATE TABLE " + "alarms" + " ( "
		+ Columns._ID                  	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ Columns.DESCRIPTION        	+ " TEXT, "
		+ Columns.START_UTC        		+ " LONG NOT NULL DEFAULT 0, "
		+ Columns.REPEAT         		+ " INTEGER NOT NULL DEFAULT 0, "
		+ Columns.STATION_ID           	+ " TEXT NOT NULL, "
		+ Columns.STATION_NAME        	+ " TEXT, "
		+ Columns.ENABLED	           	+ " INTEGER NOT NULL DEFAULT 1, "
		+ Columns.VOLUME          		+ " INTEGER NOT NULL DEFAULT 100, "
		+ Columns.DURATION          	+ " LONG NOT NULL DEFAULT 900000, "
		+ Columns.HOUR           		+ " INTEGER NOT NULL DEFAULT 0, "
		+ Columns.MINUTE           		+ " INTEGER NOT NULL DEFAULT 0" 
		+ ");";

	/**
	 * Lists every column that fromCursor reads, so a query with this projection always satisfies
	 * it; removing a name here makes fromCursor throw.
	 */
	public final static String[] PROJECTION = { 
		Columns._ID,
		Columns.DESCRIPTION,
		Columns.START_UTC,
		Columns.REPEAT,
		Columns.STATION_ID,
		Columns.STATION_NAME,
		Columns.ENABLED,
		Columns.VOLUME,
		Columns.DURATION,
		Columns.HOUR,
		Columns.MINUTE
	};
	
	/**
	 * With AUTOINCREMENT ids that only grow, ascending _ID returns alarms in insertion order.
	 */
	public final static String DEFAULT_SORT_ORDER 		= Columns._ID + " ASC";
	
	
	/**
	 * Extends BaseColumns to inherit the _ID name used as the primary key.
	 */
	public static interface Columns extends BaseColumns
	{
		public final static String DESCRIPTION  		= "alarm_description";   		// TEXT 
		public final static String START_UTC    		= "alarm_start_utc";    		// LONG ; time in milliseconds
		public final static String REPEAT       		= "alarm_repeat";       		// INTEGER
		public final static String STATION_NAME	  		= "alarm_atation_name";  		// NAME
		public final static String STATION_ID     		= "alarm_station_id";    		// ID
		public final static String ENABLED	    		= "alarm_enabled";    			// INTEGER;  zero for off, one for on 
		public final static String VOLUME               = "alarm_volume";               // INTEGER;  0 - 100
		public final static String DURATION             = "alarm_duration";    			// LONG; time in milliseconds the alarm will play for
		public final static String HOUR       			= "alarm_hour";       			// INTEGER; 0-23
		public final static String MINUTE       		= "alarm_minute";       		// INTEGER; 0-59
	
	}

	public AlarmClock()
	{		
	}

    /**
     * Reads the row the cursor currently points at, so the caller must first move it onto a row.
     * getColumnIndexOrThrow throws IllegalArgumentException for any column missing from the
     * cursor. Values are copied without the checks that setEnabled and setVolume apply.
     */
    public void fromCursor(Cursor cursor ) 
	{
		mId			 	= cursor.getLong(   cursor.getColumnIndexOrThrow(Columns._ID                      ) );
		mDescription 	= cursor.getString(cursor.getColumnIndexOrThrow(Columns.DESCRIPTION               ) );
		mStartUTC   	= cursor.getLong(   cursor.getColumnIndexOrThrow(Columns.START_UTC                ) );
		mRepeat     	= cursor.getInt(    cursor.getColumnIndexOrThrow(Columns.REPEAT                   ) );
		mStationId  	= cursor.getString( cursor.getColumnIndexOrThrow(Columns.STATION_ID               ) );
		mStationName 	= cursor.getString( cursor.getColumnIndexOrThrow(Columns.STATION_NAME             ) );
		mEnabled	    = cursor.getInt(    cursor.getColumnIndexOrThrow(Columns.ENABLED                  ) );
		mVolume	        = cursor.getInt(    cursor.getColumnIndexOrThrow(Columns.VOLUME                   ) );
		mDuration	    = cursor.getLong(   cursor.getColumnIndexOrThrow(Columns.DURATION                 ) );
		mHour	        = cursor.getInt(    cursor.getColumnIndexOrThrow(Columns.HOUR                     ) );
		mMinute	        = cursor.getInt(    cursor.getColumnIndexOrThrow(Columns.MINUTE                   ) );
    }    
    
    public long getAlarmClockId()								{ return mId; }
    @Override public Uri getContentUri()						{ throw new RuntimeException("Not Implemented"); }
	@Override public Uri getContentUri(String tuneInType)		{ throw new RuntimeException("Not Implemented"); }

    /**
     * Puts every field except the id, so the result fits an insert where SQLite picks _ID, or an
     * update whose row is chosen by a separate selection. Because all ten columns are always
     * present, the table's column defaults never take effect for these values.
     */
    public ContentValues getContentValues()										
    {
    	ContentValues values = new ContentValues();
    	values.put(Columns.DESCRIPTION                  , mDescription);
    	values.put(Columns.START_UTC                    , mStartUTC   );
    	values.put(Columns.REPEAT                       , mRepeat     );
    	values.put(Columns.STATION_ID                   , mStationId  );
    	values.put(Columns.STATION_NAME                 , mStationName);
    	values.put(Columns.ENABLED                      , mEnabled    );
    	values.put(Columns.VOLUME                       , mVolume);
    	values.put(Columns.DURATION                     , mDuration);
    	values.put(Columns.HOUR                         , mHour);
    	values.put(Columns.MINUTE                       , mMinute     );
    	return values;
    }    

	public String getDescription() 		{ return mDescription; }
	public long    getDuration()     	{ return mDuration   ; }
	public int     getEnabled()      	{ return mEnabled    ; }
	
	public int     getHour()      		{ return mHour    ; }
	/**
	 * Returns the numeric id as text, so 42 becomes "42".
	 */
	public String getId()         		{ return String.valueOf(mId); }
	public int     getMinute()      	{ return mMinute    ; }
	public int     getRepeat()        	{ return mRepeat     ; }
	
	public long    getStartUTC()      	{ return mStartUTC   ; } // milliseconds
	
	public String getStationId() 		{ return mStationId; }
	public String getStationName() 		{ return mStationName; }
	
	public int     getVolume()        	{ return mVolume   ; }


	public void setAlarmClockId( long id )				{ mId = id; }
	public void setDescription( String description )	{ mDescription = description; } 
	public void setDuration(final long duration )		{ mDuration    = duration   ; } // milliseconds

	/**
	 * Accepts only 0 (off) or 1 (on); any other value, such as 2, throws and leaves the stored
	 * flag unchanged.
	 */
	public void setEnabled(final int enabled) 
	{
		if ( !(enabled == 0 || enabled == 1 ) )  // zero for off, one for on
			throw new RuntimeException("AlarmClock.setEnabled(): arg must be either 0 or 1");
		mEnabled    = enabled; 
	}
		
	public void setHour(final int hour) 
	{ 
		mHour    = hour; 
	}

	public void setMinute(final int minute) 
	{ 
		mMinute    = minute; 
	}
	
	public void setRepeat(final int repeat) 
	{ 
		mRepeat    = repeat; 
	}

	public void setStartUTC(long startUTC) 
	{ 
		mStartUTC    = startUTC; 
	}

	public void setStationId(String stationId) { mStationId = stationId; }
	public void setStationName(String stationName) { mStationName = stationName; }

	/**
	 * Accepts 0 through 100 inclusive; 101 or -1 throws and keeps the previous volume.
	 */
	public void setVolume(final int volume) 
	{ 
		if ( volume >= 0 && volume <= 100 )
			mVolume    = volume; 
		else
			throw new RuntimeException("AlarmClock.setVolume(): volume must be between 0 - 100");
	}
}
