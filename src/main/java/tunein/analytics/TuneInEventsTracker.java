package tunein.analytics;

import tunein.model.report.EventReport;

/**
 * Reports follow and unfollow results, with the screen they came from.
 */
public class TuneInEventsTracker {
    private static String sExplicitScreen;

    /** The screen an action was started from, or null when none was named. */
    public static String getCurrentFromScreen() {
        return sExplicitScreen;
    }

    public static void clearExplicitScreen() {
        sExplicitScreen = null;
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
