/*
 * Schedules, cancels, skips and snoozes alarms that play a station at a future time. add() stores
 * an alarm row through the scheduling content provider, then registers a start task and an end
 * task with the shared task manager; both tasks point back to the alarm through a data URI that
 * ends in the alarm id. When a task fires, onIntent() maps the task id back to its alarm and
 * starts a tune intent tagged with that alarm id. At the end time it stops only sessions that
 * carry the tag. Repeating alarms move to their next occurrence instead of being deleted, and the
 * getters fall back to the last values used when no alarm is stored.
 */
package tunein.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import tunein.analytics.AnalyticsSettings;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.audio.audiosession.ConditionalStopCommand;
import tunein.audio.audiosession.model.AudioSession;
import tunein.intents.IntentFactory;
import tunein.library.common.DeviceManager;
import tunein.library.common.Globals;
import tunein.log.LogHelper;

public class AlarmClockManager extends BaseManager {
    public static final String KEY_ALARM_CLOCK_ID = "ALARM_CLOCK_ID";

    public static final String TASK_TYPE = "ALARM_CLOCK";

    /**
     * 15 * 60 * 1000 = 900000 ms. getDuration() uses it when neither the queue nor the remembered
     * duration gives a positive value.
     */
    public static final int DEFAULT_ALARM_DURATION = 15 * 60 * 1000;    // 15 minutes in milliseconds

    /**
     * A repeat of 0 marks a one-shot alarm. cancelOrSkip() and snooze() delete such an alarm
     * instead of skipping it.
     */
    public static final int DEFAULT_ALARM_REPEAT = 0;   // never
    public static final int DEFAULT_ALARM_VOLUME = 100;

    public static final String LOG_TAG = AlarmClockManager.class.getSimpleName();

    private static final int ALARM_PLAYER_FAILOVER_SECONDS = 60;

    public AlarmClockManager(TaskManager taskManager) {
        super(taskManager);
    }

