/*
 * Schedules recordings of a station: each recording is stored as a row through
 * SchedContentProvider and paired with two TaskManager tasks, one at its start time and one at
 * start plus duration, both carrying a data URI that ends in the row id. When a start task fires,
 * onIntent tunes the station with the recording id in the session extras, and a
 * ScheduledAlarmMonitor starts recording once the session plays and cancels or skips the entry
 * once it stops. When an end task fires, it stops only a session whose extras carry that id.
 * Cancelling removes both the tasks and the row, while skipping moves the tasks of a repeating
 * recording forward and keeps its row.
 */
package tunein.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.audio.audiosession.ConditionalStopCommand;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.common.DeviceManager;
import tunein.library.common.Globals;
import tunein.log.LogHelper;

import utility.Utils;

public class ScheduledRecordingManager extends BaseManager {
    /**
     * 3600000 ms is one hour, the fallback getDuration returns when nothing is queued and no
     * positive last duration is stored.
     */
    public static final int DEFAULT_RECORDING_DURATION = 3600000;
    /**
     * A repeat of 0 marks a one-shot recording: cancelOrSkip cancels it, and skip refuses it.
     */
    public static final int DEFAULT_RECORDING_REPEAT = 0;
    public static final String LOG_TAG = ScheduledRecordingManager.class.getSimpleName();
    public static final String TASK_TYPE = "SCHEDULED_RECORDING";
    private static final String KEY_SCHED_RECORDING_ID = "scheduledRecordingId";

    public ScheduledRecordingManager(TaskManager taskManager) {
        super(taskManager);
    }

