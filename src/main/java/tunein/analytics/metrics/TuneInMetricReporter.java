/*
 * Merges incoming MetricReports into a MetricAggregator and sends them to the server as one
 * network request on a timer. The first reportMetrics call after a flush schedules a flush on the
 * main looper after the interval from AnalyticsSettings. Later calls within that window only
 * merge. flush() cancels the timer and sends at once. onComplete runs when the request succeeds or
 * fails, or right away when there is nothing to send or reporting is disabled.
 */
package tunein.analytics.metrics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import tunein.analytics.AnalyticsSettings;
import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.ReportRequestFactory;
import tunein.utils.AsyncUtil;

/**
 * Aggregates and consolidates metrics before sending them off to the server
 */
public class TuneInMetricReporter {

    private static final String LOG_TAG = LogHelper.getTag(TuneInMetricReporter.class);

    private final MetricAggregator mMetricAggregator = new MetricAggregator();

    /**
     * Must use the main looper, because flushInternal asserts that it runs on the main thread.
     */
    private final Handler mFlushHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    /**
     * Non-null while a timed flush is queued.
     */
    private Runnable mFlushRunnable;

    public TuneInMetricReporter(Context context) {
        mContext = context;
    }

    public void flush(Runnable onComplete) {
        synchronized (this) {
            AsyncUtil.assertOnMainThread();

            if (mFlushRunnable != null) {
                mFlushHandler.removeCallbacks(mFlushRunnable);
                flushInternal(onComplete);
            } else {
                onComplete.run();
            }
        }
    }

    public void reportMetrics(List<MetricReport> reports) {
        synchronized (this) {

            // Reports with the same key from different batches combine into one group, so the
            // server gets one entry per key per window.
            for (MetricReport report : reports) {
                mMetricAggregator.merge(report);
            }

            // Schedule a complete flush if not already scheduled
            if (mFlushRunnable == null) {
                mFlushRunnable = new Runnable() {
                    @Override
                    public void run() {
                        flushInternal(AsyncUtil.EMPTY_RUNNABLE);
                    }
                };
                // Converts seconds to milliseconds, so an interval of 60 gives 60000.
                mFlushHandler.postDelayed(mFlushRunnable, AnalyticsSettings.getMetricsReportingIntervalSeconds() * 1000);
            }
        }
    }

    private void flushInternal(final Runnable onComplete) {
        synchronized (this) {
            AsyncUtil.assertOnMainThread();

            LogHelper.d(LOG_TAG, "Flushing");
            // Cleared first, so reports that arrive after this flush schedule a new one.
            mFlushRunnable = null;

            if (AnalyticsSettings.isMetricsReportingEnabled()) {
                List<MetricReport> metricReports = mMetricAggregator.buildReportsAndClear();
                // Don't report empty metrics
                if (metricReports.size() > 0) {
                    // Every group goes out in one request built from the snapshot. The aggregator
                    // is already cleared, and both callbacks only run onComplete, so the reports
                    // are not re-added whatever the response.
                    NetworkRequestExecutor.getInstance(mContext).executeRequest(
                            new ReportRequestFactory().buildMetricReportRequest(metricReports),
                            new INetworkProvider.INetworkProviderObserver() {
                        @Override
                        public void onResponseError(ErrorInfo error) {
                            onComplete.run();
                        }

                        @Override
                        public void onResponseSuccess(Response response) {
                            onComplete.run();
                        }
                    });
                } else {
                    onComplete.run();
                }
            } else {
                // Reporting disabled
                mMetricAggregator.clear();
                onComplete.run();
            }
        }
    }
}