    /**
     * Returns null when the row is missing or the query throws. The exception is only logged, so
     * callers must treat null as no such alarm. The cursor is closed in finally on every path.
     */
    private AlarmClock getAlarmClockById(Context context, long alarmClockId) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        AlarmClock alarmClock = null;
        try {
            c = cr.query(SchedContentProvider.buildContentUriAlarmClock(alarmClockId), null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                alarmClock = new AlarmClock();
                alarmClock.fromCursor(c);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "getAlarmClockById() failed with message: " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return alarmClock;
    }

    /**
     * The task id comes from the "task_id" extra, defaulting to -1. Returns null when no task
     * matches. Otherwise the alarm id is the last path segment of the task's data URI, as add()
     * builds it.
     */
    private Long getAlarmClockId(Context context, Intent intent) {

        long taskId = intent.getLongExtra("task_id", -1);

        Task task = null;
        task = mTaskManager.getTaskById(context, taskId);
        if (task == null) {
            return null;
        }
        return ContentUris.parseId(task.getDataUri());
    }

    /**
     * Retrieve the queue sorted by the next alarm to start
     */
    private List<AlarmClock> getQueue(Context context) {
        // Returns null rather than an empty list when there are no rows or the query fails, so
        // callers check for both null and size.
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        List<AlarmClock> alarmClocks = null;

        try {
            // Content Uri
            Uri contentUri = SchedContentProvider.buildContentUriAlarmClocks();

            // sort the cursor, nearest first
            String sortOrder = "alarm_start_utc" + " " + "ASC";

            // Query
            c = cr.query(contentUri, null, null, null, sortOrder);

            // Process result
            if (c != null && c.getCount() > 0) {
                alarmClocks = new LinkedList<AlarmClock>();
                AlarmClock alarmClock = null;
                while (c.moveToNext()) {
                    alarmClock = new AlarmClock();
                    alarmClock.fromCursor(c);
                    alarmClocks.add(alarmClock);
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "getQueue() failed with message: " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return alarmClocks;
    }

    /**
     * An alarm normally owns two tasks here, the start and end tasks from add(). Returns null for
     * a negative id or an empty queue, but an empty list when tasks exist and none match the id
     * parsed from their data URIs.
     */
    private List<Task> getTasksByAlarmClockId(Context context, long alarmClockId) {
        List<Task> tasks = null;
        if (alarmClockId < 0) {
            return tasks;
        }
        List<Task> registered = mTaskManager.getQueue(context, TASK_TYPE);
        if (registered == null || registered.size() == 0) {
            return tasks;
        }
        tasks = new LinkedList<>();
        for (Task task : registered) {
            if (ContentUris.parseId(task.getDataUri()) == alarmClockId) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * The update has no selection, so every stored alarm takes the most recently chosen volume.
     * Returns the number of rows changed.
     */
    private int updateVolumeForAllAlarms(Context context, int volume) {
        ContentResolver cr = context.getContentResolver();
        // Content Values
        ContentValues values = new ContentValues();
        values.put("alarm_volume", volume);

        return cr.update(SchedContentProvider.buildContentUriAlarmClocks(), values, null, null);
    }

    /**
     * The row is inserted first because both tasks need its generated id in their data URI. The
     * end task fires at startUTC + duration, so a start at 08:00 with 900000 ms ends at 08:15.
     * Both tasks carry the same repeat value.
     */
    @Override
    public long add(Context context, long startUTC, long duration, int repeat, String stationId,
                    String stationName, int volume) {
        LogHelper.d(LOG_TAG, "Add alarm for guideId %s", stationId);
        ContentResolver cr = context.getContentResolver();

        // Alarm Clock
        AlarmClock alarmClock = new AlarmClock();
        alarmClock.setDescription("Plays a station at a future time");
        alarmClock.setStartUTC(startUTC);
        alarmClock.setDuration(duration);
        alarmClock.setRepeat(repeat);
        alarmClock.setStationId(stationId);
        alarmClock.setStationName(stationName);
        alarmClock.setEnabled(1);
        alarmClock.setVolume(volume);

        // Hour and minute are taken from the start instant and stored on the row alongside
        // startUTC.
        int hourMinute[] = utility.Utils.utcToHourMinute(startUTC);
        alarmClock.setHour(hourMinute[0]);
        alarmClock.setMinute(hourMinute[1]);

        Uri uri = cr.insert(SchedContentProvider.buildContentUriAlarmClocks(), alarmClock.getContentValues());
        long alarmClockId = ContentUris.parseId(uri);
        alarmClock.setAlarmClockId(alarmClockId);

        // Remembering the last choices lets getDuration(), getRepeat() and getVolume() suggest
        // them once no alarm is left.
        Globals.setLastAlarmDuration(duration);
        Globals.setLastAlarmRepeat(repeat);
        Globals.setLastAlarmVolume(volume);
        updateVolumeForAllAlarms(context, volume);

        // Start Task
        Task startTask = new Task();
        startTask.setTaskType(TASK_TYPE);
        startTask.setDescription("Plays a station at a future time");
        startTask.setStartUTC(startUTC);
        startTask.setAction(context.getPackageName() + AlarmReceiver.ACTION_ALARM_CLOCK_START);
        startTask.setDataUri(ContentUris.withAppendedId(AlarmReceiver.URI_ALARM_CLOCK, alarmClock.getAlarmClockId()));
        startTask.setRepeat(repeat);
        startTask.setStatus(Task.Status.CREATED);

        // End Task
        Task endTask = new Task();
        endTask.setTaskType(TASK_TYPE);
        endTask.setDescription("Plays a station at a future time");
        endTask.setStartUTC(startUTC + duration);
        endTask.setAction(context.getPackageName() + AlarmReceiver.ACTION_ALARM_CLOCK_END);
        endTask.setDataUri(ContentUris.withAppendedId(AlarmReceiver.URI_ALARM_CLOCK, alarmClock.getAlarmClockId()));
        endTask.setRepeat(repeat);
        endTask.setStatus(Task.Status.CREATED);

        // Register
        mTaskManager.schedule(context, startTask);
        mTaskManager.schedule(context, endTask);

        return alarmClockId;
    }

    public void cancel(Context context, long alarmClockId) {
        if (context == null || alarmClockId < 0) {
            return;
        }
        // A missing row gives null, which the overload below ignores.
        cancel(context, getAlarmClockById(context, alarmClockId));
    }

    /**
     * Tasks are cancelled before the row is deleted. If no tasks are found, the method returns
     * early and the row stays in place.
     */
    public void cancel(Context context, AlarmClock alarmClock) {
        if (context == null || alarmClock == null) {
            return;
        }
        List<Task> tasks = getTasksByAlarmClockId(context, alarmClock.getAlarmClockId());
        if (tasks == null || tasks.size() == 0) {
            return;
        }

        // Stop registered tasks
        for (Task task : tasks) {
            mTaskManager.cancel(context, task);
        }

        // Delete Alarm
        ContentResolver cr = context.getContentResolver();
        Uri contentUri = SchedContentProvider.buildContentUriAlarmClock(alarmClock.getAlarmClockId());
        cr.delete(contentUri, null, null);
    }

    /**
     * Removes every task of this type and every alarm row, whether or not the alarm is enabled.
     */
    public void cancelAll(Context context) {

        // Stop registered tasks
        mTaskManager.cancelAll(context, TASK_TYPE);

        // Delete Alarms
        ContentResolver cr = context.getContentResolver();
        cr.delete(SchedContentProvider.buildContentUriAlarmClocks(), null, null);
    }

    /**
     * One-shot alarms are removed. Repeating alarms keep their row and only advance to the next
     * occurrence.
     */
    public void cancelOrSkip(Context context, long alarmClockId) {
        if (context == null || alarmClockId < 0) {
            return;
        }
        AlarmClock alarmClock = getAlarmClockById(context, alarmClockId);
        if (alarmClock == null) {
            return;
        }
        if (alarmClock.getRepeat() == 0) {
            cancel(context, alarmClock);
        } else {
            skip(context, alarmClock);
        }
    }

    /**
     * Uses the earliest alarm by start time when any exist. Otherwise it uses the duration
     * remembered by add(), falling back to DEFAULT_ALARM_DURATION when that is zero or negative.
     */
    public long getDuration(Context context) {
        long duration = -1;
        List<AlarmClock> alarmClocks = getQueue(context);
        if (alarmClocks == null || alarmClocks.size() <= 0) {
            duration = Globals.getLastAlarmDuration();
            if (duration <= 0) {
                duration = DEFAULT_ALARM_DURATION;
            }
            return duration;
        }

        duration = alarmClocks.get(0).getDuration();

        return duration;
    }

    /**
     * Only future tasks of this type are searched, and the first one in the returned list whose
     * action ends with the start suffix wins. Returns null if there is no such task or its alarm
     * row is gone.
     */
    public AlarmClock getNextScheduledAlarmClock(Context context) {
        List<Task> tasks = mTaskManager.getFutureTasks(context, TASK_TYPE);
        if (tasks == null) {
            return null;
        }
        // Find start task
        Task task = null;
        for (Task f : tasks) {
            if (f.getAction().endsWith(AlarmReceiver.ACTION_ALARM_CLOCK_START)) {
                task = f;
                break;
            }
        }

        if (task != null) {
            long alarmClockId = ContentUris.parseId(task.getDataUri());
            return getAlarmClockById(context, alarmClockId);
        }

        return null;
    }

    public String getNextScheduledStationName(Context context) {
        AlarmClock alarm = getNextScheduledAlarmClock(context);
        return alarm == null ? null : alarm.getStationName();
    }

    /**
     * Milliseconds until the start, clamped at 0, so an alarm already past its start gives 0
     * instead of a negative value. A missing alarm also gives 0.
     */
    public long getRemaining(Context context, long alarmClockId) {
        if (context == null || alarmClockId < 0) {
            return 0;
        }

        long remaining = 0;
        AlarmClock alarmClock = getAlarmClockById(context, alarmClockId);
        if (alarmClock != null) {
            remaining = alarmClock.getStartUTC() - mSystem.currentTimeMillis();
            remaining = (remaining > 0) ? remaining : 0;
        }
        return remaining;
    }

    /**
     * Uses the same fallback order as getDuration(). Because DEFAULT_ALARM_REPEAT is 0, a
     * non-positive remembered repeat becomes 0.
     */
    public int getRepeat(Context context) {
        int repeat = -1;
        List<AlarmClock> alarmClocks = getQueue(context);
        if (alarmClocks == null || alarmClocks.size() <= 0) {
            repeat = Globals.getLastAlarmRepeat();
            if (repeat <= 0) {
                repeat = DEFAULT_ALARM_REPEAT;
            }
            return repeat;
        }

        repeat = alarmClocks.get(0).getRepeat();

        return repeat;
    }

    /**
     * A remembered volume of 0 or less becomes DEFAULT_ALARM_VOLUME, which is 100.
     */
    public int getVolume(Context context) {
        int volume = -1;
        List<AlarmClock> alarmClocks = getQueue(context);
        if (alarmClocks == null || alarmClocks.size() <= 0) {
            volume = Globals.getLastAlarmVolume();
            if (volume <= 0) {
                volume = DEFAULT_ALARM_VOLUME;
            }
            return volume;
        }

        volume = alarmClocks.get(0).getVolume();

        return volume;
    }

    /**
     * Only alarms with enabled == 1 are tested, using the six-argument overlap check inherited
     * from BaseManager. Returns true at the first overlap.
     */
    public boolean isConflict(Context context, long startUTC, long duration, int repeat) {
        List<AlarmClock> alarmClocks = getQueue(context);
        if (alarmClocks == null || alarmClocks.size() == 0) {
            return false;
        }

        for (AlarmClock alarmClock : alarmClocks) {
            if (alarmClock.getEnabled() == 1) {
                if (isConflict(startUTC, duration, repeat, alarmClock.getStartUTC(), alarmClock.getDuration(), alarmClock.getRepeat())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isScheduled(Context context) {
        return getNextScheduledAlarmClock(context) != null;
    }

    @Override
    public void onIntent(final Context context, Intent intent) {

        if (intent.getAction().endsWith(AlarmReceiver.ACTION_ALARM_CLOCK_START)) {
            // Intents carry the task id, which points to the alarm
            Long alarmClockId = getAlarmClockId(context, intent);
            if (alarmClockId == null) {
                return;
            }

            // In car UI mode the alarm does not play. It is cancelled or advanced instead, and no
            // wake lock, service or activity is started.
            if (DeviceManager.isAndroidAutoUiMode(context)) {
                LogHelper.d(LOG_TAG, "Skipping alarm due to auto mode");
                cancelOrSkip(context, alarmClockId);
                return;
            }

            // Read the alarm
            AlarmClock alarmClock = getAlarmClockById(context, alarmClockId);
            if (alarmClock == null) {
                return;
            }

            // Tune intent to start playback
            Bundle extras = new Bundle();
            // The monitor and stop command below find this alarm's session by this extra, so
            // playback from other sources is left alone.
            extras.putLong(KEY_ALARM_CLOCK_ID, alarmClockId);

            Intent tuneIntent = AudioSessionIntentFactory.createTuneIntent(
                    context,
                    alarmClock.getStationId(),
                    new TuneConfig()
                            .withVolumeFadeIn()
                            .withSessionVolume(alarmClock.getVolume())
                            .withDisablePreroll()
                            .withAlarmPlayerFailoverSeconds(ALARM_PLAYER_FAILOVER_SECONDS)
                            .withExtras(extras)
                            .withDoNotDedupe()
                            .withItemToken(AnalyticsSettings.getItemTokenAlarm()));

            // Taken before the service and activity start. AlarmReceiver frees it when it receives
            // the release broadcast.
            AlarmReceiver.acquireWakeLock(context);

            final Context appContext = context.getApplicationContext();
            // The monitor is built with the alarm duration before the tune intent is sent. When
            // the session tagged with this alarm stops, the alarm is cancelled or advanced.
            new ScheduledAlarmMonitor(appContext, AudioSessionController.getInstance(), alarmClock.getDuration()) {

                @Override
                protected boolean isScheduledSession(AudioSession session) {
                    Bundle extras = session.getExtras();
                    if (extras == null) {
                        return false;
                    }
                    // Bundle.getLong returns 0 when the key is absent.
                    return extras.getLong(KEY_ALARM_CLOCK_ID) == alarmClockId;
                }

                @Override
                protected void onPlaying() {
                    // nothing to do
                }

                @Override
                protected void onStopped() {
                    cancelOrSkip(appContext, alarmClockId);
                }
            };
            context.startService(tuneIntent);

            // Launch alarm screen
            context.startActivity(new IntentFactory().buildAlarmClockActivityIntent(context, alarmClockId));

        } else if (intent.getAction().endsWith(AlarmReceiver.ACTION_ALARM_CLOCK_END)) {

            // Intents carry the task id, which points to the alarm
            final Long alarmClockId = getAlarmClockId(context, intent);
            if (alarmClockId == null) {
                return;
            }

            // At the end time, only sessions tagged with this alarm id are stopped. A session the
            // user started separately keeps playing.
            new ConditionalStopCommand("AlarmStop", AudioSessionController.getInstance()) {
                @Override
                protected boolean shouldStop(AudioSession session) {
                    Bundle extras = session.getExtras();
                    if (extras == null) {
                        return false;
                    }
                    return extras.getLong(KEY_ALARM_CLOCK_ID) == alarmClockId;
                }
            }.run();
        } else {
            // Any action without either alarm suffix throws.
            throw new RuntimeException(LOG_TAG + ".onIntent(): " + intent.getAction() + " is not an acceptable action!");
        }
    }

    /**
     * Only the next scheduled alarm survives. cancelAll() removes every alarm and task before that
     * one alarm is added again with its stored settings.
     */
    public void onSystemTimeChanged(Context context) {
        // Reschedule the next alarm
        AlarmClock alarm = getNextScheduledAlarmClock(context);
        if (alarm == null) {
            return;
        }

        cancelAll(context);
        add(context, alarm.getHour(), alarm.getMinute(), alarm.getDuration(), alarm.getRepeat(), alarm.getStationId(), alarm.getStationName(), alarm.getVolume());
    }

    public void skip(Context context, long alarmClockId) {
        if (context == null || alarmClockId < 0) {
            return;
        }
        skip(context, getAlarmClockById(context, alarmClockId));
    }

    /**
     * Leaves a repeating alarm's row in place and only moves its tasks. One-shot alarms are
     * refused here and must go through cancel().
     */
    public void skip(Context context, AlarmClock alarmClock) {
        if (context == null || alarmClock == null) {
            return;
        }

        // Can't skip non-repeating alarms
        if (alarmClock.getRepeat() == 0) {
            Log.e(LOG_TAG, "skip(): can't skip a non-repeated alarm");
            return;
        }

        List<Task> tasks = getTasksByAlarmClockId(context, alarmClock.getAlarmClockId());
        if (tasks == null || tasks.size() == 0) {
            Log.e(LOG_TAG, "skip(): tasks associated with alarm not found");
            return;
        }

        Task startTask = null;
        Task endTask = null;

        // The tasks from getTasksByAlarmClockId() can come in either order. The start task is
        // found by its action suffix, and the other task is treated as the end task.
        if (tasks.get(0).getAction().endsWith(AlarmReceiver.ACTION_ALARM_CLOCK_START)) {
            startTask = tasks.get(0);
            endTask = tasks.get(1);
        } else {
            startTask = tasks.get(1);
            endTask = tasks.get(0);
        }

        // Skip start task, if already due
        long now = mSystem.currentTimeMillis();
        // Only a start task that is already due is advanced, so a future occurrence is not skipped
        // early.
        if (startTask.getStartUTC() <= now) {
            mTaskManager.skip(context, startTask);
        }

        // Skip end task, if not following start task
        if (endTask.getStartUTC() != startTask.getStartUTC() + alarmClock.getDuration()) {
            // Realigns the end task to start + duration. For example, if the start moved to 09:00
            // with a duration of 900000 ms, the end moves to 09:15.
            mTaskManager.skipTo(context, endTask, startTask.getStartUTC() + alarmClock.getDuration());
        }
    }

    /**
     * Returns -1 for a negative id or a missing alarm. Otherwise returns the id of the new
     * one-shot alarm.
     */
    public long snooze(Context context, long alarmClockId, long durationMs) {
        if (alarmClockId < 0) {
            return -1;
        }

        AlarmClock alarmClock = getAlarmClockById(context, alarmClockId);
        if (alarmClock == null) {
            return -1;
        }

        // Deactivate the alarm
        if (alarmClock.getRepeat() == 0) {
            cancel(context, alarmClock);
        } else {
            skip(context, alarmClock);
        }

        // Start new alarm
        long startUTC = mSystem.currentTimeMillis() + durationMs;
        // The snooze is a new one-shot alarm durationMs from now, for example 300000 ms for five
        // minutes. It reuses the original station, duration and volume, so a repeating original
        // keeps its own schedule.
        return add(context, startUTC, alarmClock.getDuration(), 0,
                alarmClock.getStationId(), alarmClock.getStationName(), alarmClock.getVolume());
    }
}
