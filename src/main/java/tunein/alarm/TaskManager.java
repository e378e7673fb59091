/*
 * Stores alarm tasks as content provider rows and drives AlarmManager from them. Scheduling,
 * cancelling, skipping, boot and alarm receipt all end by calling scheduleNext. scheduleNext loads
 * the queue sorted by start time and moves past repeating tasks on to a weekday in their repeat
 * mask. It then arms one wake-up alarm for the earliest task that is not in the past and marks it
 * SCHEDULED. The broadcast carries the task id, which onTaskReceived uses to delete or advance
 * that task before arming the next.
 */
package tunein.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tunein.intents.IntentFactory;
import tunein.library.common.PendingIntentIdManager;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

import utility.Utils;

public class TaskManager {

	/**
	 * Intent extra holding the row id of the task whose alarm fires; onTaskReceived reads it back,
	 * defaulting to -1.
	 */
	public static final String EXTRA_KEY_TASK_ID = "task_id";

    private static final String LOG_TAG = TaskManager.class.getSimpleName();
    
    private static final long MILLIS_A_DAY = 24 * 60 * 60 * 1000;

    /**
     * Source of "now" for getFutureTasks and onTaskReceived; it defaults to
     * System.currentTimeMillis and setSystem can replace it.
     */
    private ISystem mSystem;

    public TaskManager() {
        mSystem = null;
        mSystem = new ISystem() {
            public long currentTimeMillis() {
                return System.currentTimeMillis();
            }
        };
    }

    /**
     * The alarm is cancelled before the row is deleted, and then the next earliest task is armed;
     * cancelAll passes false so it can reschedule once at the end.
     */
    private void cancel(Context context, Task task, boolean rescheduleNext) {
        if (context == null || task == null)
            return;
        cancelWithAlarmManager(context, task);
        deleteTask(context, task.getTaskId());
        if (rescheduleNext)
            scheduleNext(context);
    }

