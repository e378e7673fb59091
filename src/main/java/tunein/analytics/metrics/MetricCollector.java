package tunein.analytics.metrics;

/**
 * Takes one metric sample: a category, a name, a label and a value.
 */
public interface MetricCollector {
    void collectMetric(String category, String name, String label, long value);
}
