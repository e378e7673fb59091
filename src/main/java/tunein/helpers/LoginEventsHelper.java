package tunein.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.AnalyticsReportable;
import tunein.analytics.BroadcastEventReporter;
import tunein.authentication.AccountSettings;
import tunein.library.common.Globals;
import tunein.model.report.EventReport;
import tunein.ui.actvities.AccountsActivity;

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
     * Request code of the sign-in screen opened for an action.
     */
    public static final int REQUEST_CODE_LOGIN = 19;

    /**
     * The reportable of the action whose sign-in screen is open, until its result comes back.
     */
    private static AnalyticsReportable sPendingReportable;

    /**
     * What the check found: the action may go on now, or a login was started first.
     */
    public enum LoginResult {
        LOGGED_IN,
        LOGIN_STARTED
    }

    /**
     * A signed-in user, or any user while the app does not require an account, goes on at once.
     * Otherwise the sign-in screen opens from the context's activity, and the action is left for
     * the user to run again from the page, which reloads signed in when it resumes.
     */
    public static LoginResult doLogin(Context context, AnalyticsReportable reportable) {
        if (AccountSettings.isUserLoggedIn() || !Globals.isAccountRequired()) {
            return LoginResult.LOGGED_IN;
        }
        sPendingReportable = reportable;
        ((Activity) context).startActivityForResult(new Intent(context, AccountsActivity.class), REQUEST_CODE_LOGIN);
        return LoginResult.LOGIN_STARTED;
    }

    /**
     * The sign-in screen opened by doLogin came back: the login's outcome is reported with the
     * action's events: signed in, or left without signing in.
     */
    public static void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE_LOGIN || sPendingReportable == null) {
            return;
        }
        AnalyticsReportable reportable = sPendingReportable;
        sPendingReportable = null;
        new BroadcastEventReporter().reportEvent(resultCode == Activity.RESULT_OK
                ? reportable.getReportOnLoginSuccess() : reportable.getReportOnLoginCancelled());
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
