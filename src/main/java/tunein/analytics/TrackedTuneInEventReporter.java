/*
 * Wraps TuneInEventReporter and counts reports that are still waiting for a network response, so a
 * caller can block until they finish. Each reportEvent adds one to the count before sending. The
 * observer passed to the inner reporter subtracts one on each success or error.
 * waitForQueuedReports builds a latch from the current count and waits on it, up to the timeout.
 */
package tunein.analytics;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.model.report.EventReport;

public class TrackedTuneInEventReporter implements EventReporter {
    private static final String LOG_TAG = TrackedTuneInEventReporter.class.getSimpleName();

    private static class TrackingObserver implements INetworkProvider.INetworkProviderObserver {
        private final Object mLock = new Object();
        private int mQueuedReports = 0;
        private CountDownLatch mQueuedReportsCount = null;

        /**
         * Runs on each response, after counting down, so a latch made by waitForQueuedReports is
         * released once its recorded number of responses has arrived.
         */
        private void updateCompleteStatus() {
            synchronized(mLock) {
                --mQueuedReports;
                if(mQueuedReportsCount != null) {
                    mQueuedReportsCount.countDown();
                }
            }
        }

        public void addRequest() {
            synchronized (mLock) {
                ++mQueuedReports;
            }
        }

        @Override
        public void onResponseError(ErrorInfo error) {
            updateCompleteStatus();
        }

        @Override
        public void onResponseSuccess(Response response) {
            updateCompleteStatus();
        }

        public void waitForQueuedReports(final long MAX_WAIT_MS) {
            synchronized (mLock) {
                // The latch starts at the number still outstanding at this moment: for example,
                // three reports sent and one answered give a latch of 2. A count of zero returns
                // at once.
                if(mQueuedReports > 0) {
                    mQueuedReportsCount = new CountDownLatch(mQueuedReports);
                } else if(mQueuedReports < 0) {
                    Log.w(LOG_TAG, "Unexpected queued reports count: " + mQueuedReports);
                } else {
                    return;
                }
            }

            try {
                if(!mQueuedReportsCount.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(LOG_TAG, "Timeout waiting for queued reports to complete");
                }
            } catch (InterruptedException ex) {
                Log.w(LOG_TAG, "Exception waiting for queued reports to complete", ex);
            }
        }
    }

    private final TrackingObserver mTracker;
    private final EventReporter mReporter;

    public TrackedTuneInEventReporter() {
        mTracker = new TrackingObserver();
        mReporter = new TuneInEventReporter(mTracker);
    }

    @Override
    public void reportEvent(EventReport report) {
        // Counted before sending, so a response arriving very quickly can't decrement the count
        // before it was incremented.
        mTracker.addRequest();
        mReporter.reportEvent(report);
    }

    /**
     * Wait for any queued reports to finish, or until timeout is reached.
     * @param MAX_WAIT_MS timeout value
     */
    public void waitForQueuedReports(final long MAX_WAIT_MS) {
        mTracker.waitForQueuedReports(MAX_WAIT_MS);
    }
}
