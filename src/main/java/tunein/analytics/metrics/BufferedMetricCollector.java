/*
 * Buffers metric samples in memory and hands them off in batches. collectMetric adds each sample
 * to a MetricAggregator, skipping only the network METRIC_REPORT samples. The first sample after a
 * flush schedules one flush on the main looper 60 seconds later. flush() cancels that pending
 * flush and runs it at once. flushInternal builds reports from the aggregator and passes them to
 * the MetricFlusher given by setMetricFlusher, then runs onComplete on every path.
 */
package tunein.analytics.metrics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import tunein.analytics.AnalyticsSettings;
import tunein.log.LogHelper;
import tunein.network.request.RequestTrackingCategory;
import tunein.utils.AsyncUtil;

public class BufferedMetricCollector implements MetricCollector{

    private static final boolean DEBUG_DETAIL = false;

    private static final String LOG_TAG = LogHelper.getTag(BufferedMetricCollector.class);

    /**
     * Length of the buffer window in milliseconds (60 000). The first sample opens the window, and
     * any sample collected before it ends joins the same flush.
     */
    private static final long BUFFER_TIME_MS = 60 * 1000;

    private final MetricAggregator mMetricAggregator = new MetricAggregator();

    private final Handler mFlushHandler;
    private final Context mContext;

    private Runnable mFlushRunnable;
    private MetricConsolidationService.MetricFlusher mMetricFlusher;

    public BufferedMetricCollector(Context context) {
        mFlushHandler = new Handler(Looper.getMainLooper());
        mContext = context;
    }

    @Override
    public synchronized void collectMetric(String category, String name, String label, long value){
        // A sample is dropped only if its category starts with "net." and its name is
        // METRIC_REPORT. For example ("net.x", "METRIC_REPORT") is dropped, while ("net.x",
        // "OTHER") and ("ui", "METRIC_REPORT") are kept.
        if (!MetricCollectorHelper.isNetworkCategory(category) || !name.equals(RequestTrackingCategory.METRIC_REPORT.name())) {

            // Aggregate and consolidate the metric
            mMetricAggregator.track(category, name, label, value);

            // Schedule a complete flush if not already scheduled
            if (mFlushRunnable == null) {
                // The runnable also marks a pending flush: non-null means a delayed flush is
                // queued, so later samples do not queue another one.
                mFlushRunnable = new Runnable() {
                    @Override
                    public void run() {
                        flushInternal(AsyncUtil.EMPTY_RUNNABLE);
                    }
                };
                // The handler is bound to the main looper, so the timed flush runs on the main
                // thread whichever thread collected the sample.
                mFlushHandler.postDelayed(mFlushRunnable, BUFFER_TIME_MS);
            }
        }
    }

    public synchronized void flush(@NonNull Runnable onComplete) {
        AsyncUtil.assertOnMainThread();

        // Removing the queued runnable keeps it from firing later. A null runnable means nothing
        // has been collected since the last flush, so only onComplete runs.
        if (mFlushRunnable != null) {
            mFlushHandler.removeCallbacks(mFlushRunnable);
            flushInternal(onComplete);
        } else {
            onComplete.run();
        }
    }

    /**
     * Synchronized, so a flusher set on any thread is seen by the next flushInternal.
     */
    public synchronized void setMetricFlusher(MetricConsolidationService.MetricFlusher metricFlusher) {
        mMetricFlusher = metricFlusher;
    }

    private synchronized void flushInternal(Runnable onComplete) {
        // Cleared first, so the next collected sample schedules a new timed flush.
        mFlushRunnable = null;

        if (AnalyticsSettings.isMetricsReportingEnabled()) {
            ArrayList<MetricReport> metricReports = mMetricAggregator.buildReportsAndClear();

            // Don't report empty metrics
            if (metricReports.size() > 0) {
                if (mMetricFlusher != null) {
                    mMetricFlusher.flushMetrics(mContext, metricReports, onComplete);
                } else {
                    onComplete.run();
                }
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
