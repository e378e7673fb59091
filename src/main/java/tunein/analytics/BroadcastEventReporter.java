package tunein.analytics;

import tunein.model.report.EventReport;

/**
 * Sends each event report to every reporter of the app: the app's own report server and Google
 * Analytics.
 */
public class BroadcastEventReporter implements EventReporter {
    private final EventReporter[] mReporters;

    public BroadcastEventReporter() {
        mReporters = new EventReporter[] { new TuneInEventReporter(), GATracker.getInstance() };
    }

    @Override
    public void reportEvent(EventReport report) {
        for (EventReporter reporter : mReporters) {
            reporter.reportEvent(report);
        }
    }
}
