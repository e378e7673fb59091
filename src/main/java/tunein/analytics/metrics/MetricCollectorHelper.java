/*
 * Builds timers that measure elapsed time and report it to a MetricCollector as samples. A short
 * timer reports once, when it is stopped. A long timer also reports a tick sample every
 * METRIC_REPORTING_INTERVAL_SECONDS while it runs, then a final sample when stopped. Each
 * collectMetric call from a timer is posted to a main-looper Handler, so collectors receive them
 * on the main thread. isNetworkCategory lets BufferedMetricCollector recognise "net." categories.
 */
package tunein.analytics.metrics;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

public class MetricCollectorHelper {

    /**
     * Main-looper handler shared by every short timer.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface MetricTimer {
        void stop();

        /** Adds an attribute to the sample; this collector keeps none, so it is dropped. */
        MetricTimer attr(String key, String value);

        /** Stops the timer, recording the sample with the label "error". */
        void stopWithError(String error);
    }

    public static MetricTimer createLongTimer(final MetricCollector collector, final String category, final String name, final String label) {
        return new LongMetricTimer(collector, category, name, label);
    }

    /**
     * The stopwatch is a field created along with the timer. There is no stopped flag, so each
     * stop or stopWithError call posts another sample.
     */
    public static MetricTimer createShortTimer(final MetricCollector collector, final String category, final String name, final String label) {
        return new MetricTimer() {
            StopwatchTimer mTimer = new StopwatchTimer();
            @Override public void stop() {
                post(label);
            }

            @Override public MetricTimer attr(String key, String value) {
                return this;
            }

            @Override public void stopWithError(String error) {
                post("error");
            }

            private void post(final String sampleLabel) {
                // Elapsed time is read on the caller's thread before posting, so time spent
                // waiting in the main queue is not counted.
                final long elapsed = mTimer.elapsedTime();
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        collector.collectMetric(category, name, sampleLabel, elapsed);
                    }
                });
            }
        };

    }

    /**
     * Handles null safely: "net.api" gives true, while "network" (no dot) and null give false.
     */
    public static boolean isNetworkCategory(String category) {
        return category != null && category.startsWith("net.");
    }

    private static class LongMetricTimer implements MetricTimer{
        private Runnable mTick;
        private Handler mHandler;
        private StopwatchTimer mTimer = new StopwatchTimer();
        private final MetricCollector collector;
        private final String label;
        private final String name;
        private final String category;
        /**
         * Read and written only inside runnables run on the main-looper handler, so every access
         * happens on one thread.
         */
        private boolean mStopped;

        public LongMetricTimer(final MetricCollector collector, final String category, final String name, final String label) {
            this.collector = collector;
            this.category = category;
            this.name = name;
            this.label = label;

            mHandler = new Handler(Looper.getMainLooper());

            // The tick reposts itself after each report, so it repeats until stop removes it.
            mTick = new Runnable() {
                @Override
                public void run() {
                    collector.collectMetric(category, name, label, mTimer.tickTime());
                    mHandler.postDelayed(mTick, MetricConsts.METRIC_REPORTING_INTERVAL_SECONDS * DateUtils.SECOND_IN_MILLIS);
                }
            };
            // The first tick comes one interval after creation, not at once.
            mHandler.postDelayed(mTick, MetricConsts.METRIC_REPORTING_INTERVAL_SECONDS * DateUtils.SECOND_IN_MILLIS);
        }

        @Override
        public MetricTimer attr(String key, String value) {
            return this;
        }

        @Override
        public void stopWithError(String error) {
            stop("error");
        }

        @Override
        public void stop() {
            stop(label);
        }

        /**
         * Stopping is posted to the main thread, so it is ordered with the ticks. mStopped lets
         * only the first stop record a sample, and removeCallbacks cancels the next pending tick.
         * The sample carries sampleLabel, which is "error" for stopWithError.
         */
        private void stop(final String sampleLabel) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mStopped) {
                        mStopped = true;
                        mHandler.removeCallbacks(mTick);
                        collector.collectMetric(category, name, sampleLabel, mTimer.elapsedTime());
                    }
                }
            });
        }
    }
}
