package tunein.analytics;

import tunein.model.report.EventReport;

/**
 * Supplies the event reports sent when a login asked for by an action succeeds, fails or is
 * cancelled.
 */
public interface AnalyticsReportable {
    EventReport getReportOnLoginSuccess();

    EventReport getReportOnLoginFailed();

    EventReport getReportOnLoginCancelled();
}
