package tunein.analytics.metrics;

import android.os.SystemClock;

/**
 * Measures milliseconds since it was made, and since the last tick.
 */
public class StopwatchTimer {
    private final long mStartTime;
    private long mLastTickTime;

    public StopwatchTimer() {
        mStartTime = SystemClock.elapsedRealtime();
        mLastTickTime = mStartTime;
    }

    public long elapsedTime() {
        return SystemClock.elapsedRealtime() - mStartTime;
    }

    /** The time since the last tick (or the start), and starts a new tick. */
    public long tickTime() {
        long now = SystemClock.elapsedRealtime();
        long tick = now - mLastTickTime;
        mLastTickTime = now;
        return tick;
    }
}
