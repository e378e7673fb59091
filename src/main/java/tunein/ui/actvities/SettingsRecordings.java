/*
 * Shows a scheduled-recording settings dialog for one station and saves the result through the
 * app's scheduled recording manager. scheduleRecording fills the shared fields (enabled flag,
 * repeat day mask, start time, duration, station) and builds a list dialog whose four items open
 * the repeat, time and duration sub-dialogs. Each sub-dialog writes back into those same fields,
 * refreshes the row descriptions through the adapter, and runs a conflict check that turns the
 * main Save button off or on. On Save the time is moved to the next valid occurrence, existing
 * schedules are cancelled and at most one is added; dismissing the dialog drops the activity and
 * view references.
 */
package tunein.ui.actvities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.player.TuneInAlarmRepeat;
import tunein.ui.helpers.DialogAdapter;
import tunein.ui.helpers.DialogItem;

import utility.Utils;

public abstract class SettingsRecordings {
    /**
     * Edited in place by the toggle row; the duration, repeat and time rows are enabled only while
     * this is true.
     */
    protected boolean recordingEnabled = false;
    /**
     * Bitmask of repeat days; 0 means a one-shot recording, which changes how the start time is
     * moved forward before saving.
     */
    protected int repeat = 0;
    /**
     * Length of the recording in milliseconds; the default is 3,600,000, one hour.
     */
    protected long recordingDuration = 60 * 60 * 1000;
    /**
     * Start time in epoch milliseconds; only its hour and minute are shown to the user, and the
     * day part is recomputed before saving.
     */
    protected long time = 0;
    protected String stationId;
    protected String stationName;
    protected boolean showGroupControls = false;
    /**
     * Set by scheduleRecording and nulled by detach when the dialog is dismissed, so code that
     * runs later must allow for null.
     */
    protected Activity context = null;
    /**
     * The main dialog; sub-dialogs reach its Save button through enableDialog.
     */
    ThemedAlertDialog scheduleRecordingsDialog = null;
    DialogAdapter adapter;
    protected TextView textRecordEnableDescription;
    protected TextView textRecordDurationDescription;
    protected TextView textAlarmTimeDescription;
    protected TextView textAlarmRepeatDescription;
    protected TextView textAlarmEnableDescription;

    /**
     * Turns the main dialog's Save button on or off; showErrorMessage turns it off on a conflict,
     * and a later edit without a conflict turns it back on.
     */
    protected void enableDialog(boolean enable) {
        if (scheduleRecordingsDialog != null) {
            Button button = scheduleRecordingsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setEnabled(enable);
        }
    }

    public boolean getEnabled() {
        return recordingEnabled;
    }

