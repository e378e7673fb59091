package tunein.helpers;

import android.content.Context;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.AnalyticsReportable;
import tunein.authentication.AccountSettings;
import tunein.library.common.Globals;
import tunein.model.report.EventReport;

/**
 * The login check of a user action: the action goes on at once when no login is needed, and
 * otherwise waits for the user to sign in, reporting the outcome with the reportable's events.
 */
public class LoginEventsHelper {
    /**
     * Login source of a sign-up screen opened by the app itself rather than by a menu.
     */
    public static final String AUTO = "auto";

    /**
     * What the check found: the action may go on now, or a login was started first.
     */
    public enum LoginResult {
        LOGGED_IN,
        LOGIN_STARTED
    }

    /**
     * A signed-in user, or any user while the app does not require an account, goes on at once.
     */
    public static LoginResult doLogin(Context context, AnalyticsReportable reportable) {
        if (AccountSettings.isUserLoggedIn() || !Globals.isAccountRequired()) {
            return LoginResult.LOGGED_IN;
        }
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The login events of an action on a profile page, labelled with the item's title and id.
     */
    public static class ProfileLoginReportable implements AnalyticsReportable {
        private final String mTitle;
        private final String mGuideId;

        public ProfileLoginReportable(String title, String guideId) {
            mTitle = title;
            mGuideId = guideId;
        }

        @Override
        public EventReport getReportOnLoginSuccess() {
            return EventReport.create(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.LOGIN, mTitle)
                    .withGuideId(mGuideId);
        }

        @Override
        public EventReport getReportOnLoginFailed() {
            return EventReport.create(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.FAIL, mTitle)
                    .withGuideId(mGuideId);
        }

        @Override
        public EventReport getReportOnLoginCancelled() {
            return EventReport.create(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CANCEL, mTitle)
                    .withGuideId(mGuideId);
        }
    }
}
