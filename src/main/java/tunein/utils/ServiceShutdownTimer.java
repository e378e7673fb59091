/*
 * Stops an Android Service after it has been idle. restart() schedules a check after
 * shutdownTimeMs, and the check polls the config until it reports ready. It then announces the
 * coming shutdown and stops the service after a grace period. All steps run as callbacks on one
 * Handler and share the mShutdownPending flag, and nothing is scheduled until restart() is first
 * called.
 */
package tunein.utils;

import android.app.Service;
import android.os.Handler;
import android.support.annotation.NonNull;

import tunein.log.LogHelper;

public class ServiceShutdownTimer {
    public interface ShutdownConfig {
        boolean isReadyForShutdown();
        long getPreShutdownTimeLimitMs();
        void onPreShutdown(Runnable doShutdown);
    }

    private static final String LOG_TAG = LogHelper.getTag(ServiceShutdownTimer.class);

    /**
     * Bound to the constructing thread's Looper, so every check and shutdown runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mShutdownCheck = new ShutdownCheck();
    private final Runnable mDoShutdown = new DoShutdown();

    private final long mShutdownTimeMs;
    private final ShutdownConfig mShutdownConfig;
    private final Service mService;
    private final String mServiceName;
    /**
     * True from the moment a shutdown is announced until restart() clears it.
     */
    private boolean mShutdownPending;

    public ServiceShutdownTimer(@NonNull Service service, long shutdownTimeMs, @NonNull ShutdownConfig shutdownConfig) {
        mShutdownTimeMs = shutdownTimeMs;
        mShutdownConfig = shutdownConfig;
        mService = service;
        mServiceName = LogHelper.getTag(service.getClass());
    }

    /**
     * Clearing the flag makes a DoShutdown run by the config return without stopping, and the
     * posted DoShutdown is removed. Removing the check keeps at most one check queued.
     */
    public void restart() {
        mShutdownPending = false;
        mHandler.removeCallbacks(mDoShutdown);
        mHandler.removeCallbacks(mShutdownCheck);
        mHandler.postDelayed(mShutdownCheck, mShutdownTimeMs);
    }

    private class ShutdownCheck implements Runnable {
        @Override
        public void run() {
            if (mShutdownConfig.isReadyForShutdown()) {
                // A check that arrives while a shutdown is already pending does nothing and does
                // not reschedule itself.
                if (!mShutdownPending) {
                    LogHelper.d(LOG_TAG, mServiceName, " ShutdownCheck start on ", mService);
                    mShutdownPending = true;
                    // The config receives the same runnable, so it can trigger the stop early
                    // instead of waiting out the limit posted next.
                    mShutdownConfig.onPreShutdown(mDoShutdown);
                    mHandler.postDelayed(mDoShutdown, mShutdownConfig.getPreShutdownTimeLimitMs());
                }
            } else {
                // Not ready yet, check again later
                mHandler.postDelayed(mShutdownCheck, mShutdownTimeMs);
            }
        }
    }

    private class DoShutdown implements Runnable {
        @Override
        public void run() {
            // A restart in the meantime cancels the pending shutdown
            if (!mShutdownPending) {
                return;
            }
            LogHelper.d(LOG_TAG, mServiceName, " DoShutdown on ", mService);
            mService.stopSelf();
        }
    }
}