    protected long getRecordingDuration() {
        return recordingDuration;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * Builds a comma-separated list of short day names for the set bits of repeat, ordered from
     * the locale's first day of the week. For example, a mask holding Monday and Wednesday gives
     * "Mon, Wed", and an empty mask gives the "never" string.
     */
    protected String getRepeatText(int repeat) {
        String str = "";

        List<TuneInAlarmRepeat> codes = new ArrayList<TuneInAlarmRepeat>();
        for (TuneInAlarmRepeat currentDay : TuneInAlarmRepeat.values()) {
            codes.add(currentDay);
        }

        // always start at first day of week
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        // Rotates the list one step at a time until the locale's first day leads; the loop runs at
        // most once per element, so it stops even if no entry matches.
        for (int i = 0; i < codes.size(); i++) {
            TuneInAlarmRepeat firstDay = codes.get(0);
            if (firstDay.toCalendarDayOfWeek() == firstDayOfWeek) break;
            codes.remove(0);
            codes.add(firstDay);
        }

        // Walks backwards so that removing an unset day does not shift the indices still to be
        // visited.
        for (int i = codes.size() - 1; i >= 0; i--) {
            TuneInAlarmRepeat currentDay = (TuneInAlarmRepeat) codes.get(i);
            if ((currentDay.value() & repeat) == 0) {
                codes.remove(i);
            }
        }

        if (codes.size() > 0) {
            for (int i = 0; i < codes.size(); i++) {
                if (str.length() > 0) str += ", ";
                str += DateUtils.getDayOfWeekString(((TuneInAlarmRepeat) codes.get(i)).toCalendarDayOfWeek(), DateUtils.LENGTH_SHORT);
            }
        } else {
            // repeat not set - display never
            str = context.getString(R.string.settings_alarm_repeat_never);
        }
        return str;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public long getTime() {
        return time;
    }

    /**
     * Depth-first search for the first focusable ViewGroup, starting with vg itself; children that
     * are not ViewGroups are never returned. Returns null for a null input or when none is found.
     */
    protected static View findFocusable(ViewGroup vg) {
        if (vg == null) {
            return null;
        }

        if (vg.isFocusable()) {
            return vg;
        }

        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            if (v != null && v instanceof ViewGroup) {
                v = findFocusable((ViewGroup) v);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Refreshes the dialog rows after a field changes; does nothing before scheduleRecording has
     * created the adapter.
     */
    protected void notifyChangeToAdaptor() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after a successful Save, once the schedule has been stored or cancelled.
     */
    abstract public void onChanged();

    /**
     * Opens a multi-choice dialog of the seven weekdays, each checked from the current repeat
     * mask. Choices are held in the items and merged into repeat only on Save, so Cancel leaves
     * the mask as it was.
     */
    protected void onAlarmRepeat() {
        final int size;
        final Context context = this.context;
        final ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        final List<DayOfWeekItem> items = new ArrayList<DayOfWeekItem>();
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Sunday, repeat));
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Monday, repeat));
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Tuesday, repeat));
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Wednesday, repeat));
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Thursday, repeat));
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Friday, repeat));
        items.add(new DayOfWeekItem(TuneInAlarmRepeat.Saturday, repeat));

        // always start at first day of week
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        // Same rotation as getRepeatText, done before the label and checked arrays are built so
        // that each list index in the click listener matches an entry in items.
        for (int i = 0, c = items.size(); i < c; i++) {
            DayOfWeekItem item = items.get(0);
            if (item.getCalendarDayOfWeek() == firstDayOfWeek) {
                break;
            }
            items.remove(0);
            items.add(item);
        }

        size = items.size();
        final CharSequence[] array = new CharSequence[size];
        final boolean[] selected = new boolean[size];
        for (int i = 0, c = items.size(); i < c; i++) {
            array[i] = items.get(i).getText();
            selected[i] = items.get(i).getSelected();
        }

        DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean selected) {
                if (which >= 0 && which < items.size()) {
                    items.get(which).setSelected(selected);
                }
            }
        };

        dialog.setMultiChoiceItems(array, selected, listener);
        dialog.setTitle(context.getString(R.string.settings_repeat));
        dialog.setCancelable(true);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ORs every item's bit, or 0 for unchecked items, into a new mask; unchecking all
                // days gives 0, which turns the recording into a one-shot.
                int temp = 0;
                for (int i = 0; i < items.size(); i++) {
                    temp |= items.get(i).getDayOfWeekMask();
                }

                if (repeat != temp) {
                    repeat = temp;
                    notifyChangeToAdaptor();
                }

                // The check uses the new mask together with the current time and duration; a
                // conflict disables the main Save button and shows a toast.
                if (TuneIn.get().getAlarmClockManager().isConflict(SettingsRecordings.this.context, time, recordingDuration, temp)) {
                    showErrorMessage();
                } else {
                    enableDialog(true);
                }
            }
        });

        // Does nothing; the unsaved choices are simply dropped with the items list.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }

    /**
     * Lets the user pick an hour and minute in the locale's 12- or 24-hour style, starting from
     * the current time value, and stores it as today at that time.
     */
    protected void onAlarmTime() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.settings_alarm_time, null);

        final ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setView(view);
        dialog.setTitle(context.getString(R.string.settings_time));
        dialog.setCancelable(true);

        final TimePicker timeCtrl = (TimePicker) view.findViewById(R.id.settings_alarm_time);
        final Calendar currentAlarm = Calendar.getInstance();
        currentAlarm.setTimeInMillis(time);

        timeCtrl.setIs24HourView(DateFormat.is24HourFormat(context));
        timeCtrl.setCurrentHour(currentAlarm.get(Calendar.HOUR_OF_DAY));
        timeCtrl.setCurrentMinute(currentAlarm.get(Calendar.MINUTE));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar newAlarm = Calendar.getInstance();

                // take focus away from controls
                View focus = SettingsRecordings.findFocusable(timeCtrl);
                if (focus != null) {
                    focus.requestFocus();
                    focus.clearFocus();
                }

                int hour = timeCtrl.getCurrentHour();
                int minute = timeCtrl.getCurrentMinute();

                // Keeps today's date and replaces only the time of day, with seconds and
                // milliseconds at zero so the stored value falls exactly on the minute.
                newAlarm.set(Calendar.HOUR_OF_DAY, hour);
                newAlarm.set(Calendar.MINUTE, minute);
                newAlarm.set(Calendar.SECOND, 0);
                newAlarm.set(Calendar.MILLISECOND, 0);

                // set/reset alarm time only
                time = newAlarm.getTime().getTime();
                // For a one-shot recording this moves a time that has already passed today to the
                // next day; repeating schedules are adjusted later on Save.
                bumpToNextDayIfNecessary();

                // hide keyboard
                int numChildren = timeCtrl.getChildCount();
                for (int i = 0; i < numChildren; i++) {
                    Utils.showKeyboard(timeCtrl.getChildAt(i), false);
                }
                notifyChangeToAdaptor();

                if (TuneIn.get().getAlarmClockManager().isConflict(SettingsRecordings.this.context, time, recordingDuration, repeat)) {
                    showErrorMessage();
                } else {
                    enableDialog(true);
                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // hide keyboard
                int numChildren = timeCtrl.getChildCount();
                for (int i = 0; i < numChildren; i++) {
                    Utils.showKeyboard(timeCtrl.getChildAt(i), false);
                }
            }
        });

        dialog.show();
    }

    /**
     * Reuses the time-picker layout as a duration editor in 24-hour mode, so hours can range from
     * 0 to 23 and the longest duration is 23:59.
     */
    protected void onRecordingDuration() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.settings_alarm_time, null);

        TextView text = (TextView) view.findViewById(R.id.settings_alarm_time_hint);
        text.setText(context.getString(R.string.settings_time_hint));
        text.setVisibility(View.VISIBLE);

        final ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setView(view);
        dialog.setTitle(context.getString(R.string.settings_recordings_duration_title));
        dialog.setCancelable(true);

        final TimePicker timeCtrl = (TimePicker) view.findViewById(R.id.settings_alarm_time);

        // Splits milliseconds into picker values; for example, 5,400,000 ms gives 1 hour and 30
        // minutes.
        long hours = recordingDuration / (60 * 60 * 1000);
        long minutes = (recordingDuration % (60 * 60 * 1000)) / (60 * 1000);

        timeCtrl.setIs24HourView(true);
        timeCtrl.setCurrentHour((int) hours);
        timeCtrl.setCurrentMinute((int) minutes);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // take focus away from controls
                View focus = SettingsRecordings.findFocusable(timeCtrl);
                if (focus != null) {
                    focus.requestFocus();
                    focus.clearFocus();
                }

                // Converts the picker back to milliseconds, so 1:30 gives 5,400,000; the largest
                // value, 23:59, is 86,340,000 and fits in an int.
                long timoutMSec = ((timeCtrl.getCurrentHour() * 60 * 60) + (timeCtrl.getCurrentMinute() * 60)) * 1000;

                // A zero duration (00:00) is ignored, which leaves recordingDuration unchanged.
                if (timoutMSec > 0) {
                    // hide keyboard
                    int numChildren = timeCtrl.getChildCount();
                    for (int i = 0; i < numChildren; i++) {
                        Utils.showKeyboard(timeCtrl.getChildAt(i), false);
                    }
                    dialog.dismiss();

                    recordingDuration = timoutMSec;

                    if (TuneIn.get().getAlarmClockManager().isConflict(SettingsRecordings.this.context, time, recordingDuration, repeat)) {
                        showErrorMessage();
                    } else {
                        enableDialog(true);
                    }
                    notifyChangeToAdaptor();
                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // hide keyboard
                int numChildren = timeCtrl.getChildCount();
                for (int i = 0; i < numChildren; i++) {
                    Utils.showKeyboard(timeCtrl.getChildAt(i), false);
                }
            }
        });

        dialog.show();
    }

    /**
     * Only for one-shot recordings (repeat is 0): adds whole days until the time is strictly after
     * now. For example, 07:00 today at a current time of 09:00 becomes 07:00 tomorrow.
     */
    private void bumpToNextDayIfNecessary() {
        if (repeat != 0) {
            return;
        }

        Calendar alarmCal = Calendar.getInstance();
        alarmCal.setTimeInMillis(time);
        while (alarmCal.getTimeInMillis() <= System.currentTimeMillis()) {
            alarmCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        time = alarmCal.getTimeInMillis();
    }

    /**
     * Only for repeating recordings: keeps the stored hour and minute and moves the date to the
     * nearest day whose bit is set, counting today if that time is still ahead. Day bits are
     * tested as 1 << (Calendar day - 1), so Sunday is bit 0 and Saturday is bit 6.
     */
    private void updateToNextRepeatedDayIfNecessary() {
        if (repeat == 0) {
            return;
        }

        int[] times = Utils.utcToHourMinute(time);
        int hour = times[0];
        int min = times[1];

        Calendar alarmCal = Calendar.getInstance();
        alarmCal.set(Calendar.HOUR_OF_DAY, hour);
        alarmCal.set(Calendar.MINUTE, min);
        alarmCal.set(Calendar.SECOND, 0);
        alarmCal.set(Calendar.MILLISECOND, 0);

        long newTime = alarmCal.getTimeInMillis();
        int today = alarmCal.get(Calendar.DAY_OF_WEEK);
        // Example: today is Wednesday (4) and only Friday is set; Thursday is checked after one
        // day and Friday after two, so two days are added. If only today is set and the time has
        // passed, the loop wraps Saturday to Sunday and stops after 7 days, at the same weekday
        // next week.
        if (newTime < System.currentTimeMillis() || (repeat & (1 << (today - 1))) == 0) {
            int days = 0;
            for (int i = 0; i < 7; i++) {
                int day = today + 1;
                if (day > Calendar.SATURDAY) {
                    day = Calendar.SUNDAY;
                }
                days++;
                if ((repeat & (1 << (day - 1))) != 0) {
                    break;
                }
                today = day;
            }
            alarmCal.add(Calendar.DATE, days);
            newTime = alarmCal.getTimeInMillis();
        }

        time = newTime;
    }

    /**
     * Formats milliseconds as whole hours and leftover minutes; 5,400,000 becomes "1 Hour 30
     * minutes".
     */
    private String getRecodingDurationFromMSec(long duration) {
        String s;

        long hours = duration / (60 * 60 * 1000);
        long minutes = (duration % (60 * 60 * 1000)) / (60 * 1000);

        s = hours + " Hour " + minutes + " minutes";

        return s;
    }

    /**
     * Formats the hour and minute of time using the user's 12- or 24-hour setting; the date is not
     * shown.
     */
    private String getTimeForDescription() {
        java.text.DateFormat df = DateFormat.getTimeFormat(context);

        Calendar currentAlarm = Calendar.getInstance();
        currentAlarm.setTimeInMillis(time);

        currentAlarm.set(Calendar.SECOND, 0);
        currentAlarm.set(Calendar.MILLISECOND, 0);

        return df.format(currentAlarm.getTime());
    }

    /**
     * When enabled, shows the station name, or the station id if the name is null or empty; when
     * disabled, shows the "disabled" string.
     */
    private CharSequence getEnableRecordDescription() {
        CharSequence string ;
        if (recordingEnabled) {
            string = stationName != null ? stationName: "";
            if (string.length() == 0 && stationId != null) {
                string = stationId;
            }
        }
        else {
            string = context.getString(R.string.settings_alarm_disabled);
        }

        return string;
    }

    /**
     * Shows the "never" string instead of a duration when recording is off or the duration is not
     * positive.
     */
    private CharSequence getEnableRecordDuration() {
        CharSequence string;

        if (recordingEnabled && recordingDuration > 0) {
            string = getRecodingDurationFromMSec(recordingDuration);
        }
        else {
            string = context.getString(R.string.settings_alarm_repeat_never);
        }

        return string;
    }

    /**
     * Each update method below skips its work until the row's onCreate has supplied its
     * description view, and again after detach has cleared it.
     */
    protected void updateRecordEnableDescription() {
        if (textRecordEnableDescription != null) {
            textRecordEnableDescription.setText(getEnableRecordDescription());
        }
    }

    protected void updateRecordDurationDescription() {
        if (textRecordDurationDescription != null) {
            textRecordDurationDescription.setText(getEnableRecordDuration());
        }
    }

    protected void updateAlarmTimeDecription() {
        if (textAlarmTimeDescription != null) {
            textAlarmTimeDescription.setText(getTimeForDescription());
        }
    }

    protected void updateAlarmRepeatDecription() {
        if (textAlarmRepeatDescription != null) {
            String str = getRepeatText(repeat);
            textAlarmRepeatDescription.setText(str);
        }
    }

    /**
     * Runs on dismiss so the dialog stops holding the activity and its views; later callbacks see
     * null and skip toasts and text updates.
     */
    private void detach() {
        context = null;
        textAlarmEnableDescription = null;
        textAlarmRepeatDescription = null;
        textAlarmTimeDescription = null;
        textRecordDurationDescription = null;
        textRecordEnableDescription = null;
    }

    /**
     * Opens the scheduling dialog only when the app may write to external storage; otherwise it
     * asks a TuneInBaseActivity to request that permission and shows nothing. A negative repeat or
     * duration is loaded from the scheduled recording manager, and a negative time is replaced by
     * the current time.
     */
    public void scheduleRecording (
            final Activity activity,
            boolean isEnabled,
            String stationId,
            String stationName,
            int repeat,
            long time,
            long duration,
            boolean isShowPermissionDeniedDialog
    ) {
        if (activity == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            this.context = activity;
            recordingEnabled = isEnabled;
            this.stationId = stationId;
            this.stationName = stationName;

            if (repeat >= 0) {
                this.repeat = repeat;
            }
            else {
                this.repeat = TuneIn.get().getScheduledRecordingManager().getRepeat(activity);
            }

            if (time >= 0) {
                this.time = time;
            }
            else {
                this.time = System.currentTimeMillis();
            }

            if (duration >= 0) {
                this.recordingDuration = duration;
            }
            else {
                this.recordingDuration = TuneIn.get().getScheduledRecordingManager().getDuration(activity);
            }

            scheduleRecordingsDialog = new ThemedAlertDialog(activity);

            // A new adapter on each call, so rows from an earlier dialog are never reused.
            adapter = null;
            adapter = new DialogAdapter();

            final DialogItem itemRepeat = new DialogItem(activity.getString(R.string.settings_repeat), false) {
                @Override
                public void onClick() {
                    onAlarmRepeat();
                }

                @Override
                public void onCreate() {
                    textAlarmRepeatDescription = getDescriptionView();
                    updateAlarmRepeatDecription();
                }
            };

            final DialogItem itemTime = new DialogItem(activity.getString(R.string.settings_time), false) {
                @Override
                public void onClick() {
                    onAlarmTime();
                }

                @Override
                public void onCreate() {
                    textAlarmTimeDescription = getDescriptionView();
                    updateAlarmTimeDecription();
                }
            };

            final DialogItem itemRecordingDuration = new DialogItem(activity.getString(R.string.settings_recordings_duration_title), false) {
                @Override
                public void onClick() {
                    onRecordingDuration();
                }

                @Override
                public void onCreate() {
                    textRecordDurationDescription = getDescriptionView();
                    updateRecordDurationDescription();
                }
            };
            // The toggle row's onClick below sets the enabled state of the duration, repeat and
            // time rows together.
            itemRecordingDuration.setEnabled(recordingEnabled);

            final DialogItem itemRecordEnabled = new DialogItem(activity.getString(R.string.settings_recordings_enable_title), true) {

                // Flips recordingEnabled, then updates the checkbox, the enabled state of every
                // dependent row, and all four descriptions.
                @Override
                public void onClick() {
                    recordingEnabled = !recordingEnabled;
                    setChecked(recordingEnabled);
                    updateRecordEnableDescription();

                    itemRecordingDuration.setEnabled(recordingEnabled);
                    updateRecordDurationDescription();

                    itemRepeat.setEnabled(recordingEnabled);
                    itemTime.setEnabled(recordingEnabled);
                    updateAlarmRepeatDecription();
                    updateAlarmTimeDecription();
                    notifyChangeToAdaptor();
                }

                @Override
                public void onCreate() {
                    textRecordEnableDescription = getDescriptionView();
                    updateRecordEnableDescription();
                }
            };
            // Inverting the flag first means the onClick call flips it back to the value passed
            // in, while still setting the checkbox, the row states and the descriptions.
            recordingEnabled = !recordingEnabled;
            itemRecordEnabled.onClick();

            // The order here is the order of the rows in the dialog.
            adapter.addItem(itemRecordEnabled);
            adapter.addItem(itemRecordingDuration);
            adapter.addItem(itemRepeat);
            adapter.addItem(itemTime);

            scheduleRecordingsDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which >= 0 && which < adapter.getCount()) {
                        ((DialogItem) adapter.getItem(which)).onClick();
                    }
                }
            });

            scheduleRecordingsDialog.setTitle(activity.getString(R.string.settings_recordings_enable_title));
            scheduleRecordingsDialog.setCancelable(true);
            // On Save the time is moved to the next valid occurrence first, then checked for
            // conflicts. The conflict check runs only when recording is enabled.
            scheduleRecordingsDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.button_save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bumpToNextDayIfNecessary();
                    updateToNextRepeatedDayIfNecessary();

                    if (getEnabled() && TuneIn.get().getAlarmClockManager().isConflict(activity, getTime(), getRecordingDuration(), getRepeat())) {
                        showErrorMessage();
                    } else {
                        // All existing schedules are cancelled in both branches, so at most one
                        // recording stays scheduled after a Save.
                        if (getEnabled()) {
                            TuneIn.get().getScheduledRecordingManager().cancelAll(activity);
                            TuneIn.get().getScheduledRecordingManager().add(activity, getTime(), getRecordingDuration(), getRepeat(), getStationId(), getStationName(), 50);
                        } else {
                            TuneIn.get().getScheduledRecordingManager().cancelAll(activity);
                        }
                        onChanged();
                    }
                }
            });
            scheduleRecordingsDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.button_cancel), (DialogInterface.OnClickListener)null);
            scheduleRecordingsDialog.getAlertDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    detach();
                }
            });

            // Replaces item clicks on the list so that clicks on disabled rows are ignored.
            scheduleRecordingsDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    if (position >= 0 && position < adapter.getCount() &&
                            ((DialogItem)adapter.getItem(position)).isEnabled()) {
                        ((DialogItem)adapter.getItem(position)).onClick();
                    }
                }
            });
            scheduleRecordingsDialog.getAlertDialog().setInverseBackgroundForced(true);
            scheduleRecordingsDialog.show();
        }
        else {
            if(activity instanceof TuneInBaseActivity) {
                ((TuneInBaseActivity)activity).checkAndRequestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        202,
                        isShowPermissionDeniedDialog);
            }
        }
    }

    /**
     * One weekday row in the repeat dialog: its TuneInAlarmRepeat code, the matching Calendar day,
     * and whether it is checked.
     */
    class DayOfWeekItem {
        protected TuneInAlarmRepeat code = TuneInAlarmRepeat.None;


        protected int calendarDay = 0;
        protected boolean selected = false;

        public DayOfWeekItem(TuneInAlarmRepeat day, int repeat) {
            code = day;
            // Checked when the day's value shares a bit with the repeat mask passed in.
            selected = (code.value() & repeat) != 0;
            calendarDay = code.toCalendarDayOfWeek();
        }

        public int getCalendarDayOfWeek() {
            return calendarDay;
        }

        /**
         * Returns the day's bit only when checked, so ORing every item's result rebuilds the
         * repeat mask.
         */
        public int getDayOfWeekMask() {
            return selected ? code.value() : 0;
        }

        public boolean getSelected() {
            return selected;
        }

        public String getText() {
            return DateUtils.getDayOfWeekString(calendarDay, DateUtils.LENGTH_LONG);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Disables the main Save button before the toast, so a conflicting setup cannot be saved until
     * a later edit clears the conflict.
     */
    void showErrorMessage() {
        enableDialog(false);
        if (this.context != null) {
            Toast.makeText(this.context, this.context.getString(R.string.settings_alarm_recordings_conflict), Toast.LENGTH_LONG).show();
        }
    }
}
