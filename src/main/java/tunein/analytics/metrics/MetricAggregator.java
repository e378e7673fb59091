/*
 * Groups metric samples by their (category, name, label) triple and keeps a running sample count,
 * sum and maximum for each group. track folds in one raw value and merge folds in an already
 * aggregated MetricReport, so the class can hold raw samples as well as batches combined from
 * elsewhere. buildReportsAndClear turns each group into a MetricReport and empties the map for the
 * next window. The class has no locking of its own; both callers shown call it while holding their
 * own lock.
 */
package tunein.analytics.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MetricAggregator {
    /**
     * Maps each key to its running totals. It is a HashMap, so the order of reports is
     * unspecified.
     */
    private HashMap<MetricKey, Aggregation> mMetrics = new HashMap<>();
    
    public MetricAggregator() {}
    
    public ArrayList<MetricReport> buildReportsAndClear() {
        // Sized up front to the number of groups, which is the number of reports produced.
        ArrayList<MetricReport> reports = new ArrayList<>(size());

        for (Map.Entry<MetricKey, Aggregation> entry : mMetrics.entrySet()) {
            reports.add(new MetricReport(entry.getKey().getCategory(), entry.getKey().getName(),
                    entry.getKey().getLabel(), entry.getValue().getSum(), entry.getValue().getMax(), entry.getValue().getSamples()));
        }

        // Clearing after the copy starts the next window empty. The reports keep their own copies
        // of the totals.
        clear();
        return reports;
    }

    public void clear() {
        mMetrics.clear();
    }

    /**
     * Uses the same get-or-create step as track, but adds a report's totals. For example, a group
     * at sum 10, max 7, 2 samples merged with a report of sum 5, max 9, 3 samples becomes sum 15,
     * max 9, 5 samples.
     */
    public void merge(MetricReport metricReport) {
        MetricKey key = new MetricKey(metricReport.getCategory(), metricReport.getName(), metricReport.getLabel());
        
        Aggregation aggregation = mMetrics.get(key);
        if (aggregation == null) {
            aggregation = new Aggregation();
            mMetrics.put(key, aggregation);
        }
        
        aggregation.merge(metricReport);
    }

    public int size() {
        return mMetrics.size();
    }

    public void track(String category, String name, String label, long value) {
        MetricKey key = new MetricKey(category, name, label);

        Aggregation aggregation = mMetrics.get(key);
        if (aggregation == null) {
            aggregation = new Aggregation();
            mMetrics.put(key, aggregation);
        }

        aggregation.track(value);
    }

    /**
     * Value key over three strings. Any of them may be null, and null matches only null.
     */
    private static class MetricKey {
        private final String mCategory;
        private final String mName;
        private final String mLabel;

        public MetricKey(String category, String name, String label) {
            mCategory = category;
            mName = name;
            mLabel = label;
        }

        @Override public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MetricKey metricKey = (MetricKey) o;
            if (mCategory != null ? !mCategory.equals(metricKey.mCategory) : metricKey.mCategory != null) {
                return false;
            }
            if (mName != null ? !mName.equals(metricKey.mName) : metricKey.mName != null) {
                return false;
            }
            return mLabel != null ? mLabel.equals(metricKey.mLabel) : metricKey.mLabel == null;
        }

        public String getCategory() {
            return mCategory;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getName() {
            return mName;
        }

        /**
         * Uses the usual 31-multiplier hash with 0 for null fields, which keeps it consistent with
         * equals.
         */
        @Override public int hashCode() {
            int result = mCategory != null ? mCategory.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
            return result;
        }

        @Override public String toString() {
            return "MetricKey{" +
                    "mCategory='" + mCategory + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mLabel='" + mLabel + '\'' +
                    '}';
        }
    }

    /**
     * Running totals for one key. mMax starts at 0, so the reported maximum is never below 0:
     * values -5 and -3 give max 0.
     */
    private static class Aggregation {
        private int mSamples;
        private long mMax;
        private long mSum;

        public Aggregation() {}

        public long getMax() {
            return mMax;
        }

        public int getSamples() {
            return mSamples;
        }

        public long getSum() {
            return mSum;
        }

        public void merge(MetricReport metricReport) {
            mSum += metricReport.getSum();
            mMax = Math.max(mMax, metricReport.getMax());
            mSamples += metricReport.getSamples();
        }

        /**
         * Example: tracking 120 and then 80 gives sum 200, max 120 and 2 samples.
         */
        public void track(long value) {
            mSum += value;
            mMax = Math.max(mMax, value);
            mSamples++;
        }
    }
}
