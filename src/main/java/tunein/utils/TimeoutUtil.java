package tunein.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls a listener on the main thread once a time has passed, unless cancelled before.
 */
public class TimeoutUtil {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeoutRunnable;

    public interface TimeoutListener {
        void timedOut();
    }

    /**
     * Replaces any check still pending.
     */
    public void startTimeoutCheck(long timeoutMillis, final TimeoutListener listener) {
        cancel();
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                mTimeoutRunnable = null;
                listener.timedOut();
            }
        };
        mHandler.postDelayed(mTimeoutRunnable, timeoutMillis);
    }

    public void cancel() {
        if (mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }
}
