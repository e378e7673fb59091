/*
 * Shows an alarm settings dialog whose rows cover enabling, duration, repeat days, start time and
 * volume, and saves the result through the alarm clock manager. chooseAlarm must run first: it
 * loads the starting values into the fields, builds the adapter rows and shows the main dialog.
 * Clicking a row opens a sub-dialog that edits one field, and its Save button refreshes that row's
 * description text. The main Save button moves the time forward to its next firing, checks for a
 * clash with scheduled recordings, then cancels all alarms and adds one back if enabled before
 * calling onChanged. Dismissing the main dialog clears the context and description views through
 * detach.
 */
package tunein.ui.actvities;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tunein.alarm.AlarmClockManager;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;
import tunein.player.TuneInAlarmRepeat;
import tunein.ui.helpers.DialogAdapter;
import tunein.ui.helpers.DialogItem;

import utility.Utils;

/**
 * Subclasses supply onChanged, which runs only after a save that had no recording conflict.
 */
public abstract class AlarmSettingsDialogHelper {

	/**
	 * Set by chooseAlarm and cleared by detach when the main dialog is dismissed; every string
	 * lookup and sub-dialog depends on it.
	 */
	private Context mContext;
	/**
	 * Each description view stays null until its row's onCreate captures it, so the update methods
	 * check for null before writing.
	 */
	private TextView mTextAlarmEnableDescription;
	private TextView mTextAlarmRepeatDescription;
	private TextView mTextAlarmTimeDescription;
	private TextView mTextAlarmVolumeDescription;
	private TextView mTextAlarmDurationDescription;
	private ThemedAlertDialog mAlarmDialog;

	private boolean mEnabled;
	/**
	 * Epoch milliseconds; only its hour and minute are edited, and onHandleSave moves its date
	 * forward.
	 */
	private long mTime;
	/**
	 * 15 minutes in milliseconds (15 * 60 * 1000 = 900,000); chooseAlarm overwrites it.
	 */
	private long mDuration = 15 * 60 * 1000;
	/**
	 * Bitmask of TuneInAlarmRepeat values; 0 means the alarm fires once and does not repeat.
	 */
	private int mRepeat = 0;
	/**
	 * Percent of the music stream's maximum volume, shown as e.g. "75%".
	 */
	private int mVolume = 100;
    private String mStationId;
    private String mStationName;

	private DialogAdapter mDialogAdapter;
	
    /**
     * Wraps one weekday with its checked state so the repeat dialog can edit days by list index
     * and then rebuild the mask.
     */
    private class DayOfWeekItem
    {
    	private boolean mSelected = false;
    	private TuneInAlarmRepeat mDayOfWeek;

    	DayOfWeekItem(TuneInAlarmRepeat dayOfWeek, int repeat)
    	{
    		mDayOfWeek = dayOfWeek;
			int value = mDayOfWeek.value();
    		// A day starts checked when its bit is set in the current repeat mask.
    		mSelected = (repeat & value) != 0;
    	}
    	
    	public String toString()
    	{
    		return DateUtils.getDayOfWeekString(mDayOfWeek.toCalendarDayOfWeek(), DateUtils.LENGTH_MEDIUM);
    	}
    	
    	public CharSequence getText()
    	{
    		return toString();
    	}

    	public TuneInAlarmRepeat getDayOfWeek()
    	{
    		return mDayOfWeek;
    	}
    	
    	public int getCalendarDayOfWeek()
    	{
    		return mDayOfWeek.toCalendarDayOfWeek();
    	}

    	public boolean getSelected()
    	{
    		return mSelected;
    	}
    	
    	public void setSelected(boolean newValue)
    	{
    		mSelected = newValue;
    	}
    }
    
	/**
	 * mAlarmDialog and mDialogAdapter are kept, so dialogIsShowing and dismissDialog still work
	 * after a dismiss.
	 */
	private void detach() {
		mContext = null;
		mTextAlarmEnableDescription = null;
		mTextAlarmRepeatDescription = null;
		mTextAlarmTimeDescription = null;
		mTextAlarmVolumeDescription = null;
		mTextAlarmDurationDescription = null;
	}
	
