/*
 * IntentService that receives batches of MetricReports and feeds them to one process-wide
 * TuneInMetricReporter. It offers two MetricFlusher factories for BufferedMetricCollector. The
 * local flusher hands reports to that reporter directly. The remote flusher splits reports into
 * chunks of at most 30 and sends each chunk as a parcelable intent extra to this service, where
 * onHandleIntent unpacks and reports them. The static flush forwards to the reporter so pending
 * reports are sent at once.
 */
package tunein.analytics.metrics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import tunein.library.common.TuneIn;
import tunein.library.common.TuneInServiceProcessInit;
import tunein.log.LogHelper;
import tunein.utils.CollectionUtil;

/**
 * Consolidates multiple metric report calls
 */
public class MetricConsolidationService extends IntentService {

    public interface MetricFlusher {
        void flushMetrics(Context context, ArrayList<MetricReport> metricReports, Runnable onComplete);
    }

    private static final String LOG_TAG = LogHelper.getTag(MetricConsolidationService.class);

    private static final String REPORTS_KEY = "tunein.analytics.metrics.REPORTS";
    private static final int MAX_REPORTS_PER_INTENT = 30;

    /**
     * Created when the class loads, using the TuneIn.get() context. The local flusher, the intent
     * handler and flush all share this one instance.
     */
    private static final TuneInMetricReporter sMetricReporter = new TuneInMetricReporter(TuneIn.get());

    public MetricConsolidationService() {
        super("MetricConsolidation");
    }

    /*
     * For clients who reside in the same process, they can just pass along the consolidation to their service
     */
    public static MetricFlusher createLocalProcessFlusher() {
        return new MetricFlusher() {
            @Override
            public void flushMetrics(Context context, ArrayList<MetricReport> metricReports, Runnable onComplete) {
                LogHelper.d(LOG_TAG, "Consolidating %s local metrics", metricReports.size());
                sMetricReporter.reportMetrics(metricReports);
                // onComplete runs once the reports are merged into the reporter, not once they
                // reach the server.
                onComplete.run();
            }
        };
    }

    private static Intent createMetricIntent(Context context, ArrayList<MetricReport> reports) {
        Intent intent = new Intent(context, MetricConsolidationService.class);
        // Reports travel as a parcelable list under REPORTS_KEY, which relies on MetricReport
        // implementing Parcelable.
        intent.putParcelableArrayListExtra(REPORTS_KEY, reports);
        return intent;
    }

    /*
     * For clients who reside in a separate process, create a flusher which will send off intents to this service
     */
    public static MetricFlusher createRemoteProcessFlusher() {
        return new MetricFlusher() {
            @Override
            public void flushMetrics(Context context, ArrayList<MetricReport> arrayList, Runnable onComplete) {
                // Example: 65 reports split into chunks of 30, 30 and 5, which makes three
                // intents. The double cast lets each chunk be used as the ArrayList that
                // putParcelableArrayListExtra needs.
                List<ArrayList<MetricReport>> subLists = (List<ArrayList<MetricReport>>) (List) CollectionUtil.partition(arrayList, MAX_REPORTS_PER_INTENT);
                for (ArrayList<MetricReport> reports : subLists) {
                    context.startService(createMetricIntent(context, reports));
                }
                // onComplete runs once the intents are handed to startService, not once the
                // service has handled them.
                onComplete.run();
            }
        };
    }

    public static void flush(Runnable onComplete) {
        sMetricReporter.flush(onComplete);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra is logged and ignored.
        if (intent == null) {
            LogHelper.w(LOG_TAG, "Null intent");
            return;
        }

        List<MetricReport> reports = intent.getParcelableArrayListExtra(REPORTS_KEY);
        if (reports == null) {
            LogHelper.w(LOG_TAG, "Null reports");
            return;
        }

        // Calls TuneInServiceProcessInit before the reporter is used. This method runs on the
        // IntentService worker thread, and the reporter's lock and main-looper handler move its
        // timed flush onto the main thread.
        TuneInServiceProcessInit.onServiceCreate(this);
        LogHelper.d(LOG_TAG, "Consolidating %s metrics", reports.size());
        sMetricReporter.reportMetrics(reports);
    }
}
