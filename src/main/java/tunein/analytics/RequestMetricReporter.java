/*
 * Turns each network request's metrics into up to three collector entries: load time, parse time
 * and response size. Each entry is tagged with the request's tracking category and a status
 * string. Requests without a category are ignored. Timings outside the accepted range are logged
 * and skipped, not clamped.
 */
package tunein.analytics;

import android.util.Log;

import tunein.analytics.metrics.MetricCollector;
import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.base.network.INetworkProvider;
import tunein.base.network.request.volley.RequestMetrics;

public class RequestMetricReporter implements INetworkProvider.IRequestMetricsObserver {
    private static final String LOG_TAG = RequestMetricReporter.class.getSimpleName();

    private final MetricCollector mMetricCollector;

    public RequestMetricReporter() {
        this(MetricCollectorFactory.create());
    }

    public RequestMetricReporter(MetricCollector collector) {
        mMetricCollector = collector;
    }

    private String formatStatus(RequestMetrics metrics) {
        String status;

        if(metrics.isCached()) {
            status = "cached";
        } else if(!metrics.isSuccess()) {
            // Code 0 means no HTTP response arrived, so the error message is appended: code 0 with
            // message "timeout" gives "error.0.timeout", while 404 gives just "error.404".
            if(metrics.getResponseCode() == 0) {
                status = "error." + metrics.getResponseCode() + "." + metrics.getErrorMessage();
            } else {
                status = "error." + metrics.getResponseCode();
            }
        } else {
            status = "success";
        }

        return status;
    }

    private boolean isValidTiming(Long timingMs) {
        if(timingMs != null) {
            // Accepts 0 up to, but not including, 300000 ms (5 minutes); 300000 or any negative
            // value is logged and dropped, and null is dropped silently.
            if(timingMs < 0 || timingMs >= (1000 * 60 * 5)) {
                Log.w(LOG_TAG, "Invalid time reported:" + timingMs);
            } else {
                return true;
            }
        }

        return false;
    }

    private void report(RequestMetrics metrics, String status) {
        if(isValidTiming(metrics.getNetworkMs())) {
            mMetricCollector.collectMetric("net.load", metrics.getTrackingCategory(), status, metrics.getNetworkMs());
        }
        if(isValidTiming(metrics.getParseMs())) {
            mMetricCollector.collectMetric("net.parse", metrics.getTrackingCategory(), status, metrics.getParseMs());
        }
        // Zero or negative sizes, such as cached or empty responses, are not recorded.
        if(metrics.getResponseBytes() > 0) {
            mMetricCollector.collectMetric("net.size", metrics.getTrackingCategory(), status, metrics.getResponseBytes());
        }
    }

    @Override
    public void handleMetrics(RequestMetrics metrics) {
        // don't report metrics if there is no category
        if(metrics.getTrackingCategory() == null) {
            return;
        }

        report(metrics, formatStatus(metrics));
    }
}
