package tunein.analytics.metrics;

import android.os.Handler;
import android.os.Looper;

import tunein.library.common.TuneIn;
import tunein.utils.AsyncUtil;

/**
 * Hands out this process's metric collector, a buffered one that flushes into this process's
 * metric reporter, and flushes it on request.
 */
public class MetricCollectorFactory {
    private static BufferedMetricCollector sCollector;

    public static synchronized BufferedMetricCollector create() {
        if (sCollector == null) {
            sCollector = new BufferedMetricCollector(TuneIn.get());
            sCollector.setMetricFlusher(MetricConsolidationService.createLocalProcessFlusher());
        }
        return sCollector;
    }

    /**
     * Flushes the buffered metrics and sends them on, on the main thread; onComplete (may be null)
     * runs when that is done.
     */
    public static void requestFlush(Runnable onComplete) {
        final Runnable done = onComplete != null ? onComplete : AsyncUtil.EMPTY_RUNNABLE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                create().flush(new Runnable() {
                    @Override
                    public void run() {
                        MetricConsolidationService.flush(done);
                    }
                });
            }
        });
    }
}