    private void cancelWithAlarmManager(Context context, Task task) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is rebuilt from the same action, package, data URI and request code 0
        // as in scheduleNext; PendingIntent matching ignores extras, so it finds the armed alarm
        // without the task id.
        Intent i = new Intent(task.getAction());
        i.setPackage(context.getPackageName());
        i.setData(task.getDataUri());
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
        alarmManager.cancel(sender);
    }

    private int deleteTask(Context context, long taskId) {
        if (context == null)
            return 0;
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = TaskContentProvider.buildContentUriTask(taskId);
        return resolver.delete(contentUri, null, null);
    }

    /**
     * Moves the start forward by one to seven days, keeping the time of day, to the next weekday
     * whose bit is set in the repeat mask, and saves it. Bit n-1 stands for DAY_OF_WEEK n, where
     * Sunday is 1. Example: a Monday start with mask 8 (Wednesday) skips Tuesday and adds 2 days;
     * with only Monday's bit (2) set, it adds 7.
     */
    private void doUpdateRepeatedTaskTime(Context context, Task task) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(task.getStartUTC());
        int startDay = c.get(Calendar.DAY_OF_WEEK);
        int daysToAdd = 0;
        for (int i = 0; i < 7; i++) {
            if (++startDay > 7)
                startDay = 1;
            daysToAdd++;
            if ((task.getRepeat() & 1 << startDay - 1) != 0)
                break;
        }

        c.add(Calendar.DAY_OF_MONTH, daysToAdd);
        doUpdateStartUtc(context, task, c.getTimeInMillis());
    }

    /**
     * Writes the new start to the row and then onto the in-memory task, so callers holding the
     * object see the new time.
     */
    private void doUpdateStartUtc(Context context, Task task, long newStartUTC) {
        if (context == null || task == null)
            return;
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = TaskContentProvider.buildContentUriTask(task.getTaskId());
        ContentValues values = new ContentValues();
        values.put("task_start_utc", Long.valueOf(newStartUTC));
        resolver.update(contentUri, values, null, null);
        task.setStartUTC(newStartUTC);
    }

    @SuppressWarnings("deprecation")
    /* setExact() is only available since SDK 19, older versions fall back to set(). */
	private void scheduleNext(Context context) {
        // A null type takes tasks of every type, so only the single earliest future task in the
        // whole queue is armed; an empty queue arms nothing.
        Task task = getNextFutureTask(context, null);
        if (task == null) {
            return;
        }
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(task.getAction());
        i.setPackage(context.getPackageName());
        i.setData(task.getDataUri());
        i.putExtra(EXTRA_KEY_TASK_ID, task.getTaskId());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any pending broadcast with this action
        // and data and replaces its extras with this task id.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Lollipop, the alarm is set as an alarm clock whose show intent opens the home
        // screen under a fresh request id; the sender broadcast still fires at the start time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new IntentFactory().buildHomeIntent(TuneIn.get(), false);
            PendingIntentIdManager pendingIntentIdManager = new PendingIntentIdManager();
            int pendingIntentId = PendingIntentIdManager.getNextPendingIntentId();
            PendingIntent operation = PendingIntent.getActivity(TuneIn.get(), pendingIntentId, intent, 0);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(task.getStartUTC(), operation), sender);
        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Use exact version of the next alarm since we have SDK 19.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, task.getStartUTC(), sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, task.getStartUTC(), sender);
        }
        LogHelper.d(LOG_TAG, "TaskManager scheduleNext(): taskId=" + task.getTaskId() + ", dataUri=" + task.getDataUri() + ", action=" + task.getAction() + ", time = " + Utils.utcToHumanReadableDate(task.getStartUTC()) + ", raw time = " + task.getStartUTC() );
        updateStatus(context, task, Task.Status.SCHEDULED);
    }

    /**
     * Returns true only when it rolled the task forward. Non-repeating tasks are left alone. A
     * start at or after now that falls on a repeat day is kept. Any other start is advanced by one
     * occurrence, which may still leave it in the past. Example: a start 5 s before now passes the
     * tolerant check but fails the exact one.
     */
    private boolean updateRepeatedTaskTime(Context context, Task task, long now, boolean exactComparison) {
        if (task == null || task.getRepeat() == 0)
            return false;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(task.getStartUTC());
        int startDay = c.get(Calendar.DAY_OF_WEEK);

        boolean isGreaterThanNow;
        if (exactComparison) {
            isGreaterThanNow = task.getStartUTC() >= now;
        } else {
            isGreaterThanNow = TimeComparator.isGreaterThanOrEqualTo(task.getStartUTC(), now);
        }
        if (isGreaterThanNow && (task.getRepeat() & 1 << startDay - 1) != 0)
            return false;

        doUpdateRepeatedTaskTime(context, task);
        return true;
    }

    /**
     * Returns the provider's count of updated rows. It returns 0 without a query when the context
     * is null or the id is negative.
     */
    private int updateStatus(Context context, long taskId, Task.Status status) {
        if (context == null || taskId < 0L)
            return 0;
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = TaskContentProvider.buildContentUriTask(taskId);
        ContentValues values = new ContentValues();
        values.put("task_status", status.name());
        return resolver.update(contentUri, values, null, null);
    }

    private int updateStatus(Context context, Task task, Task.Status status) {
        if (context == null || task == null || task.getTaskId() < 0L)
            return 0;
        return updateStatus(context, task.getTaskId(), status);
    }

    public void cancel(Context context, Task task) {
        cancel(context, task, true);
    }

    /**
     * Only CREATED or SCHEDULED tasks are cancelled, each without rescheduling, so the next alarm
     * is armed once after the loop.
     */
    public void cancelAll(Context context, String taskType) {
        List<Task> tasks = getQueue(context, taskType);
        if (tasks == null || tasks.size() == 0)
            return;
        Iterator<Task> task = tasks.iterator();
        do {
            if (!task.hasNext())
                break;
            Task ent = task.next();
            if (ent.getStatus() == Task.Status.CREATED || ent.getStatus() == Task.Status.SCHEDULED)
                cancel(context, ent, false);
        } while (true);
        scheduleNext(context);
    }

    /**
     * Returns null rather than an empty list when nothing lies ahead. Repeating tasks are rolled
     * forward first. If any row changed, the queue is reloaded so the order follows the new start
     * times. A start up to 10 seconds before now still counts as future.
     */
    public List<Task> getFutureTasks(Context context, String taskType) {
        List<Task> tasks = getQueue(context, taskType);
        if (tasks == null || tasks.size() == 0)
            return null;
        long now = mSystem.currentTimeMillis();
        boolean shouldReLoad = false;
        for (Task task : tasks) {
            if (task.getRepeat() > 0) {
                boolean updated = updateRepeatedTaskTime(context, task, now, false);
                shouldReLoad = updated || shouldReLoad;
            } 
        }

        if (shouldReLoad) {
            tasks = getQueue(context, taskType);
        }

        List<Task> futureTasks = null;
        for (Task task : tasks) {
            if (TimeComparator.isGreaterThanOrEqualTo(task.getStartUTC(), now)) {
                if (futureTasks == null)
                    futureTasks = new LinkedList<Task>();
                futureTasks.add(task);
            }
        }

        return futureTasks;
    }

    /**
     * The first entry is the earliest because getQueue sorts by start time ascending.
     */
    public Task getNextFutureTask(Context context, String taskType) {
        List<Task> futureTasks = getFutureTasks(context, taskType);
        if (futureTasks == null || futureTasks.size() == 0)
            return null;
        else
            return futureTasks.get(0);
    }

    /**
     * Returns null, not an empty list, when no rows match or the query throws; a null taskType
     * selects every task. The cursor is closed in all cases.
     */
    public List<Task> getQueue(Context context, String taskType) {
        ContentResolver resolver = context.getContentResolver();
        Cursor queue = null;
        List<Task> tasks = null;
        try {
            Uri contentUri = TaskContentProvider.buildContentUriTasks();
            String selection = taskType != null ? "task_type=?" : null;
            String selectionArgs[] = taskType == null ? null : new String[] {
                taskType
            };
            queue = resolver.query(contentUri, null, selection, selectionArgs, "task_start_utc ASC");
            if (queue != null && queue.getCount() > 0) {
                tasks = new LinkedList<Task>();
                while (queue.moveToNext()) {
                    Task task = new Task();
                    task.fromCursor(queue);
                    tasks.add(task);
                } 
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "getQueue() failed with message: " + ex.getMessage());
        } finally {
            if (queue != null) {
                queue.close();
                queue = null;
            }
        }
        return tasks;
    }

    /**
     * Returns null when no row matches or the query throws; only the first row is read.
     */
    public Task getTaskById(Context context, long taskId) {
        ContentResolver resolver = context.getContentResolver();
        Task task = null;
        Cursor queue = null;
        try {
            Uri contentUri = TaskContentProvider.buildContentUriTask(taskId);
            queue = resolver.query(contentUri, null, null, null, null);
            if (queue != null && queue.getCount() > 0) {
                queue.moveToFirst();
                task = new Task();
                task.fromCursor(queue);
            } 
        } catch (Exception ex) {
            Log.e(LOG_TAG, "getTaskById() failed with message: " + ex.getMessage());
        } finally {
            if (queue != null)
                queue.close();
        }
        return task;
    }

    /**
     * Rearms the next alarm from the stored queue, since AlarmManager alarms do not survive a
     * reboot.
     */
    public void onBoot(Context context) {
        scheduleNext(context);
    }

    /**
     * A one-shot task is deleted once it fires. A repeating task is advanced with the exact
     * comparison. Under the 10-second tolerance, a task that fired seconds ago would still count
     * as current, and scheduleNext would arm it again.
     */
    public void onTaskReceived(Context context, Intent params) {
        long taskId = params.getLongExtra(EXTRA_KEY_TASK_ID, -1L);
        Task task = getTaskById(context, taskId);
        if (task != null) {
            if (task.getRepeat() == 0) {
                deleteTask(context, taskId);
            } else {
                updateRepeatedTaskTime(context, task, mSystem.currentTimeMillis(), true);
            }
        }
        scheduleNext(context);
    }

    /**
     * Returns the new row id, which is also set on the task, or -1 for a null context or task.
     * scheduleNext then arms whichever task is earliest, which need not be this one.
     */
    public long schedule(Context context, Task task) {
        if (context == null || task == null)
            return -1L;
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = TaskContentProvider.buildContentUriTasks();
        Uri taskUri = resolver.insert(contentUri, task.getContentValues());
        task.setTaskId(ContentUris.parseId(taskUri));
        scheduleNext(context);
        return task.getTaskId();
    }

    public void setSystem(ISystem system) {
        mSystem = system;
    }

    /**
     * Drops one occurrence of a repeating task: its alarm is cancelled, its start moves to the
     * next repeat day, and the next alarm is armed. For a non-repeating task it only logs.
     */
    public void skip(Context context, Task task) {
        if (context == null || task == null)
            return;
        if (task.getRepeat() == 0) {
            Log.e(LOG_TAG, "Can't skip a non-repeated task");
            return;
        } else {
            cancelWithAlarmManager(context, task);
            doUpdateRepeatedTaskTime(context, task);
            scheduleNext(context);
            return;
        }
    }

    /**
     * Like skip, but the start moves to the given time rather than the next repeat day, and that
     * time is not checked against the repeat mask.
     */
    public void skipTo(Context context, Task task, long newStartUTC) {
        if (context == null || task == null)
            return;
        if (task.getRepeat() == 0) {
            Log.e(LOG_TAG, "Can't skip a non-repeated task");
            return;
        } else {
            cancelWithAlarmManager(context, task);
            doUpdateStartUtc(context, task, newStartUTC);
            scheduleNext(context);
            return;
        }
    }
    
}
