/*
 * Routes scheduling broadcasts by action suffix to the sleep timer, alarm clock or scheduled
 * recording manager, then reports the task as received to the task manager. Actions are built as
 * the package name plus a suffix constant, which is why matching uses endsWith. It also holds one
 * static wake lock: alarm start acquires it, and the broadcast sent by releaseWakeLock() frees it
 * in onReceive().
 */
package tunein.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

/**
 * Receives TuneIn scheduling related Intent actions
 */
public class AlarmReceiver extends BroadcastReceiver {

    // Sleep Timer
    public static final Uri URI_SLEEP_TIMER = Uri.parse("tunein.alarm://sleep_timer");
    public static final String ACTION_SLEEP_TIMER = ".sleep_timer";

    // Alarm Clock
    public static final Uri URI_ALARM_CLOCK = Uri.parse("tunein.alarm://alarm_clock");
    public static final String ACTION_ALARM_CLOCK_START = ".alarm_clock_start";
    public static final String ACTION_ALARM_CLOCK_END = ".alarm_clock_end";

    // Scheduled recording
    public static final Uri URI_SCHED_RECORDING = Uri.parse("tunein.alarm://sched_recording");
    public static final String ACTION_SCHED_RECORDING_START = ".sched_recording_start";
    public static final String ACTION_SCHED_RECORDING_END = ".sched_recording_end";
    public static final String ACTION_SCHED_RECORDING_CANCEL_OR_SKIP = ".sched_recording_cancel_or_skip";

    // Release wake lock
    public static final Uri URI_RELEASE_WAKE_LOCK = Uri.parse("tunein.alarm://release_wake_lock");
    public static final String ACTION_RELEASE_WAKE_LOCK = ".release_wake_lock";

    private static final String LOG_TAG = LogHelper.getTag(AlarmReceiver.class);

    /**
     * Created lazily on the first acquire and reused after that.
     */
    private static WakeLock sLock = null;

    public static void acquireWakeLock(Context context) {

        if (sLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running, and ACQUIRE_CAUSES_WAKEUP turns the screen
            // on when the lock is taken.
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AlarmReceiver");
        }
        sLock.acquire();
    }

    public static void releaseWakeLock(Context context) {
        // The release goes out as a broadcast, so any component with a context can trigger it. It
        // arrives in onReceive() below.
        Intent releaseWakeLock = new Intent(context.getPackageName() + ACTION_RELEASE_WAKE_LOCK);
        releaseWakeLock.setData(URI_RELEASE_WAKE_LOCK);
        context.sendBroadcast(releaseWakeLock);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action cannot be routed, so it is ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        LogHelper.d(LOG_TAG, "AlarmReceiver onReceive(): intent = " + intent + ", dataUri = " + intent.getData());

        // Release wake lock
        if (intent.getAction().endsWith(ACTION_RELEASE_WAKE_LOCK)) {

            // Releases only a lock that exists and is held, so a stray release broadcast does
            // nothing.
            if (sLock != null && sLock.isHeld()) {
                sLock.release();
            }
        } else if (intent.getAction().endsWith(ACTION_SLEEP_TIMER)) {
            // The feature manager handles the intent before the task manager records that the task
            // arrived.
            TuneIn.get().getSleepTimerManager().onIntent(context, intent);
            TuneIn.get().getTaskManager().onTaskReceived(context, intent);

        } else if (intent.getAction().endsWith(ACTION_ALARM_CLOCK_START) || intent.getAction().endsWith(ACTION_ALARM_CLOCK_END)) {
            TuneIn.get().getAlarmClockManager().onIntent(context, intent);
            TuneIn.get().getTaskManager().onTaskReceived(context, intent);

        } else if (intent.getAction().endsWith(ACTION_SCHED_RECORDING_START) || intent.getAction().endsWith(ACTION_SCHED_RECORDING_END)) {
            TuneIn.get().getScheduledRecordingManager().onIntent(context, intent);
            TuneIn.get().getTaskManager().onTaskReceived(context, intent);

        } else if (intent.getAction().endsWith(ACTION_SCHED_RECORDING_CANCEL_OR_SKIP)) {
            // This action goes only to the recording manager and is not reported to the task
            // manager.
            TuneIn.get().getScheduledRecordingManager().cancelOrSkip(context, intent);
        }
    }
}
