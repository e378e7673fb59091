package tunein.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import tunein.audio.audiosession.AudioSessionController;

/**
 * Owns the single sleep timer. A timer is a row in the sleep timer table plus one SLEEP_TIMER
 * task, due at expiry, whose data URI carries that row's id.
 */
public class SleepTimerManager extends BaseManager {

	public final static String LOG_TAG = SleepTimerManager.class.getSimpleName();
	public final static String TASK_TYPE = "SLEEP_TIMER";

	public SleepTimerManager(TaskManager taskManager) {
		super(taskManager);
	}

	/**
	 * Returns the sleep timer object for the given id.
	 *
	 * @param context The application context
	 * @param id The id of the sleep timer
	 *
	 * @return The SleepTimer object having the given id
	 */
	private SleepTimer getSleepTimerById(Context context, long id) {
		// Returns null when no row matches or the query throws. The exception is logged and not
		// rethrown.
		SleepTimer result = null;
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = SchedContentProvider.buildContentUriSleepTimer(id);
			cursor = contentResolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new SleepTimer();
				result.fromCursor(cursor);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getSleepTimerById() failed with message: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Disables the sleep timer.
	 *
	 * @param context The application context
	 */
	public void disable(Context context) {
		// Cancels every SLEEP_TIMER task. The delete then passes no selection, so it removes every
		// sleep timer row, not just the current one.
		mTaskManager.cancelAll(context, TASK_TYPE);
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(SchedContentProvider.buildContentUriSleepTimers(), null, null);
	}

	/**
	 * Enables the sleep timer.
	 *
	 * @param context The application context
	 * @param durationUTC The duration of time, in milliseconds, between now and when the sleep timer
	 * should expire.
	 */
	public void enable(Context context, long durationUTC) {

		// Clears any earlier timer first, so calling enable again replaces the timer rather than
		// adding a second one.
		disable(context);

		long currentTimeUTC = mSystem.currentTimeMillis();

		SleepTimer sleepTimer = new SleepTimer();
		sleepTimer.setDescription("Stops audio at a future time");
		// The start time is the expiry moment, not when the timer was set. For example, now
		// 1,000,000 plus duration 900,000 gives 1,900,000; the task at 91 uses the same value.
		sleepTimer.setStartUTC(currentTimeUTC + durationUTC);
		sleepTimer.setDuration(durationUTC);

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = contentResolver.insert(SchedContentProvider.buildContentUriSleepTimers(),
				sleepTimer.getContentValues());
		// The id comes from the inserted row's URI. It is put into the task's data URI so that
		// getDuration can find the row again.
		long sleepTimerId = ContentUris.parseId(uri);
		sleepTimer.setSleepTimerId(sleepTimerId);

		Task task = new Task();
		task.setTaskType(TASK_TYPE);
		task.setDescription("Stops audio at a future time");
		task.setStartUTC(currentTimeUTC + durationUTC);
		task.setAction(context.getPackageName() + ".sleep_timer");
		task.setDataUri(ContentUris.withAppendedId(AlarmReceiver.URI_SLEEP_TIMER, sleepTimer.getSleepTimerId()));
		task.setRepeat(0);
		task.setStatus(Task.Status.CREATED);

		mTaskManager.schedule(context, task);
	}

	/**
	 * Returns the sleep timer duration as initially set.
	 *
	 * @param context The application context
	 * @return The duration of time, in milliseconds, between when the sleep timer was set and when
	 * it will expire.
	 */
	public long getDuration(Context context) {
		long durationUTC = 0;
		// Reports a duration only while a future SLEEP_TIMER task exists. Otherwise it returns 0,
		// even if a timer row is still stored.
		Task task = mTaskManager.getNextFutureTask(context, TASK_TYPE);
		if (task != null) {
			long sleepTimerId = ContentUris.parseId(task.getDataUri());
			SleepTimer sleepTimer = getSleepTimerById(context, sleepTimerId);
			if (sleepTimer != null) {
				durationUTC = sleepTimer.getDuration();
			}
		}
		return durationUTC;
	}

	/**
	 * Returns the amount of time remaining before the sleep timer expires.
	 *
	 * @param context The application context
	 * @return The amount of time in milliseconds remaining before the sleep timer will expire.
	 */
	public long getRemaining(Context context) {
		long remainingUTC = 0;
		Task nextTask = mTaskManager.getNextFutureTask(context, TASK_TYPE);
		if (nextTask != null) {
			// compute remaining time of sleep timer
			long timerStartUTC = nextTask.getStartUTC();
			long currentTimeUTC = mSystem.currentTimeMillis();
			// For example, start 1,900,000 and now 1,300,000 leave 600,000. A start that has
			// already passed gives 0, never a negative value.
			remainingUTC = timerStartUTC - currentTimeUTC;
			if (remainingUTC < 0) {
				remainingUTC = 0;
			}
		}
		return remainingUTC;
	}

	/**
	 * Returns whether the sleep timer is currently enabled.
	 *
	 * @param context The application context
	 * @return True if the sleep timer has time remaining, False otherwise.
	 */
	public boolean isScheduled(Context context) {
		boolean isScheduled = false;
		// Only a strictly positive remaining time counts, so a timer due exactly now reads as not
		// scheduled.
		long remainingUTC = getRemaining(context);
		if (remainingUTC > 0) {
			isScheduled = true;
		}
		return isScheduled;
	}

	/**
	 * Handles an intent for the sleep timer TaskType by stopping the audio.
	 *
	 * @param context The application context
	 * @param intent The intent registered to listen for the sleep timer TaskType.
	 */
	@Override
	public void onIntent(Context context, Intent intent) {
		// Ignores the intent's contents. Any intent routed to this manager stops playback.
		AudioSessionController.getInstance().stop();
	}

}