	/**
	 * Seconds and milliseconds are zeroed before formatting, and the format follows the user's 12-
	 * or 24-hour preference.
	 */
	private String getTimeForDescription() {
		Calendar hourMinute = Calendar.getInstance();
		hourMinute.setTimeInMillis(mTime);
		hourMinute.set(Calendar.SECOND, 0);
		hourMinute.set(Calendar.MILLISECOND, 0);
		java.text.DateFormat timeFormat = DateFormat.getTimeFormat(mContext);
		return timeFormat.format(hourMinute.getTime());
	}

	private String getEnableAlarmDescription() {
		if (mEnabled) {
			// Prefers the station name and falls back to the id when the name is null or empty;
			// with neither set the description is an empty string.
			String cdnGuideIdString = mStationName != null ? mStationName : "";
			if (TextUtils.isEmpty(cdnGuideIdString) && mStationId != null) {
				cdnGuideIdString = mStationId;
			}
			return cdnGuideIdString;
		} else {
			return mContext.getString(R.string.settings_alarm_disabled);
		}
	}

	private CharSequence getEnableAlarmDuration() {
        // A disabled alarm, or one with zero duration, shows the "never" string instead of a
        // length.
        if (mEnabled && mDuration > 0) {
			return getAlarmDurationFromMSec(mDuration);
		}
		return mContext.getString(R.string.settings_alarm_repeat_never);
	}
	
    /**
     * Splits milliseconds into whole hours and leftover minutes and drops any seconds. For
     * example, 5,400,000 ms gives hours = 1 and minutes = 30, which replace the two placeholders
     * in the localized template.
     */
    private String getAlarmDurationFromMSec(long ms) {
		long hours   = (ms / (1000 * 60 * 60));
	    long minutes = (ms % (1000 * 60 * 60)) / (1000 * 60);
		String formatted = mContext.getString(R.string.settings_alarm_duration_time);
		if (!TextUtils.isEmpty(formatted))
		{
			formatted = formatted.replace("%%(hour)%%", Long.toString(hours));
			formatted = formatted.replace("%%(minute)%%", Long.toString(minutes));
		}
		
		return formatted;
	} 

	/**
	 * Each row is an anonymous DialogItem. Its onClick opens the matching sub-dialog, and its
	 * onCreate captures the row's description view and fills it from the current field.
	 */
	private DialogAdapter buildDialogAdapter() {
		final DialogAdapter adapter = new DialogAdapter();
        final DialogItem itemRepeat = new DialogItem(mContext.getString(R.string.settings_alarm_repeat_title), false) {
			@Override
            public void onClick() {
                    onAlarmRepeat();
			}

			@Override
			public void onCreate() {
				mTextAlarmRepeatDescription = getDescriptionView();
				updateAlarmRepeatDescription();
			}
		};
        final DialogItem itemTime = new DialogItem(mContext.getString(R.string.settings_alarm_time_title), false) {
			@Override
            public void onClick() {
				onAlarmTime();
			}

			@Override
			public void onCreate() {
				mTextAlarmTimeDescription = getDescriptionView();
				updateAlarmTimeDescription();
			}
		};
		final DialogItem itemDuration = new DialogItem(mContext.getString(R.string.settings_alarm_duration_title), false) {
			@Override
            public void onClick() {
				onAlarmDuration();
			}

			@Override
			public void onCreate() {
				mTextAlarmDurationDescription = getDescriptionView();
				updateAlarmDurationDescription();
			}
		};
		itemDuration.setEnabled(mEnabled);
		final DialogItem itemVolume = new DialogItem(mContext.getString(R.string.settings_alarm_volume_title), false) {
			@Override
            public void onClick() {
				onAlarmVolume();
			}

			@Override
			public void onCreate() {
				mTextAlarmVolumeDescription = getDescriptionView();
				updateAlarmVolumeDescription();
			}
		};
		
		DialogItem itemEnable = new DialogItem(mContext.getString(R.string.settings_alarm_enable_title), true) {
			@Override
            public void onClick() {
				// Flips the enabled flag first, so the base click and the four dependent rows all
				// see the new value.
				mEnabled = !mEnabled;
                // let the base item update its checked state
                super.onClick();
				itemTime.setEnabled(mEnabled);
				itemRepeat.setEnabled(mEnabled);
				itemVolume.setEnabled(mEnabled);
				itemDuration.setEnabled(mEnabled);
				// Redraws the rows so their enabled or greyed state matches the flag.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCreate() {
				mTextAlarmEnableDescription = getDescriptionView();
				updateAlarmEnableDecription();
			}
		};

        // onClick toggles the value back while syncing the dependent items
        mEnabled = !mEnabled;
        itemEnable.onClick();

		// The order of addItem calls sets the row order and the positions that the list click
		// listener maps back to items.
		adapter.addItem(itemEnable);
        adapter.addItem(itemDuration);
        adapter.addItem(itemRepeat);
        adapter.addItem(itemTime);
        adapter.addItem(itemVolume);
        
		return adapter;
	}
	
