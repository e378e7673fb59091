package tunein.analytics;

import tunein.model.report.EventReport;

/**
 * Reports follow and unfollow results, with the screen they came from.
 */
public class TuneInEventsTracker {
    /** The screen an action was started from: nothing names one, so null. */
    public static String getCurrentFromScreen() {
        return null;
    }

    /** Nothing names a screen, so there is none to clear. */
    public static void clearExplicitScreen() {
    }

    public static void followItem(String fromScreen, String guideId) {
        report(AnalyticsConstants.EventAction.ADD, fromScreen, guideId);
    }

    public static void unfollowItem(String fromScreen, String guideId) {
        report(AnalyticsConstants.EventAction.REMOVE, fromScreen, guideId);
    }

    public static void failedFollowItem(String fromScreen, String guideId, String error) {
        report(AnalyticsConstants.EventAction.FAIL, AnalyticsConstants.EventLabel.FOLLOW_LABEL + "." + error, guideId);
    }

    public static void failedUnfollowItem(String fromScreen, String guideId, String error) {
        report(AnalyticsConstants.EventAction.FAIL, "unfollow." + error, guideId);
    }

    private static void report(AnalyticsConstants.EventAction action, String label, String guideId) {
        new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.FEATURE, action, label).withGuideId(guideId));
    }
}
