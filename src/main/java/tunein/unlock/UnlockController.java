/*
 * Drives the premium unlock flow from a deep link to stored campaign state. isUnlockDeepLink
 * recognises the link, and startUnlockActivity checks its query parameters, stops playback and
 * hands off to the ad provider's unlock activity. handleActivityResult takes that activity's
 * result: on success, unlock sends the credit signature to the server, stores the returned
 * campaign in UnlockSettings and resumes playback; on cancel, it only resumes playback. Failures
 * show a toast. State is shared only through UnlockSettings, which showUpsellIfNeeded later reads
 * to show a stored upsell template once.
 */
package tunein.unlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltadex.tuneinadsdkv2.AdProvider;

import java.util.ArrayList;
import java.util.Map;

import tunein.audio.audiosession.AudioSessionController;
import tunein.base.network.INetworkProvider;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.controllers.UpsellController;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.settings.SubscriptionSettings;
import tunein.utils.ParcelableUtil;

public class UnlockController {
    private static final String LOG_TAG = LogHelper.getTag(UnlockController.class);

    /**
     * Copies a query parameter into the bundle under the same key only when it is non-null and
     * non-empty, and reports whether it did, so callers can treat a blank value as missing.
     */
    private static boolean addIfPresent(Bundle bundle, Uri uri, String key) {
        final String value = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
            return true;
        }

        return false;
    }

    /**
     * Handles only request code 829 and returns false for any other code, so the caller can route
     * that result elsewhere; true means it was consumed. An unexpected result code throws rather
     * than being ignored.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != 829) {
            return false;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                // The extras carry the credit signature, its arguments, the campaign id (0 if
                // absent) and a pass-through bundle, which is flattened to a string map for the
                // request.
                final Bundle passThroughParams = data.getBundleExtra("passThroughParams");
                final String creditSignatureArgs = data.getStringExtra("creditSignatureArgs");
                final String creditSignature = data.getStringExtra("creditSignature");
                final int campaignId = data.getIntExtra("campaignId", 0);

                LogHelper.d(LOG_TAG, "Unlock activity success");
                unlock(activity, campaignId, creditSignature, creditSignatureArgs, ParcelableUtil.fromStringBundleAsMap(passThroughParams));
                break;

            case Activity.RESULT_CANCELED:
                LogHelper.d(LOG_TAG, "Unlock cancelled");
                // Playback was stopped before the unlock activity launched, so a cancel restarts
                // it here.
                resumePlayback();
                break;

            default:
                throw new RuntimeException("Unexpected unlock result: " + resultCode);
        }

        return true;
    }

    /**
     * Null-safe; only scheme and host are matched, and path and query are ignored.
     */
    public static boolean isUnlockDeepLink(Uri uri) {
        return uri != null && "tunein".equals(uri.getScheme()) && "premiumunlock".equals(uri.getHost());
    }

    private static void resumePlayback() {
        // Runs a one-off command named ResumeAfterUnlock whose body resumes the shared audio
        // session controller.
        new tunein.audio.audiosession.AudioSessionCommand("ResumeAfterUnlock", AudioSessionController.getInstance()) {
            @Override
            protected void run(tunein.audio.audiosession.model.AudioSession audioSession) {
                getAudioSessionController().resume();
            }
        }.run();
    }

    private static void showError() {
        LogHelper.d(LOG_TAG, "Unlock failed");
        // Uses the application object from TuneIn.get() as context, so it works from network
        // callbacks that have no activity.
        Toast.makeText(TuneIn.get(), R.string.unlock_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the stored upsell at most once. The template is cleared whether or not the upsell
     * launched, so subscribers skip it, and it stays cleared until updateUnlockInfo stores a new
     * non-empty one.
     */
    public static void showUpsellIfNeeded(Activity activity) {
        if (!UnlockSettings.isUnlockEnabled()) {
            return;
        }

        final String upsellTemplate = UnlockSettings.getUpsellTemplate();
        if (!TextUtils.isEmpty(upsellTemplate) && !UnlockSettings.isUnlocked()) {
            if (!SubscriptionSettings.isSubscribed()) {
                final UpsellController upsellController = new UpsellController(activity);
                upsellController.launchUpsell("unlock", true, upsellTemplate);
            }

            UnlockSettings.setUpsellTemplate("");
        }
    }

    /**
     * Checks campaignKey, then campaignId, then unlockToken; the first failure logs, toasts and
     * returns. Does nothing when unlock is disabled or there is no ad provider.
     */
    public static void startUnlockActivity(Activity activity, Uri uri) {
        if (!UnlockSettings.isUnlockEnabled()) {
            return;
        }

        final AdProvider adProvider = TuneIn.get().getAdProvider();
        if (adProvider == null) {
            return;
        }

        // Playback stops before validation, so a failed check leaves it stopped.
        AudioSessionController.getInstance().stop();

        final String campaignKey = uri.getQueryParameter("campaignKey");
        if (TextUtils.isEmpty(campaignKey)) {
            LogHelper.d(LOG_TAG, "Missing campaignKey");
            showError();
            return;
        }

        final int campaignId;
        try {
            // A missing campaignId passes null to parseInt, which also throws
            // NumberFormatException, so absent and non-numeric ids take the same path; zero and
            // negatives are rejected below.
            campaignId = Integer.parseInt(uri.getQueryParameter("campaignId"));
        } catch (NumberFormatException e) {
            LogHelper.d(LOG_TAG, "Invalid campaignId");
            showError();
            return;
        }

        if (campaignId <= 0) {
            LogHelper.d(LOG_TAG, "Invalid campaignId");
            showError();
            return;
        }

        // Only unlockToken goes into the bundle; for example campaignId=12, campaignKey=k,
        // unlockToken=t launches with id 12, key k and a bundle holding unlockToken=t.
        final Bundle bundle = new Bundle();
        if (!addIfPresent(bundle, uri, "unlockToken")) {
            LogHelper.d(LOG_TAG, "Missing unlockToken");
            showError();
            return;
        }

        adProvider.startUnlockActivity(activity, UnlockActivity.class, campaignId, campaignKey, bundle);
    }

    /**
     * Sends the signed credit asynchronously. On success it stores the first non-null body entry
     * as the current unlock state and resumes playback; on error it shows the toast without
     * resuming.
     */
    private static void unlock(final Context context, final int campaignId, final String creditSignature, final String creditSignatureArgs, final Map<String, String> passThroughParams) {
        final BaseRequest<UnlockOpmlResponse> request = UnlockApi.createUnlockRequest(campaignId, creditSignature, creditSignatureArgs, passThroughParams);
        NetworkRequestExecutor.getInstance(context).executeRequest(request, new INetworkProvider.INetworkProviderObserver<UnlockOpmlResponse>() {
            @Override
            public void onResponseSuccess(Response<UnlockOpmlResponse> response) {
                // A null response or body returns before resumePlayback, so playback stays stopped
                // in those cases.
                if (response == null) {
                    return;
                }

                final UnlockDetail[] sections = response.getResponseData().body;
                if (sections == null) {
                    return;
                }

                // Only the first non-null section is applied. Playback still resumes if every
                // section was null.
                for (final UnlockDetail section : sections) {
                    final UnlockInfo unlockInfo = section;
                    if (unlockInfo != null) {
                        UnlockSettings.updateUnlockInfo(unlockInfo);
                        break;
                    }
                }

                resumePlayback();
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                showError();
            }
        });
    }
}
