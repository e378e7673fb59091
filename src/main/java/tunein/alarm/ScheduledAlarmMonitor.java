/*
 * Watches audio session updates after an alarm so that a subclass learns when its scheduled
 * session starts and stops, and so that the alarm wake lock is released through AlarmReceiver. The
 * constructor registers a session listener and posts a timeout. Each update goes through check,
 * which moves the monitor from waiting, to played, to cancelled. Three flags are shared with the
 * listener and the timeout through the static accessors. They make onPlaying, onStopped and the
 * wake lock release each happen at most once. Monitoring ends when the played session stops or is
 * replaced, or when the timeout fires, and onDone then unregisters the listener.
 */
package tunein.alarm;

import android.content.Context;
import android.os.Handler;

import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.log.LogHelper;
import tunein.player.TuneInAudioState;

public abstract class ScheduledAlarmMonitor {
    private static final String LOG_TAG = LogHelper.getTag(ScheduledAlarmMonitor.class);
    /**
     * Added to the scheduled duration before the timeout fires; for a 3,600,000 ms duration the
     * timeout is posted at 3,615,000 ms.
     */
    public static final int MONITOR_TIMEOUT_BUFFER_MS = 15000;
    private final AlarmSessionListener mAlarmSessionListener;
    private final AudioSessionController mAudioSessionController;
    /**
     * Once set, by the stop path or the timeout, check ignores every later update.
     */
    private boolean mCancelled;
    private final Context mContext;
    private final Runnable mDurationTimeoutRunnable;
    private final Handler mHandler;
    /**
     * Set the first time the scheduled session plays and never cleared, so check switches from
     * waiting for playback to watching for its end.
     */
    private boolean mPlayed;
    private boolean mReleasedLock;

    public ScheduledAlarmMonitor(Context context, AudioSessionController audioSessionController, long scheduledDurationMs) {
        mAlarmSessionListener = new AlarmSessionListener(this);
        // The Handler takes the constructing thread's Looper, so the monitor must be built on a
        // thread that has one, and the timeout runs there.
        mHandler = new Handler();
        mAudioSessionController = audioSessionController;
        mContext = context;
        mAudioSessionController.addSessionListener(mAlarmSessionListener);
        mDurationTimeoutRunnable = new DurationTimeout(this);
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

    private void onDone() {
        // The wake lock is released here only if check never did, for example when the timeout
        // fires before playback starts.
        mAudioSessionController.removeSessionListener(mAlarmSessionListener);
        if (!mReleasedLock) {
            AlarmReceiver.releaseWakeLock(mContext);
        }
    }

    /**
     * Called by check only with a non-null session.
     */
    protected abstract boolean isScheduledSession(AudioSession audioSession);

    protected abstract void onPlaying();

    protected abstract void onStopped();

    /**
     * Follows the sessions: the first time the scheduled session plays, onPlaying runs and the
     * wake lock is released; once it has played and then stops, fails or gives way to another
     * session, onStopped runs and the monitor is done.
     */
    private static class AlarmSessionListener implements AudioSessionController.AudioSessionListener {
        private final ScheduledAlarmMonitor mMonitor;

        AlarmSessionListener(ScheduledAlarmMonitor monitor) {
            mMonitor = monitor;
        }

        private void check(AudioSession audioSession) {
            if (access$600(mMonitor)) {
                return;
            }
            // A null session counts as not scheduled: before playback it is ignored, and after
            // playback it ends monitoring.
            boolean isScheduled = audioSession != null && mMonitor.isScheduledSession(audioSession);
            if (!access$500(mMonitor)) {
                if (isScheduled && TuneInAudioState.fromInt(audioSession.getState()) == TuneInAudioState.Playing) {
                    LogHelper.d(access$100(), "Scheduled session playing");
                    // Marking played before onPlaying means an update delivered while onPlaying
                    // runs is judged as after playback rather than starting onPlaying again.
                    access$502(mMonitor, true);
                    mMonitor.onPlaying();
                    if (!access$300(mMonitor)) {
                        access$302(mMonitor, true);
                        AlarmReceiver.releaseWakeLock(access$400(mMonitor));
                    }
                }
                return;
            }
            if (!isScheduled || !audioSession.isActive()) {
                LogHelper.d(access$100(), "Scheduled session stopped");
                access$602(mMonitor, true);
                // Dropping the pending timeout keeps DurationTimeout from calling onDone a second
                // time.
                access$800(mMonitor).removeCallbacks(access$700(mMonitor));
                mMonitor.onStopped();
                access$200(mMonitor);
            }
        }

        @Override
        public void onAudioMetadataUpdate(AudioSession audioSession) {
            check(audioSession);
        }

        @Override
        public void onAudioPositionUpdate(AudioSession audioSession) {
        }

        @Override
        public void onAudioSessionUpdated(AudioSession audioSession) {
            check(audioSession);
        }
    }

    /**
     * Ends the monitoring when the scheduled duration (plus the buffer) has passed.
     */
    private static class DurationTimeout implements Runnable {
        private final ScheduledAlarmMonitor mMonitor;

        DurationTimeout(ScheduledAlarmMonitor monitor) {
            mMonitor = monitor;
        }

        @Override
        public void run() {
            LogHelper.d(access$100(), "Monitor timed out");
            // onStopped is not called on this path, only onDone.
            access$602(mMonitor, true);
            access$200(mMonitor);
        }
    }
}
