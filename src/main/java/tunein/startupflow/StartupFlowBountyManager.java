/*
 * Reads a pending Google App Invites invitation and turns the `utm_source` and `utm_campaign`
 * query values of its link into stored settings. A `GoogleApiClient` is built in the constructor,
 * which must run on the main thread, and the client's connection is auto-managed by the activity.
 * `handleBountyLink` and `relayBountyLink` both check `isBountyFeasible`, then call
 * `getInvitation` asynchronously. Each callback re-reads the weakly held activity and reports a
 * debug event if it is gone. Otherwise it calls `storeBountyInfo` and hands the invitation intent
 * to `BountyService.defer`; only `handleBountyLink` also converts the invitation.
 */
package tunein.startupflow;

import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.lang.ref.WeakReference;

import tunein.activities.BaseInjectableActivity;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;
import tunein.partners.google.AppInvitesConnectionHandler;
import tunein.services.BountyService;
import tunein.settings.OptionsSettings;
import tunein.utils.AsyncUtil;
import tunein.utils.GooglePlayServicesCheck;

/**
 * Manages the bounty's functionality.
 *
 * This class is responsible for managing all the functionality around the bounty program.
 */
public class StartupFlowBountyManager {

    /**
     * Held weakly so a pending invitation callback does not keep the activity alive; every
     * callback re-reads it and treats null as a destroyed activity.
     */
    private final WeakReference<BaseInjectableActivity> mActivityRef;
    /**
     * Built as "SFBM [tag]", e.g. tag "SplashScreenActivity" gives "SFBM [SplashScreenActivity]";
     * it is also embedded in the destroyed-activity debug event.
     */
    private String mTag;
    /**
     * Stays null when the activity was null or Play Services were unavailable at construction, in
     * which case `isBountyFeasible` rejects every later request.
     */
    private GoogleApiClient mGoogleApiClient;


