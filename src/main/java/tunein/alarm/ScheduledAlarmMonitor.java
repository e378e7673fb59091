package tunein.alarm;

import android.content.Context;
import android.os.Handler;

import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.log.LogHelper;

/**
 * Watches audio sessions for one scheduled alarm. Subclasses decide which session belongs to it
 * and how to react when it plays or stops.
 */
public abstract class ScheduledAlarmMonitor {
    private static final String LOG_TAG = LogHelper.getTag(ScheduledAlarmMonitor.class);
    /**
     * Added to the scheduled duration, so a 60000 ms schedule times out after 75000 ms.
     */
    public static final int MONITOR_TIMEOUT_BUFFER_MS = 15000;
    private final ScheduledAlarmMonitor$AlarmSessionListener mAlarmSessionListener;
    private final AudioSessionController mAudioSessionController;
    private boolean mCancelled;
    private final Context mContext;
    private final Runnable mDurationTimeoutRunnable;
    private final Handler mHandler;
    private boolean mPlayed;
    private boolean mReleasedLock;

    public ScheduledAlarmMonitor(Context context, AudioSessionController audioSessionController, long scheduledDurationMs) {
        mAlarmSessionListener = new ScheduledAlarmMonitor$AlarmSessionListener(this, null);
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one, and the timeout runs there.
        mHandler = new Handler();
        mAudioSessionController = audioSessionController;
        mContext = context;
        // The listener is registered before the timeout is posted, so session events can arrive
        // before the timeout is armed.
        mAudioSessionController.addSessionListener(mAlarmSessionListener);
        mDurationTimeoutRunnable = new ScheduledAlarmMonitor$1(this);
        mHandler.postDelayed(mDurationTimeoutRunnable, scheduledDurationMs + MONITOR_TIMEOUT_BUFFER_MS);
    }

    // Accessors used by the session listener and the timeout runnable.
    static String access$100() {
        return LOG_TAG;
    }

    static void access$200(ScheduledAlarmMonitor monitor) {
        monitor.onDone();
    }

    static boolean access$300(ScheduledAlarmMonitor monitor) {
        return monitor.mReleasedLock;
    }

    static boolean access$302(ScheduledAlarmMonitor monitor, boolean releasedLock) {
        monitor.mReleasedLock = releasedLock;
        return releasedLock;
    }

    static Context access$400(ScheduledAlarmMonitor monitor) {
        return monitor.mContext;
    }

    static boolean access$500(ScheduledAlarmMonitor monitor) {
        return monitor.mPlayed;
    }

    static boolean access$502(ScheduledAlarmMonitor monitor, boolean played) {
        monitor.mPlayed = played;
        return played;
    }

    static boolean access$600(ScheduledAlarmMonitor monitor) {
        return monitor.mCancelled;
    }

    static boolean access$602(ScheduledAlarmMonitor monitor, boolean cancelled) {
        monitor.mCancelled = cancelled;
        return cancelled;
    }

    static Runnable access$700(ScheduledAlarmMonitor monitor) {
        return monitor.mDurationTimeoutRunnable;
    }

    static Handler access$800(ScheduledAlarmMonitor monitor) {
        return monitor.mHandler;
    }

    /**
     * Detach first so no later session event reaches a finished monitor. The wake lock is released
     * here only if the listener has not already marked it released.
     */
    private void onDone() {
        mAudioSessionController.removeSessionListener(mAlarmSessionListener);
        if (!mReleasedLock) {
            AlarmReceiver.releaseWakeLock(mContext);
        }
    }

    protected abstract boolean isScheduledSession(AudioSession audioSession);

    protected abstract void onPlaying();

    protected abstract void onStopped();
}
