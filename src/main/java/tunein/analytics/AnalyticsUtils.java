package tunein.analytics;

/**
 * Helpers for analytics values.
 */
public class AnalyticsUtils {
    private static final int MAX_LABEL_LENGTH = 100;

    /** Cuts a label down to the longest length a report takes; null stays null. */
    public static String truncateAnalyticsLabel(String label) {
        if (label == null || label.length() <= MAX_LABEL_LENGTH) {
            return label;
        }
        return label.substring(0, MAX_LABEL_LENGTH);
    }
}
