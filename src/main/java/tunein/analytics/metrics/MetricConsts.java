package tunein.analytics.metrics;

/**
 * Metric timing constants.
 */
public class MetricConsts {
    /** How often a long-running timer reports the time since its last report. */
    public static final long METRIC_REPORTING_INTERVAL_SECONDS = 60;
}
