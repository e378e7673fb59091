package tunein.analytics;

import tunein.authentication.AccountSettings;
import tunein.model.report.EventReport;

/**
 * Sends the account events: a sign-in, by its source, and whether Smart Lock made it.
 */
public class AnalyticSender {
    public static void sendSignIn(AccountSettings.AccountSource source, boolean isSmartLock) {
        AnalyticsConstants.EventAction action = isSmartLock ? AnalyticsConstants.EventAction.SMART_LOCK : AnalyticsConstants.EventAction.LOGIN;
        new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.SIGNUP, action, source.name().toLowerCase()));
    }
}
