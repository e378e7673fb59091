package tunein.partners.branch;

import android.app.Activity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import tunein.analytics.CrashReporter;
import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.analytics.metrics.MetricCollectorHelper;
import tunein.log.LogHelper;
import tunein.utils.TimeoutUtil;

/**
 * Responsible for asynchronously resolving a deep link using the Branch SDK.
 * There is timeout set in case the SDK takes too long.
 */
public class BranchReferralLoader {

    /**
     * Handles loading a Branch deep link without blocking for longer than the timeout, and runs
     * the callback once when done.
     */
    private static final String LOG_TAG = LogHelper.getTag(BranchReferralLoader.class);
    /**
     * Time we wait to get a response from Branch, in case they are taking too long.
     */
    private static final long LOAD_BRANCH_TIMEOUT_MILLIS = 3000;

    private final TimeoutUtil mTimeoutCheck = new TimeoutUtil();
    /**
     * This is set when the timeout fires. A Branch answer that arrives afterwards only closes the
     * metric and does not run the callback a second time.
     */
    private boolean mTimedOut;

    /**
     * @param onDeepLinkRecognizedFailed called whether there is success or not.
     */
    public void loadReferral(final Activity activity, final Runnable onDeepLinkRecognizedFailed) {
        // The timer starts before the SDK is touched, so a hang inside initSession still reaches
        // the callback after 3000 ms.
        mTimeoutCheck.startTimeoutCheck(LOAD_BRANCH_TIMEOUT_MILLIS, new TimeoutUtil.TimeoutListener() {
            @Override
            public void timedOut() {
                LogHelper.w(LOG_TAG, "Loading branch referral timed out, retrieving device info from Branch.");
                mTimedOut = true;
                onDeepLinkRecognizedFailed.run();
            }
        });

        final MetricCollectorHelper.MetricTimer timer = MetricCollectorHelper.createShortTimer(MetricCollectorFactory.create(), "ext.load", "branch", null);

        // A failure inside the Branch SDK must not bring down the app; continue without deep links instead.

        try {
            final Branch brachInstance = Branch.getInstance(activity.getApplicationContext());
            // With a retry count of 0 a failure is reported at once. An answer that arrives after
            // the timeout is ignored anyway.
            brachInstance.setRetryCount(0);
            brachInstance.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // The timeout already ran the callback. Running it here too would continue the
                    // caller twice.
                    if (mTimedOut) {
                        timer.stopWithError("timeout");
                        return;
                    }
                    if (error != null) {
                        timer.stopWithError(LOG_TAG + " error creating Branch Deep Link: " + error.getErrorCode() + " " + error.getMessage());
                    } else {
                        try {
                            String branchDeepLinkData = referringParams.toString();
                            // The JSON is cut to 495 characters before it is attached to the
                            // metric. For example, a 600-character string keeps characters 0 to
                            // 494.
                            if (branchDeepLinkData.length() > 495) {
                                branchDeepLinkData = branchDeepLinkData.substring(0, 495);
                            }
                            timer.attr("params", branchDeepLinkData).stop();
                        } catch (Exception e) {
                            timer.stopWithError("Cannot retrieve branchDeepLinkData");
                        }
                    }
                    // Cancel the timeout first so it cannot fire after the callback has run.
                    mTimeoutCheck.cancel();
                    onDeepLinkRecognizedFailed.run();
                }
            }, activity.getIntent().getData(), activity);
        } catch (Exception e) {
            CrashReporter.logException("Branch SDK crashed, continue on without deep links", e);
            // Cancel here too, so the timeout does not run the callback a second time.
            mTimeoutCheck.cancel();
            onDeepLinkRecognizedFailed.run();
        }
    }
}