    /**
     * Create StartupFlowBountyManager
     * It has to be created on the main thread!
     */
    public StartupFlowBountyManager(final BaseInjectableActivity activity, final String tag) {
        // The assertion runs before any state is set, so construction off the main thread fails
        // before a client is built.
        AsyncUtil.assertOnMainThread();
        mTag = String.format("SFBM [%s]", tag);
        mActivityRef = new WeakReference<BaseInjectableActivity>(activity);

        // build GoogleApiClient only if there is a chance to use it
        if (activity != null &&
            GooglePlayServicesCheck.checkPlayServicesAvailable()) {
            // `enableAutoManage` ties the client's connect and disconnect to the activity's
            // lifecycle, and `AppInvitesConnectionHandler` receives unresolved connection
            // failures.
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, new AppInvitesConnectionHandler())
                    .addApi(AppInvite.API)
                    .build();
        }
    }

    /**
     * Determines whether or not bounty processing is feasible in the current context.
     *
     * @return whether or not bounty processing is feasible.
     */
    private boolean isBountyFeasible(final BaseInjectableActivity activity) {
        // Checks run in order and the first failure logs and returns false; Play Services are
        // checked again here at call time, not only at construction.
        if (activity == null) {
            LogHelper.e(mTag, "\u21e2 Activity is null", false);
            return false;
        }

        if (null == mGoogleApiClient) {
            LogHelper.e(mTag, "\u21e2 NULL Google API client", false);
            return false;
        }

        if (!GooglePlayServicesCheck.checkPlayServicesAvailable()) {
            LogHelper.e(mTag, "\u21e2 Play Services not available or wrong version", false);
            return false;
        }

        return true;
    }


    /**
     * Sends a DEBUG/BOUNTY event labelled "activityDestroyed [SFBM [tag]]"; nothing is stored when
     * the activity is gone.
     */
    private void reportDestroyedActivity() {
        String event = String.format("activityDestroyed [%s]", mTag);
        new TuneInEventReporter()
                .reportEvent(EventReport.create(AnalyticsConstants.EventCategory.DEBUG,
                        AnalyticsConstants.EventAction.BOUNTY, event));
    }

    /**
     * Parse the given intent data and store GA tracking info.
     *
     * @param intent the intent to parse
     */
    private void storeBountyInfo(@NonNull final Intent intent) {
        // An intent without a data URI carries no link, so nothing is stored or tracked.
        if (intent == null || intent.getData() == null) {
            LogHelper.e(mTag, "\u21e2 storeBountyInfo() invalid intent! ", false);
            return;
        }

        String invitationId = intent.getData().toString();
        if (!TextUtils.isEmpty(invitationId)) {
            // For data ending in "?utm_source=invite&utm_campaign=spring", the sanitizer yields
            // source "invite" and campaign "spring".
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(invitationId);

            // source
            String source = sanitizer.getValue("utm_source");
            // The campaign is read and the user tracked only when a source is present: a link with
            // only `utm_campaign` stores nothing. A source without a campaign still stores the
            // source and calls `trackUser`.
            if (!TextUtils.isEmpty(source)) {
                LogHelper.i(mTag, "\u21e2 storeBountyInfo() set source = " + source);
                OptionsSettings.setSourceConfig(source);

                // campaign
                String campaign = sanitizer.getValue("utm_campaign");
                if (!TextUtils.isEmpty(campaign)) {
                    LogHelper.i(mTag, "\u21e2 storeBountyInfo() set content = " + campaign);
                    OptionsSettings.setContentConfig(campaign);
                }

                // Runs after the source and campaign settings have been written, using the
                // application object from `TuneIn.get()`.
                BountyService.trackUser(TuneIn.get());
            }
        }
    }


    /**
     * The passed intent only feeds the logged `isBounty` flag; the invitation that is processed
     * always comes from `getInvitation`.
     */
    public void handleBountyLink(@Nullable final Intent intent) {
        final BaseInjectableActivity activity = mActivityRef.get();
        if (!isBountyFeasible(activity)) {
            return;
        }

        final boolean isBounty = (intent != null &&
                AppInviteReferral.hasReferral(intent));
        LogHelper.i(mTag, "\u21e2 handleBountyLink::isBounty? = " + isBounty, false);

        // if you already got an invite from the bounty link retrieve it here
        LogHelper.i(mTag, "\u21e2 AppInviteApi::getInvitation()", false);
        // A null activity and false mean the API launches no deep link itself; the result arrives
        // later on the callback below.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, null, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                LogHelper.i(mTag, "\u21e2 handleBountyLink::onResult()", false);
                                if (result.getStatus().isSuccess()) {
                                    LogHelper.i(mTag,
                                                "\u21e2 handleBountyLink::onResult(): success", false);
                                    // Extract information from the intent
                                    BaseInjectableActivity activity = mActivityRef.get();
                                    // The activity may have been destroyed while the request was
                                    // pending, so it is fetched from the weak reference again.
                                    if (null == activity) {
                                        reportDestroyedActivity();
                                    }
                                    else {
                                        // Info is stored first, then the intent is deferred, then
                                        // the invitation is converted.
                                        Intent intent = result.getInvitationIntent();
                                        storeBountyInfo(intent);
                                        BountyService.defer(intent);
                                        // Reports the invitation id from the result intent as
                                        // converted; the returned pending result is not observed.
                                        AppInvite.AppInviteApi.convertInvitation(mGoogleApiClient,
                                                                                 AppInviteReferral.getInvitationId(intent));
                                    }
                                } else {
                                    LogHelper.i(mTag, "\u21e2 handleBountyLink(): Invitation failure: " +
                                                      result.getStatus().getStatusMessage(), false);
                                }
                            }
                        });
    }


    /**
     * Retrieves a pending invitation and stores its bounty info.
     */
    public void relayBountyLink() {
        // Same feasibility gate as `handleBountyLink`; this path never converts the invitation.
        BaseInjectableActivity activity = mActivityRef.get();
        if (!isBountyFeasible(activity)) {
            return;
        }

        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, null, false)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        if (!result.getStatus().isSuccess()) {
                            LogHelper.i(mTag, "\u21e2 relayBountyLink() unsuccessful!", false);
                            return;
                        }

                        LogHelper.i(mTag, "\u21e2 relayBountyLink() successful", false);
                        BaseInjectableActivity activity = mActivityRef.get();
                        if (null == activity) {
                            reportDestroyedActivity();
                        }
                        else {
                            // Here the intent is deferred before `storeBountyInfo` runs, the
                            // reverse of the order in `handleBountyLink`.
                            final Intent intent = result.getInvitationIntent();
                            BountyService.defer(intent);
                            storeBountyInfo(intent);
                        }
                    }
                });
    }
}