	/**
	 * Only the main dialog's Save button is affected; nothing happens before chooseAlarm has
	 * created the dialog.
	 */
	private void enableDialog(boolean isEnable) {
		if (mAlarmDialog != null) {
            mAlarmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnable);
		}
	}
	
    /**
     * Searches depth first and returns the first focusable ViewGroup, starting with the group
     * itself. It only descends into children that are ViewGroups, so a focusable leaf view is
     * never returned.
     */
    private static View findFocusable(ViewGroup group)
    {
    	if (group != null)
    	{
    		if (group.isFocusable())
    		{
    			return group;
    		}
    		
    		int count = group.getChildCount();
    		for (int i = 0; i < count; i++)
    		{
    			View child = group.getChildAt(i);
       			if (child != null && child instanceof ViewGroup)
       			{
       				View focusable = findFocusable((ViewGroup)child);
       				if (focusable != null)
    	    		{
    	    			return focusable;
       				}
       			}
    		}
    	}
    	return null;
    }
    
	private void notifyChangeToAdaptor() {
		if (mDialogAdapter != null) {
			mDialogAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Returns early if detach has already cleared the context.
     */
    private void onAlarmVolume() {
        if (mContext == null)
            return;
        final ThemedAlertDialog dialog = new ThemedAlertDialog(mContext);
        final View layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.settings_alarm_volume, null);
        dialog.setView(layout);
        dialog.setTitle(mContext.getString(R.string.settings_alarm_volume_title));
        dialog.setCancelable(true);

        // The seek bar works in stream volume steps, while mVolume is stored as a percent.
        int volumeMax = 10; // fallback if the audio service is unavailable
        // let find out maximal allowed volume
        AudioManager audioManager = null;
        if (mContext != null)
            audioManager = (AudioManager) mContext.getSystemService(android.content.Context.AUDIO_SERVICE);
        if (audioManager != null) {
            volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        final SeekBar seekBarAlarmVolume = (SeekBar) layout.findViewById(R.id.settings_alarm_volume);
        seekBarAlarmVolume.setMax(volumeMax);
        // Percent is turned into steps by adding step - 1 before scaling. For example, with a
        // stream maximum of 15 the step is 6, so 50% becomes (50 + 6 - 1) * 15 / 100 = 8.
        int step = 100 / volumeMax;
        int volumeCurrent = Math.min(volumeMax, Math.max(0, ((mVolume + step - 1) * volumeMax / 100))); // round volume up to the nearest step
        seekBarAlarmVolume.setProgress(volumeCurrent);

        final int volumeLimit = volumeMax;
        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.button_save),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Converts back by truncation, so saving step 8 of 15 stores 53%, not the
                        // original 50%.
                        int changed = seekBarAlarmVolume.getProgress() * 100 / volumeLimit;
                        // The description and adapter are refreshed only when the value actually
                        // changed.
                        if (mVolume != changed) {
                            mVolume = changed;
                            updateAlarmVolumeDescription();
                            notifyChangeToAdaptor();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * The picker shows mTime's hour and minute in local time and follows the user's 12- or 24-hour
     * setting.
     */
    private void onAlarmTime() {
        final View layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_alarm_time, null);
        final ThemedAlertDialog dialog = new ThemedAlertDialog(mContext);
        dialog.setView(layout);
        dialog.setTitle(mContext.getString(R.string.settings_alarm_time_title));
		dialog.setCancelable(true);

        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.settings_alarm_time);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        
        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.button_save), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {
                Calendar calendar = Calendar.getInstance();
                // Keeps mTime's date and replaces only the hour and minute, so the result may lie
                // in the past; onHandleSave moves it forward on save.
                calendar.setTimeInMillis(mTime);
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long timeChanged = calendar.getTimeInMillis();
                if (timeChanged != mTime) {
                    mTime = timeChanged;
                    updateAlarmTimeDescription();
                    notifyChangeToAdaptor();
                }
                dialog.dismiss();
            }
        });
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {
                dialog.dismiss();
            }
        });
        dialog.show();
        
    }
    
    /**
     * Reuses the time layout but reveals its hint and forces 24-hour mode, so the picker's hour
     * and minute read as a length rather than a clock time.
     */
    private void onAlarmDuration() {
    	
        final View layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_alarm_time, null);
        final ThemedAlertDialog dialog = new ThemedAlertDialog(mContext);

        final TextView timeHint = (TextView)layout.findViewById(R.id.settings_alarm_time_hint);
        timeHint.setText(mContext.getString(R.string.settings_time_hint));
        timeHint.setVisibility(View.VISIBLE);

        dialog.setView(layout);

        dialog.setTitle(mContext.getString(R.string.settings_alarm_duration_title));
        
        dialog.setCancelable(true);

        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.settings_alarm_time);

        // For the 900,000 ms default this gives 0 hours and 15 minutes.
        long dt_hr = mDuration/(1000*60*60);
        long dt_min = (mDuration % (1000*60*60)) / (1000*60);

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour((int)dt_hr);
        timePicker.setCurrentMinute((int)dt_min);

        
        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.button_save), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {
                long dt_hr = timePicker.getCurrentHour();
                long dt_min = timePicker.getCurrentMinute();
                // For example, 1 hour 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms.
                long durationChanged = dt_hr*(1000*60*60) + (dt_min*(1000*60));
                if (durationChanged != mDuration) {
                    mDuration = durationChanged;
                    updateAlarmDurationDescription();
                    notifyChangeToAdaptor();
                }
                dialog.dismiss();
            }
        });
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    
	private void onAlarmRepeat() 
	{
		final ThemedAlertDialog dialog = new ThemedAlertDialog(mContext) ;

        // create items
        final List<DayOfWeekItem> listItems = new ArrayList<DayOfWeekItem>();
        // Builds the seven days from Sunday to Saturday, each checked from its bit in mRepeat.
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Sunday, mRepeat));
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Monday, mRepeat));
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Tuesday, mRepeat));
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Wednesday, mRepeat));
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Thursday, mRepeat));
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Friday, mRepeat));
        listItems.add(new DayOfWeekItem(TuneInAlarmRepeat.Saturday, mRepeat));
        
        // add local first week day to top of list
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        int size = listItems.size();
        for (int i = 0; i < size; i++) {
			DayOfWeekItem item = listItems.get(0);
			if (item.getCalendarDayOfWeek() == firstDayOfWeek) {
				break;
			} else {
				listItems.remove(0);
				listItems.add(item);
			}
        }

        // These arrays follow the rotated list order, so the index the listener receives matches
        // listItems.
        CharSequence[] items = new CharSequence[listItems.size()];
        boolean[] itemChecks = new boolean[listItems.size()];

        for ( int i = 0 ; i < listItems.size(); i++ ) {
            items[i] = listItems.get(i).getText() ;
            itemChecks[i] = listItems.get(i).getSelected();
        }

        dialog.setMultiChoiceItems( items, itemChecks, new android.content.DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which, boolean isChecked)
            {
                ((DayOfWeekItem)listItems.get(which)).setSelected(isChecked);
            }
        });

		dialog.setTitle(mContext.getString(R.string.settings_alarm_repeat_title));

		dialog.setCancelable(true);

        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.button_save), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {

                // ORs together the value of each checked day; no checked days gives 0, which means
                // a one-shot alarm.
                int bitMask = 0;

                for ( int i = 0 ; i < listItems.size(); i++ ) {
                    if ( listItems.get(i).getSelected() )
                    {
                    	bitMask |= listItems.get(i).getDayOfWeek().value();
                    }
                }

                if (mRepeat != bitMask) {
                    if (bitMask == 0) {
                        mRepeat = 0;

                    }
                    else {
                        mRepeat = bitMask;
                    }
                    updateAlarmRepeatDescription();
                    notifyChangeToAdaptor();
                }
                
                dialog.dismiss();
            }
        });
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {
                dialog.dismiss();
            }
        });

        dialog.show();
	}

    /**
     * Disables the main Save button and shows a toast; no code here turns the button back on.
     */
    private void showRecordingsAndAlarmConflictErrorMessage() 
    {
    	enableDialog(false); 
        if (mContext != null)
        {
             Toast.makeText(mContext, 
            		 mContext.getString(R.string.settings_recordings_alarm_conflict),
            		 Toast.LENGTH_LONG).show();
    	}
	}
    
	private void updateAlarmDurationDescription() {
		if (mTextAlarmDurationDescription != null) {
			mTextAlarmDurationDescription.setText(getEnableAlarmDuration());
		}		
	}
	
	/**
	 * Lists the selected days in the locale's week order, joined with ", ", or returns the "never"
	 * string when no day matches. For example, a mask holding the Monday and Friday bits, with
	 * Sunday as the first day, gives "Mon, Fri".
	 */
	private String getRepeatText(int repeat) {
		String str = "";
		List<TuneInAlarmRepeat> weekDays = new ArrayList<TuneInAlarmRepeat>();
		for (TuneInAlarmRepeat repeatDay : TuneInAlarmRepeat.values()) {
			weekDays.add(repeatDay);
		}
		// Uses the same head-to-tail rotation as the repeat dialog, bounded by the list size.
		int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek(); 
		for (int i = 0; i < weekDays.size(); i++) {
			TuneInAlarmRepeat repeatDay = weekDays.get(0);
			if (repeatDay.toCalendarDayOfWeek() == firstDayOfWeek) {
				break;
			} else {
				weekDays.remove(0);
				weekDays.add(repeatDay);
			}
		}
		// Walks backwards so that each removal leaves the indexes still to be visited unchanged.
		for ( int i = (weekDays.size() - 1) ; i >= 0; i-- ) {
			TuneInAlarmRepeat repeatDay = weekDays.get(i);
			int value = repeatDay.value();
			if ((value & repeat) == 0)
			{
				weekDays.remove(i);
			}
		}
		if (weekDays.size() > 0)
		{
			for (int i = 0; i < weekDays.size(); i ++)
			{
				if (str.length() > 0)
				{
					str += ", ";
				}
				TuneInAlarmRepeat item = weekDays.get(i);
				str += DateUtils.getDayOfWeekString(item.toCalendarDayOfWeek(), DateUtils.LENGTH_SHORT);
			}
		}
		else
		{
			str = mContext.getString(R.string.settings_alarm_repeat_never);
		}

		return str;
	}

	private void updateAlarmRepeatDescription() {
		if (mTextAlarmRepeatDescription != null) {
			String text = getRepeatText(mRepeat);
			mTextAlarmRepeatDescription.setText(text);
		}
	}

	private void updateAlarmTimeDescription() {
		if (mTextAlarmTimeDescription != null) {
			mTextAlarmTimeDescription.setText(getTimeForDescription());
		}
	}

	private void updateAlarmVolumeDescription() {
		if (mTextAlarmVolumeDescription != null) {
			mTextAlarmVolumeDescription.setText(mVolume + "%");
		}
	}

	/**
	 * A negative repeat, duration or volume means using the value stored by the alarm clock
	 * manager, and a negative time means now. A null context returns without showing anything.
	 */
	public void chooseAlarm(Context context, boolean isEnable, 
            String cdnPlayId, String cdnPlayName, int repeat, long time, 
            long duration, int volume) {
		if (context == null)
			return ;

		mContext = context;
        mEnabled = isEnable;
        mStationId = cdnPlayId;
        mStationName = cdnPlayName;
        
        AlarmClockManager alarmManager = TuneIn.get().getAlarmClockManager();

        mRepeat = repeat < 0 ? alarmManager.getRepeat(context) : repeat;
        mDuration = duration < 0 ? alarmManager.getDuration(context) : duration;
        mVolume = volume < 0 ? alarmManager.getVolume(context) : volume; 
        mTime = time < 0 ? System.currentTimeMillis() : time;
        
        // The adapter is built after every field is set, because its rows read mEnabled and format
        // their descriptions during construction and onCreate.
        mAlarmDialog = new ThemedAlertDialog(mContext);
        mDialogAdapter = buildDialogAdapter();
		mAlarmDialog.setAdapter(mDialogAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListView lv = mAlarmDialog.getListView();
						Object o = lv.getItemAtPosition(which);
						if (o instanceof DialogItem) {
							DialogItem item = (DialogItem) o;
							item.onClick();
						}
					}
				});
		mAlarmDialog.setTitle(mContext.getString(R.string.settings_alarm_title));
		mAlarmDialog.setCancelable(true);
        mAlarmDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.button_save), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which ) {
            	onHandleSave();
            }
        });
        // A null listener means Cancel only closes the dialog and saves nothing.
        mAlarmDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_cancel), (android.content.DialogInterface.OnClickListener)null);
        // Dismissing the dialog for any reason, whether Save, Cancel or back, runs detach.
        mAlarmDialog.getAlertDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                detach();
            }
        });
		ListView lv = mAlarmDialog.getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
				// Sets the clicked index's name and description to the highlight color and every
				// other visible row to the normal color.
				for (int i = 0; i < mDialogAdapter.getCount(); i++) {
					View v = adapterView.getChildAt(i);
					if (v != null) {
						int color = mContext.getResources().getColor((i == which ? R.color.tuneinWhiteHigh : R.color.tuneinWhite));
						TextView name = (TextView) v.findViewById(R.id.name);
						if (name != null) {
							name.setTextColor(color);
						}
						TextView description = (TextView) v.findViewById(R.id.description);
						if (description != null) {
							description.setTextColor(color);
						}
					}
				}
				// This listener replaces the one setAdapter installed, so it opens the row too.
				DialogItem item = (DialogItem) mDialogAdapter.getItem(which);
				// Rows greyed out by a disabled alarm ignore clicks.
				if (item.isEnabled()) {
					item.onClick();
				}
			}
		});
		android.app.AlertDialog dialog = mAlarmDialog.getAlertDialog();
		// Applied to the underlying AlertDialog just before it is shown.
		dialog.setInverseBackgroundForced(true);
        mAlarmDialog.show();
	}
	
	/**
	 * 
	 * Returns true if the dialog is checked to be showing.
	 * @return a boolean indicating whether the dialog is showing
	 */
	public boolean dialogIsShowing() {
		if (mAlarmDialog != null && mAlarmDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Dismiss the alarm settings dialog if it has been created.
	 */
	public void dismissDialog() {
        if (mAlarmDialog != null)
        {
        	mAlarmDialog.dismiss();
        }
	}

    /*
     * If no repeat days are set for the alarm and its time is in the past,
     * it is moved forward by whole days until it lies in the future.
     */
    private void bumpToNextDayIfNecessary()
    {
        // Alarms with repeat days are handled by updateToNextRepeatedDayIfNecessary instead.
        if (mRepeat != 0)
        {
            return;
        }
		Calendar calendarCurrent = Calendar.getInstance();
		calendarCurrent.setTimeInMillis(mTime);
		// Uses <= so a time equal to now is also moved. For example, if the alarm was yesterday
		// 07:00 and it is now 08:00, one day gives today 07:00, which is still past, and a second
		// day gives tomorrow 07:00.
		while ( calendarCurrent.getTimeInMillis() <= System.currentTimeMillis() ) {
			calendarCurrent.add(Calendar.DATE,1);
		}
		mTime = calendarCurrent.getTimeInMillis();
    }
    
    private void updateToNextRepeatedDayIfNecessary()
    {
        if (mRepeat == 0)
        {
            return;
        }
        
        // Only the hour and minute are kept from mTime; the date is rebuilt from today.
        int [] hm = Utils.utcToHourMinute(mTime);

        int hr = hm[0];
        int min = hm[1];

    	Calendar calendarToday = Calendar.getInstance() ;
		calendarToday.set( Calendar.HOUR_OF_DAY, hr );
		calendarToday.set( Calendar.MINUTE, min );
		calendarToday.set( Calendar.SECOND, 0 );
		calendarToday.set( Calendar.MILLISECOND, 0 );    	
    	
		long timeOffset = calendarToday.getTimeInMillis();
    	
		int dayOfWeek = calendarToday.get( Calendar.DAY_OF_WEEK );
		
		// Checks the weekday bit as 1 << (DAY_OF_WEEK - 1), so Sunday (1) tests bit 0 and Saturday
		// (7) tests bit 6. The alarm moves when today's time has already passed or today is not a
		// selected day.
		if ( timeOffset < System.currentTimeMillis() || (mRepeat&( 1 << (dayOfWeek-1 ))) == 0)
        {
            // find how many days ahead the next repeat day is
            int nextDayOffset = 0;
            // Steps through the next seven weekdays, wrapping 7 back to 1, until one has its bit
            // set. For example, on a Wednesday (4) after the alarm time with only bit 1 (Monday)
            // set, the steps are Thursday 1, Friday 2, Saturday 3, Sunday 4 and Monday 5, giving a
            // 5-day offset. If only today is selected, the offset is 7.
            for ( int i = 0; i < 7; i++ ) {
                dayOfWeek++;
                if ( dayOfWeek > 7 )
                {
                    dayOfWeek = 1;
                }
                nextDayOffset += 1;
                if ( (mRepeat&( 1 << (dayOfWeek-1 ))) != 0 )
                    break;
            }
            calendarToday.add( Calendar.DATE, nextDayOffset );
            timeOffset = calendarToday.getTimeInMillis();
     }

		mTime = timeOffset;
    }

    private void updateAlarmEnableDecription()
    {
        // Unlike the other update methods this has no null guard; its only caller is the enable
        // row's onCreate, which assigns the view first.
        mTextAlarmEnableDescription.setText(getEnableAlarmDescription());
    }
    
    private void onHandleSave()
    {
        // One of these two calls changes mTime, depending on whether mRepeat is zero, and both run
        // before the conflict check so it tests the real next firing time.
        bumpToNextDayIfNecessary();
        updateToNextRepeatedDayIfNecessary();
		// Only an enabled alarm is checked for conflicts; on a conflict nothing is saved and
		// onChanged is not called.
		if (mEnabled && TuneIn.get().getScheduledRecordingManager().isConflict(mContext, mTime, mDuration, mRepeat))
		{
			showRecordingsAndAlarmConflictErrorMessage();
		} else {
            // Existing alarms are cancelled even when the alarm is being disabled, so saving a
            // disabled alarm removes it.
            TuneIn.get().getAlarmClockManager().cancelAll(mContext);
            if (mEnabled) {
                TuneIn.get().getAlarmClockManager().add(mContext, mTime, mDuration, mRepeat, mStationId, mStationName, mVolume);
            }
			onChanged();

            TuneInEventReporter eventReporter = new TuneInEventReporter();
            eventReporter.reportEvent(EventReport.create(AnalyticsConstants.EventCategory.FEATURE, AnalyticsConstants.EventAction.ALARM,
                    mEnabled ? "enable" : "disable"));		
		}
    }
    
	/**
	 * Runs after the alarm manager has been updated and before the analytics event is sent.
	 */
	protected abstract void onChanged();

}
