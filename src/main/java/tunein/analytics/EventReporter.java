package tunein.analytics;

import tunein.model.report.EventReport;

/**
 * Something that takes a user event report and sends it on.
 */
public interface EventReporter {
    void reportEvent(EventReport report);
}
