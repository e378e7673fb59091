/*
 * Handles forwarded push intents one at a time on the IntentService worker thread. It shows a
 * notification for valid receive messages and sends an analytics event for each outcome. A
 * received event is reported before handling and an outcome event after it. The service then waits
 * for queued reports before releasing the wake lock taken by C2DMPushReceiver.
 */
package tunein.library.push.c2dm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TrackedTuneInEventReporter;
import tunein.library.R;
import tunein.library.push.PushNotificationUtility;
import tunein.model.report.EventReport;

public class C2DMPushService extends IntentService {
    private static final String LOG_TAG = C2DMPushService.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * The value is in milliseconds, so the wait for queued reports lasts at most 20 seconds.
     */
    private static final long QUEUED_REPORT_TIMEOUT = 20000;
    private final TrackedTuneInEventReporter mEventReporter = new TrackedTuneInEventReporter();

    /**
     * Outcome of one intent; reportPushStatus maps it to an extra analytics event, and SUCCESS
     * adds none.
     */
    private enum HandleIntentStatus {
        SUCCESS,
        INVALID,
        ERROR,
        NOT_REGISTERED,
    }

    public C2DMPushService() {
        this("C2DM");
    }

    public C2DMPushService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The action is read from the extra set by C2DMPushReceiver, not from the intent's own
            // action.
            String action = intent.getStringExtra(getString(R.string.c2dm_action_extrakey));

            if(action == null) {
                Log.w(LOG_TAG, "No C2DM Action Found");
                reportPushInvalid();
                return;
            }

            reportPushNotification(action, intent, false);
            HandleIntentStatus status = handleIntent(action, intent);
            reportPushStatus(action, intent, status);
            // Waiting here keeps the wake lock held until the reports are sent or the timeout
            // passes, because the finally block releases it right after.
            mEventReporter.waitForQueuedReports(QUEUED_REPORT_TIMEOUT);
        } finally {
            Log.d(LOG_TAG, "Release wake lock");
            // Placed in finally so the wake lock is released on every path, including the early
            // return for a missing action.
            C2DMPushReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Any exception from handling is logged and turned into ERROR, so a status is still reported.
     */
    private HandleIntentStatus handleIntent(String action, Intent intent) {
        try {
            return safeHandleIntent(action, intent);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception handling intent", ex);
        }

        return HandleIntentStatus.ERROR;
    }

    private void reportPushStatus(String action, Intent intent, HandleIntentStatus status) {
        switch (status) {
            case SUCCESS:
                break;
            case ERROR:
                reportPushNotification(action, intent, true);
                break;
            case INVALID:
                reportPushInvalid();
                break;
            case NOT_REGISTERED:
                reportPushNotificationAction(AnalyticsConstants.EventAction.NOT_REGISTERED, intent);
                break;
        }
    }

    /**
     * Only the receive action is reported and other actions are ignored. Reporting errors are
     * logged instead of stopping the handling.
     */
    private void reportPushNotification(String action, Intent intent, boolean error) {
        try {
            if (!getString(R.string.c2dm_receive_action).equals(action)) {
                return;
            }

            AnalyticsConstants.EventAction eventAction = error ?
                    AnalyticsConstants.EventAction.ERROR :
                    AnalyticsConstants.EventAction.RECEIVED;

            reportPushNotificationAction(eventAction, intent);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception reporting", ex);
        }
    }

    private void reportPushNotificationAction(AnalyticsConstants.EventAction eventAction, Intent intent) {
        String pushId = intent.getStringExtra(C2DMData.ID_KEY);

        EventReport report = EventReport.create(AnalyticsConstants.EventCategory.PUSH, eventAction, pushId);
        mEventReporter.reportEvent(report);
    }

    private void reportPushInvalid() {
        EventReport report = EventReport.create(AnalyticsConstants.EventCategory.PUSH, AnalyticsConstants.EventAction.INVALID);
        mEventReporter.reportEvent(report);
    }

    /**
     * A receive message without an id is INVALID before registration is checked. On a registered
     * device, data that fails validation or yields no notification intent gives ERROR. Any other
     * action is INVALID.
     */
    private HandleIntentStatus safeHandleIntent(String action, Intent intent) {
        PushNotificationUtility pushUtility = new PushNotificationUtility();

        if (getString(R.string.c2dm_receive_action).equals(action)) {
            if (TextUtils.isEmpty(intent.getStringExtra(C2DMData.ID_KEY))) {
                return HandleIntentStatus.INVALID;
            } else if (pushUtility.isRegisteredForPushNotification()) {
                C2DMData c2dmData = new C2DMData(intent.getExtras());
                if (pushUtility.notifyPushMessage(c2dmData)) {
                    return HandleIntentStatus.SUCCESS;
                } else {
                    return HandleIntentStatus.ERROR;
                }
            } else {
                return HandleIntentStatus.NOT_REGISTERED;
            }
        }

        Log.w(LOG_TAG, "Unrecognized C2DM action:" + action);
        return HandleIntentStatus.INVALID;
    }

}