    /**
     * Rows are sorted by sr_start_utc ascending, so index 0 is the earliest recording. When there
     * is no cursor or no rows, the result is null rather than an empty list, so callers check both
     * null and size.
     */
    private List<ScheduledRecording> getQueue(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        List<ScheduledRecording> recordings = null;
        try {
            cursor = contentResolver.query(SchedContentProvider.buildContentUriSchedRecordings(), null, null, null, "sr_start_utc ASC");
            if (cursor != null && cursor.getCount() > 0) {
                recordings = new LinkedList<>();
                while (cursor.moveToNext()) {
                    ScheduledRecording recording = new ScheduledRecording();
                    recording.fromCursor(cursor);
                    recordings.add(recording);
                }
            }
        } catch (Exception e) {
            // Whatever was read before the failure is still returned
            Log.e(LOG_TAG, "getQueue() failed with message: " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even when fromCursor throws partway through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordings;
    }

    /**
     * Loads the single row for this id and returns null when the row is absent or the query fails.
     */
    private ScheduledRecording getScheduledRecordingById(Context context, long scheduledRecordingId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ScheduledRecording recording = null;
        try {
            cursor = contentResolver.query(SchedContentProvider.buildContentUriSchedRecording(scheduledRecordingId), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                recording = new ScheduledRecording();
                recording.fromCursor(cursor);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getScheduledRecordingById() failed with message: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recording;
    }

    /**
     * Finds the task named by the intent's "task_id" extra and takes the numeric last segment of
     * its data URI as the recording id. A missing extra defaults to -1, and any id with no
     * matching task gives null.
     */
    @Nullable
    private Long getScheduledRecordingId(Context context, Intent intent) {
        long taskId = intent.getLongExtra("task_id", -1L);
        Task task = this.mTaskManager.getTaskById(context, taskId);
        return task == null ? null : ContentUris.parseId(task.getDataUri());
    }

    /**
     * Normally finds the start and end pair that add created for this recording. A negative id or
     * an empty task queue gives null, but a non-empty queue with no match gives an empty list.
     */
    private List<Task> getTasksByScheduledRecordingId(Context context, long scheduledRecordingId) {
        if (scheduledRecordingId < 0L) {
            return null;
        } else {
            List queue = this.mTaskManager.getQueue(context, "SCHEDULED_RECORDING");
            if (queue != null && queue.size() != 0) {
                List tasks = new LinkedList();
                Iterator iterator = queue.iterator();

                while (iterator.hasNext()) {
                    Task task = (Task) iterator.next();
                    if (ContentUris.parseId(task.getDataUri()) == scheduledRecordingId) {
                        tasks.add(task);
                    }
                }
                return tasks;
            } else {
                return null;
            }
        }
    }

    /**
     * The row is inserted first because the tasks' data URIs need the id the provider assigns. For
     * example, startUtc 1000 with duration 3600000 gives a start task at 1000 and an end task at
     * 3601000. Duration and repeat are also saved in Globals, where getDuration and getRepeat fall
     * back to them.
     */
    @Override
    public long add(Context context, long startUtc, long duration, int repeat, String stationId, String stationName, int volume) {
        ScheduledRecording recording = new ScheduledRecording();
        recording.setDescription("Plays a station at a future time");
        recording.setStartUTC(startUtc);
        recording.setDuration(duration);
        recording.setRepeat(repeat);
        recording.setStationId(stationId);
        recording.setStationName(stationName);
        recording.setEnabled(1);
        int[] hourMinute = Utils.utcToHourMinute(startUtc);
        recording.setHour(hourMinute[0]);
        recording.setMinute(hourMinute[1]);
        // The insert returns the new row's URI, and parseId reads its trailing numeric id.
        long recordingId = ContentUris.parseId(context.getContentResolver().insert(SchedContentProvider.buildContentUriSchedRecordings(), recording.getContentValues()));
        recording.setSchedRecordingId(recordingId);
        Globals.setLastScheduledRecordingDuration(duration);
        Globals.setLastScheduledRecordingRepeat(repeat);
        Task startTask = new Task();
        startTask.setTaskType("SCHEDULED_RECORDING");
        startTask.setDescription("Records a station at a future time");
        startTask.setStartUTC(startUtc);
        startTask.setAction(context.getPackageName() + ".sched_recording_start");
        startTask.setDataUri(ContentUris.withAppendedId(AlarmReceiver.URI_SCHED_RECORDING, recording.getSchedRecordingId()));
        startTask.setRepeat(repeat);
        startTask.setStatus(Task.Status.CREATED);
        Task endTask = new Task();
        endTask.setTaskType("SCHEDULED_RECORDING");
        endTask.setDescription("Records a station at a future time");
        endTask.setStartUTC(startUtc + duration);
        endTask.setAction(context.getPackageName() + ".sched_recording_end");
        endTask.setDataUri(ContentUris.withAppendedId(AlarmReceiver.URI_SCHED_RECORDING, recording.getSchedRecordingId()));
        endTask.setRepeat(repeat);
        endTask.setStatus(Task.Status.CREATED);
        // Both tasks carry the same repeat value, so the start and end times recur together.
        this.mTaskManager.schedule(context, startTask);
        this.mTaskManager.schedule(context, endTask);
        return recordingId;
    }

    /**
     * Negative ids are ignored. An id with no stored row gives a null recording, which the
     * overload below ignores.
     */
    public void cancel(Context context, long scheduledRecordingId) {
        if (context != null) {
            if (scheduledRecordingId < 0L) {
                return;
            }

            ScheduledRecording recording = this.getScheduledRecordingById(context, scheduledRecordingId);

            this.cancel(context, recording);
        }

    }

    /**
     * Cancels every task linked to the recording and then deletes its row. If no linked tasks are
     * found, it returns before the delete, so the row stays stored.
     */
    public void cancel(Context context, ScheduledRecording scheduledRecording) {
        if (context != null) {
            if (scheduledRecording == null) {
                return;
            }
            List<Task> tasks = this.getTasksByScheduledRecordingId(context, scheduledRecording.getSchedRecordingId());
            if (tasks == null || tasks.size() == 0) {
                return;
            }

            for (Task task : tasks) {
                this.mTaskManager.cancel(context, task);
            }
            context.getContentResolver().delete(SchedContentProvider.buildContentUriSchedRecording(scheduledRecording.getSchedRecordingId()), null, null);
        }
    }

    /**
     * Works on the whole type at once: every SCHEDULED_RECORDING task is cancelled and then every
     * row is deleted through the collection URI.
     */
    public void cancelAll(Context context) {
        this.mTaskManager.cancelAll(context, "SCHEDULED_RECORDING");
        context.getContentResolver().delete(SchedContentProvider.buildContentUriSchedRecordings(), null, null);
    }

    /**
     * A one-shot recording (repeat 0) is removed entirely. A repeating one keeps its row, and its
     * tasks are moved to the next occurrence.
     */
    public void cancelOrSkip(Context context, long scheduledRecordingId) {
        if (context != null) {
            if (scheduledRecordingId < 0L) {
                return;
            }

            ScheduledRecording recording = this.getScheduledRecordingById(context, scheduledRecordingId);
            if (recording != null) {
                if (recording.getRepeat() == 0) {
                    this.cancel(context, recording);
                } else {
                    this.skip(context, recording);
                }
            }
        }
    }

    /**
     * The recording id is the trailing numeric segment of the intent's data URI.
     */
    public void cancelOrSkip(Context context, Intent intent) {
        this.cancelOrSkip(context, ContentUris.parseId(intent.getData()));
    }

    /**
     * Takes the duration of the earliest queued recording. With none queued, it uses the last
     * duration add saved, and falls back to one hour when that is zero or negative.
     */
    public long getDuration(Context context) {
        long duration;
        List queue = this.getQueue(context);
        if (queue == null || queue.size() <= 0) {
            long lastDuration = Globals.getLastScheduledRecordingDuration();
            duration = lastDuration;
            if (lastDuration <= 0L) {
                return DEFAULT_RECORDING_DURATION;
            }
        } else {
            duration = ((ScheduledRecording) queue.get(0)).getDuration();
        }
        return duration;
    }

    /**
     * Walks the future tasks in the order getFutureTasks returns them and stops at the first start
     * task, so end tasks never count. Returns null when no start task remains or its row is gone.
     */
    public ScheduledRecording getNextScheduledRecording(Context context) {
        List futureTasks = this.mTaskManager.getFutureTasks(context, "SCHEDULED_RECORDING");
        if (futureTasks == null) {
            return null;
        } else {
            Iterator iterator = futureTasks.iterator();

            Task task;
            do {
                if (!iterator.hasNext()) {
                    task = null;
                    break;
                }

                task = (Task) iterator.next();
            } while (!task.getAction().endsWith(".sched_recording_start"));

            // The task is null only when the iterator ran out without finding a start action.
            if (task != null) {
                return this.getScheduledRecordingById(context, ContentUris.parseId(task.getDataUri()));
            }
        }

        return null;
    }

    public String getNextScheduledStationName(Context context) {
        ScheduledRecording recording = this.getNextScheduledRecording(context);
        return recording == null ? null : recording.getStationName();
    }

    /**
     * Mirrors getDuration: it uses the earliest recording's repeat, then the saved last repeat,
     * then 0 when that is not positive.
     */
    public int getRepeat(Context context) {
        int repeat;
        List queue = this.getQueue(context);
        if (queue == null || queue.size() <= 0) {
            int lastRepeat = Globals.getLastScheduledRecordingRepeat();
            repeat = lastRepeat;
            if (lastRepeat <= 0) {
                return DEFAULT_RECORDING_REPEAT;
            }
        } else {
            repeat = ((ScheduledRecording) queue.get(0)).getRepeat();
        }
        return repeat;
    }

    /**
     * Checks the proposed slot against each enabled recording (enabled == 1) with the six-argument
     * isConflict and returns true at the first overlap. Disabled rows and an empty queue never
     * conflict.
     */
    public boolean isConflict(Context context, long startUtc, long duration, int repeat) {
        List queue = this.getQueue(context);
        if (queue != null && queue.size() != 0) {
            Iterator iterator = queue.iterator();
            ScheduledRecording recording;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                recording = (ScheduledRecording) iterator.next();
            }
            while (recording.getEnabled() != 1 || !isConflict(startUtc, duration, repeat, recording.getStartUTC(), recording.getDuration(), recording.getRepeat()));

            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when a future start task exists and its recording row can still be loaded.
     */
    public boolean isScheduled(Context context) {
        return this.getNextScheduledRecording(context) != null;
    }

    @Override
    public void onIntent(final Context context, Intent intent) {
        if (intent.getAction().endsWith(".sched_recording_start")) {
            Long recordingId = this.getScheduledRecordingId(context, intent);
            if (recordingId != null) {
                // In Android Auto UI mode nothing is tuned. The recording is cancelled or skipped
                // at once, just as it would be after playback stops.
                if (DeviceManager.isAndroidAutoUiMode(context)) {
                    LogHelper.d(LOG_TAG, "Skipping scheduled recording due to auto mode");
                    this.cancelOrSkip(context, recordingId.longValue());
                    return;
                }

                final ScheduledRecording scheduledRecording = this.getScheduledRecordingById(context, recordingId);
                if (scheduledRecording != null) {

                    // The monitor's callbacks run after this method returns, so they capture the
                    // application context rather than the receiver's context.
                    final Context appContext = context.getApplicationContext();
                    final Long finalScheduledRecordingId = recordingId;
                    Bundle extras = new Bundle();
                    // This id in the session extras is how isScheduledSession here and shouldStop
                    // in the end branch recognise the session this recording started.
                    extras.putLong("scheduledRecordingId", recordingId);
                    Intent tuneIntent = AudioSessionIntentFactory.createTuneIntent(context, scheduledRecording.getStationId(), new TuneConfig().withDisablePreroll().withDoNotDedupe().withExtras(extras));
                    AlarmReceiver.acquireWakeLock(context);
                    new ScheduledAlarmMonitor(appContext, AudioSessionController.getInstance(), scheduledRecording.getDuration()) {
                        @Override
                        protected boolean isScheduledSession(AudioSession session) {
                            // Sessions without extras never match. Bundle.getLong returns 0 for a
                            // missing key, so a session with extras but no id matches only
                            // recording id 0.
                            return session.getExtras() != null ? session.getExtras().getLong("scheduledRecordingId") == finalScheduledRecordingId.longValue() : false;
                        }

                        @Override
                        protected void onPlaying() {
                            // Recording begins only after the tuned session reports playing, not
                            // when the service is started.
                            AudioSessionController.getInstance().startRecording();
                        }

                        @Override
                        protected void onStopped() {
                            // Once the session stops, a one-shot recording is deleted and a
                            // repeating one is moved on to its next occurrence.
                            ScheduledRecordingManager.this.cancelOrSkip(appContext, finalScheduledRecordingId.longValue());
                        }
                    };
                    context.startService(tuneIntent);
                    return;
                }
            }
        } else {
            // The end task stops only the session tagged with this recording's id, so a session
            // without that id keeps playing.
            if (intent.getAction().endsWith(".sched_recording_end")) {
                final Long scheduledRecordingId = this.getScheduledRecordingId(context, intent);
                if (scheduledRecordingId != null) {
                    (new ConditionalStopCommand("ScheduledRecordingStop", AudioSessionController.getInstance()) {
                        @Override
                        protected boolean shouldStop(AudioSession session) {
                            return session.getExtras() != null ? session.getExtras().getLong("scheduledRecordingId") == scheduledRecordingId.longValue() : false;
                        }
                    }).run();
                }
                // Returns even when no recording id could be resolved, so the exception below is
                // reached only for unknown actions.
                return;
            }

            // Any action ending in neither ".sched_recording_start" nor ".sched_recording_end" is
            // rejected with this exception.
            throw new RuntimeException("ScheduledRecordingManager.onIntent(): " + intent.getAction() + " is not an acceptable action!");
        }
    }

    /**
     * Rebuilds the schedule after a clock change. cancelAll removes every recording, and only the
     * one from getNextScheduledRecording is added back, from its stored hour, minute, duration,
     * repeat and station, with 50 as the last argument.
     */
    public void onSystemTimeChanged(Context context) {
        ScheduledRecording recording = this.getNextScheduledRecording(context);
        if (recording == null) {
            return;
        }

        this.cancelAll(context);
        this.add(context, recording.getHour(), recording.getMinute(), recording.getDuration(), recording.getRepeat(), recording.getStationId(), recording.getStationName(), 50);
    }

    /**
     * Negative ids are ignored, and an id with no row gives a null recording that the overload
     * below ignores.
     */
    public void skip(Context context, long scheduledRecordingId) {
        if (context != null) {
            if (scheduledRecordingId < 0L) {
                return;
            }

            ScheduledRecording recording = this.getScheduledRecordingById(context, scheduledRecordingId);

            this.skip(context, recording);
        }
    }

    /**
     * Expects the start and end tasks that add created for this repeating recording. It moves the
     * start task forward only if its time has passed, then realigns the end task to one duration
     * after the start.
     */
    public void skip(Context context, ScheduledRecording scheduledRecording) {
        if (context != null) {
            if (scheduledRecording == null) {
                return;
            }
            if (scheduledRecording.getRepeat() == 0) {
                Log.e(LOG_TAG, "skip(): can't skip a non-repeated recording");
                return;
            }
            List tasks = this.getTasksByScheduledRecordingId(context, scheduledRecording.getSchedRecordingId());
            if (tasks == null || tasks.size() == 0) {
                Log.e(LOG_TAG, "skip(): tasks associated with scheduled recording not found");
                return;
            }

            Task startTask;
            Task endTask;
            // The task query gives no guaranteed order, so the action suffix decides which of the
            // two tasks is the start.
            if (((Task) tasks.get(0)).getAction().endsWith(".sched_recording_start")) {
                startTask = (Task) tasks.get(0);
                endTask = (Task) tasks.get(1);
            } else {
                startTask = (Task) tasks.get(1);
                endTask = (Task) tasks.get(0);
            }

            long currentTimeMs = this.mSystem.currentTimeMillis();
            // A start time still in the future is left unchanged; only a start at or before now is
            // advanced.
            if (startTask.getStartUTC() <= currentTimeMs) {
                this.mTaskManager.skip(context, startTask);
            }

            // The end must sit exactly one duration after the start. For example, a start at 1000
            // with duration 3600000 needs an end at 3601000, and any other end time is moved there
            // with skipTo.
            if (endTask.getStartUTC() != startTask.getStartUTC() + scheduledRecording.getDuration()) {
                this.mTaskManager.skipTo(context, endTask, startTask.getStartUTC() + scheduledRecording.getDuration());
            }
        }
    }
}
