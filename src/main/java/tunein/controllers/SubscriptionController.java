/*
 * Wraps a platform billing controller to buy, verify and unlink subscriptions, and mirrors each
 * outcome into SubscriptionSettings and into the user's account on the server. Each instance
 * creates one BillingController on first use, chosen by provider mode, and destroy() releases it;
 * the static helpers make a short-lived instance and destroy it inside their own callback. A
 * purchase or a verified existing subscription goes through handleSubscriptionSuccess, which
 * stores the sku and receipt, sends a link request, notifies the listener, and may show a toast or
 * the registration wall. updateToken limits store checks to one per day unless forced, using a
 * stored timestamp that a successful link also refreshes.
 */
package tunein.controllers;

import static tunein.settings.SubscriptionSettings.DEBUG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.joda.time.DateTime;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.analytics.CrashReporter;
import tunein.authentication.AccountSettings;
import tunein.base.network.INetworkProvider;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.billing.BillingController;
import tunein.billing.ISubscriptionListener;
import tunein.billing.ISubscriptionPriceListener;
import tunein.billing.ISubscriptionStatusListener;
import tunein.billing.google.GoogleBillingController;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.common.OpmlResponseObject;
import tunein.model.common.Properties;
import tunein.model.profile.Profile;
import tunein.model.report.EventReport;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AccountRequestFactory;
import tunein.network.requestfactory.ProfileRequestFactory;
import tunein.network.response.OpmlResponseObserver;
import tunein.settings.SubscriptionSettings;
import tunein.ui.actvities.RegWallController;

public class SubscriptionController {
    private static final String TAG = "TUNEIN_SUBSCRIPTIONS: " + SubscriptionController.class.getSimpleName();

    /**
     * Used for billing calls and for reading the provider resource string, so those paths need a
     * non-null context.
     */
    private Context mContext;
    /**
     * Created lazily by getBillingController, reused until destroy() sets it back to null.
     */
    private BillingController mController;

    /**
     * isSubscribed is the outcome; the second flag carries a billing failure's showErrorDialog
     * value, or is true when a remote check finds no subscription.
     */
    public interface SubscriptionActionListener {
        void onStatus(boolean isSubscribed, boolean showSubscriptionFailureToast);
    }

    /**
     * Creates a controller for this one query; the wrapping listener forwards the status and then
     * destroys the controller, so the billing controller stays alive until the status arrives,
     * even when the caller passes a null listener.
     */
    public static void checkForRemoteToken(Context context, final SubscriptionActionListener listener) {
        final SubscriptionController controller = new SubscriptionController(context);

        if (DEBUG) {
            controller.logDebug("checkForRemoteToken");
        }

        controller.checkForRemoteToken(new SubscriptionActionListener() {
            @Override
            public void onStatus(boolean isSubscribed, boolean showSubscriptionFailureToast) {
                if (DEBUG) controller.logDebug("checkForRemoteToken status:" + isSubscribed);
                if (listener != null) {
                    listener.onStatus(isSubscribed, showSubscriptionFailureToast);
                }
                controller.destroy();
            }
        });
    }

    /**
     * Returns true without checking anything; getBillingController builds a controller for every
     * provider mode.
     */
    public static boolean isBillingControllerAvailable() {
        return true;
    }

    /**
     * Builds a SUBSCRIBE-category event with the item token and guide id attached, and sends it
     * through a new BroadcastEventReporter.
     */
    public static void reportSubscriptionEvent(AnalyticsConstants.EventAction action, String actionLabel, String itemToken, String guideId) {
        BroadcastEventReporter reporter = new BroadcastEventReporter();
        reporter.reportEvent(EventReport.create(AnalyticsConstants.EventCategory.SUBSCRIBE, action, actionLabel)
                .withItemToken(itemToken)
                .withGuideId(guideId));
    }

    /**
     * Same category as reportSubscriptionEvent, but with the ERROR action and no token or guide
     * id.
     */
    public static void reportSubscriptionFailure(String actionLabel) {
        BroadcastEventReporter reporter = new BroadcastEventReporter();
        reporter.reportEvent(EventReport.create(AnalyticsConstants.EventCategory.SUBSCRIBE,
                AnalyticsConstants.EventAction.ERROR, actionLabel));
    }

    /**
     * When subscribed, runs the success path with no toast and no listener, which stores the sku
     * and receipt again and re-links them with the account; otherwise it clears the stored token.
     * If the private updateToken returns early because of the daily limit, this callback never
     * runs, but no billing controller exists yet then, so nothing is left to destroy.
     */
    public static void updateToken(Context context, boolean force) {
        final SubscriptionController controller = new SubscriptionController(context);

        controller.updateToken(force, new ISubscriptionStatusListener() {
            @Override
            public void onSubscriptionStatusLoaded(boolean subscribed, String sku, String token) {
                if (DEBUG) controller.logDebug("updateToken subscribed: " + subscribed + " sku:" + sku);
                if (subscribed) {
                    controller.handleSubscriptionSuccess(sku, token, false, null);
                } else {
                    // clear subscription info if user no longer subscribed
                    SubscriptionSettings.setSubscriptionToken("");
                }
                // Cleared on both outcomes, so a forced purchase check is requested only once.
                SubscriptionSettings.setShouldForceGetPurchases(false);
                controller.destroy();
            }
        });
    }

    /**
     * Stores the context only; the billing controller is created later, on first use.
     */
    public SubscriptionController(Context context) {
        if (DEBUG) logDebug("SubscriptionController.new");
        mContext = context;
    }

    /**
     * A second call does nothing because the field is nulled; a later use builds a fresh
     * controller through getBillingController.
     */
    public void destroy() {
        if (DEBUG) logDebug("destroy");
        if (mController != null) {
            mController.destroy();
            mController = null;
        }
    }

    /**
     * On the failure path onPricesLoadFailure is called right away on the caller's thread, so
     * listener must not be null.
     */
    public void fetchLatestPrices(final List<String> skuList, final ISubscriptionPriceListener listener) {
        if (DEBUG) logDebug("fetchLatestPrices");

        final BillingController controller = getBillingController();
        if (controller != null && mContext != null) {
            controller.getSubscriptionPrices(mContext, skuList, listener);
        } else {
            Log.e(TAG, "Skipped price check due to null billing controller or context");
            listener.onPricesLoadFailure();
        }
    }

    /**
     * Maps the provider mode to the provider id sent with link and unlink requests: mode 1 gives a
     * fixed dev id, mode 2 adds ".sandbox" to the resource value (a resource of "x" gives
     * "x.sandbox"), and any other mode uses the resource value unchanged.
     */
    public String getSubscriptionProvider() {
        String subscriptionProvider;
        switch (SubscriptionSettings.getSubscriptionProviderMode()) {
            case 1:
                subscriptionProvider = "tunein.dev";
                break;

            case 2:
                subscriptionProvider = mContext.getString(R.string.value_subscription_provider) + ".sandbox";
                break;

            default:
                subscriptionProvider = mContext.getString(R.string.value_subscription_provider);
                break;
        }

        return subscriptionProvider;
    }

    /**
     * Passes the activity result to the billing controller, creating one first if needed, together
     * with this instance's context.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) logDebug("onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);

        BillingController controller = getBillingController();
        if (controller != null) {
            controller.onActivityResult(mContext, requestCode, resultCode, data);
        }
    }

    /**
     * Positions 1 to 4 select a sku; failure goes to handleSubscriptionFailure, and success goes
     * to handleSubscriptionSuccess with the caller's toast flag.
     */
    public void subscribe(final Activity activity, final int subscribeButtonClicked, final boolean showSubscriptionSuccessToast, final SubscriptionActionListener listener) {
        if (DEBUG) logDebug("subscribe: buttonClicked=" + subscribeButtonClicked);

        // Resolved first, so an unknown position throws before any billing controller is created.
        String sku = getSkuFromButtonClickPosition(subscribeButtonClicked);
        BillingController controller = getBillingController();

        if (controller != null) {
            controller.subscribe(activity, sku, new ISubscriptionListener() {
                @Override
                public void onSubscriptionFailure(boolean showErrorDialog) {
                    handleSubscriptionFailure(listener, showErrorDialog);
                }

                @Override
                public void onSubscriptionSuccess(String sku, String receipt) {
                    handleSubscriptionSuccess(sku, receipt, showSubscriptionSuccessToast, listener);
                }
            });
        }
    }

    /**
     * Clears the local subscription flag and token first, then runs the billing-specific
     * unsubscribe, then fetches the profile to find the subscription key that performUnlink sends.
     * The local state stays cleared even if either network step fails, and the result is shown
     * only as toasts.
     */
    public void unlinkSubscription() {
        if (DEBUG) logDebug("unlinkSubscription");

        SubscriptionSettings.setIsSubscribedPlatform(false);
        SubscriptionSettings.setSubscriptionToken("");

        // perform the billing controller specific unsubscribe actions
        getBillingController().unsubscribe();

        // request profile data as the user info is needed for the unlink request
        BaseRequest profileDataRequest = new ProfileRequestFactory().buildProfileDataRequest("me", "", true, true);
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(profileDataRequest, new INetworkProvider.INetworkProviderObserver<Profile>() {

            @Override
            public void onResponseSuccess(Response<Profile> result) {
                Properties properties = result.getResponseData().getItem().getProperties();

                // A null properties, a null userInfo or an empty key ends the flow with a toast,
                // and no unlink request is sent.
                if (properties != null && properties.userInfo != null && !TextUtils.isEmpty(properties.userInfo.subscriptionKey)) {
                    String subscriptionKey = properties.userInfo.subscriptionKey;
                    performUnlink(subscriptionKey);
                } else {
                    Toast.makeText(TuneIn.get(), "Failed to retrieve subscription key", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                Toast.makeText(TuneIn.get(), "Failed to retrieve profile", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Mode 1 gives the mock controller; any other mode, including mode 2 sandbox, gives the Google
     * controller. The mode is read only when the controller is created, so a mode change takes
     * effect only after destroy().
     */
    private BillingController getBillingController() {
        if (mController == null) {
            switch (SubscriptionSettings.getSubscriptionProviderMode()) {
                case 1:
                    mController = new MockBillingController();
                    break;

                default:
                    mController = new GoogleBillingController();
                    break;
            }
        }

        if (DEBUG) logDebug("Using billing controller from: " + ((mController == null) ? "null" : mController.getClass().getSimpleName()));

        return mController;
    }

    /**
     * Maps 1 to the primary sku, 2 to the alternate, 3 to the tertiary and 4 to the yearly sku;
     * for example, position 4 returns getSkuYearly(). Any other value throws.
     */
    private String getSkuFromButtonClickPosition(int subscribeButtonClicked) {
        String sku;
        switch (subscribeButtonClicked) {
            case 1:
                sku = SubscriptionSettings.getSku();
                break;

            case 2:
                sku = SubscriptionSettings.getSkuAlt();
                break;

            case 3:
                sku = SubscriptionSettings.getSkuTertiary();
                break;

            case 4:
                sku = SubscriptionSettings.getSkuYearly();
                break;

            default:
                throw new RuntimeException("Unexpected buttonPosition: " + subscribeButtonClicked);
        }

        return sku;
    }

    /**
     * Clears the stored token and reports false, passing showErrorDialog through as the listener's
     * second argument.
     */
    private void handleSubscriptionFailure(SubscriptionActionListener listener, boolean showErrorDialog) {
        if (DEBUG) logDebug("onSubscriptionFailure");
        SubscriptionSettings.setSubscriptionToken("");
        if (listener != null) {
            listener.onStatus(false, showErrorDialog);
        }
    }

    /**
     * Stores the sku and receipt before the link request is built, and notifies the listener at
     * once without waiting for the link result. A failed link only shows a toast.
     */
    private void handleSubscriptionSuccess(String sku, String receipt, boolean showSubscriptionSuccessToast,
            final SubscriptionActionListener listener) {

        // Captured once, before linking, and reused for the registration-wall check below.
        boolean isSignedIn = AccountSettings.isUserLoggedIn();
        if (DEBUG) logDebug("onSubscriptionSuccess loggedIn: " + AccountSettings.isUserLoggedIn());

        SubscriptionSettings.setSkuSubscribed(sku);
        SubscriptionSettings.setSubscriptionToken(receipt);

        linkSubscriptionWithAccount(sku, receipt, isSignedIn);

        if (listener != null) {
            listener.onStatus(true, false);
        }

        TuneIn context = TuneIn.get();
        if (showSubscriptionSuccessToast) {
            Toast.makeText(context, R.string.subscription_success, Toast.LENGTH_LONG).show();
        }

        // The registration wall appears only for users who were signed out at purchase time, and
        // only when the setting allows it.
        if (!isSignedIn && SubscriptionSettings.showRegwallPostSubscription()) {
            RegWallController.getInstance().showRegWallAfterSubscribing(context);
        }
    }

    /**
     * Queries billing for every configured sku. A subscribed result runs the success path without
     * a toast, and that path reports (true, false); a result of not subscribed reports (false,
     * true). The static wrapper always supplies a non-null listener.
     */
    private void checkForRemoteToken(final SubscriptionActionListener listener) {
        BillingController controller = getBillingController();
        if (controller != null) {
            controller.checkSubscription(mContext, SubscriptionSettings.getSkus(), new ISubscriptionStatusListener() {
                @Override
                public void onSubscriptionStatusLoaded(boolean isSubscribed, String sku, String receipt) {
                    if (isSubscribed) {
                        handleSubscriptionSuccess(sku, receipt, false, listener);
                    } else {
                        listener.onStatus(false, true);
                    }
                }
            });
        } else if (listener != null) {
            listener.onStatus(false, true);
        }
    }

    /**
     * Links the receipt and sku with the account under the current provider id. On success it
     * marks the platform subscription and stamps the refresh time; both error callbacks show the
     * linking-error toast. An exception thrown while building or sending the request is logged to
     * the crash reporter and shows the same toast.
     */
    private void linkSubscriptionWithAccount(String sku, String receipt, boolean forNewAccount) {
        if (DEBUG) {
            logDebug("linkSubscriptionWithAccount");
        }

        try {
            AccountRequestFactory requestFactory = new AccountRequestFactory();
            BaseRequest request = requestFactory.buildLinkSubscriptionRequest(getSubscriptionProvider(), receipt, sku);
            Context context = TuneIn.get();

            NetworkRequestExecutor.getInstance(context).executeRequest(request, new OpmlResponseObserver() {
                private void onError() {
                    if (DEBUG) {
                        logDebug("linkSubscriptionWithAccount onErrorReceived");
                    }

                    Context context = TuneIn.get();
                    Toast.makeText(context, R.string.premium_error_linking, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onOpmlResponseError(OpmlResponseObject result) {
                    onError();
                }

                @Override
                public void onOpmlResponseSuccess(OpmlResponseObject result) {
                    if (DEBUG) {
                        logDebug("linkSubscriptionWithAccount onResponseParsed");
                    }

                    SubscriptionSettings.setIsSubscribedPlatform(true);
                    // Stamping here means the one-day limit in updateToken also counts from the
                    // latest successful link.
                    setSubscriptionLastRefresh();
                }

                @Override
                public void onResponseError(ErrorInfo errorInfo) {
                    onError();
                }
            });
        } catch (Exception e) {
            CrashReporter.logException(e);
            Context context = TuneIn.get();
            Toast.makeText(context, R.string.premium_error_linking, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The hash code prefix separates log lines from the several short-lived instances that the
     * static helpers create.
     */
    private void logDebug(String msg) {
        Log.d(TAG, "(" + hashCode() + ") " + msg);
    }

    /**
     * Sends the unlink request with the key and provider id. On success it shows a toast and
     * clears the executor's cache; both error callbacks show a failure toast.
     */
    private void performUnlink(String mSubscriptionKey) {
        AccountRequestFactory accountRequestFactory = new AccountRequestFactory();
        BaseRequest unlinkRequest = accountRequestFactory.buildUnLinkSubscriptionRequest(mSubscriptionKey, getSubscriptionProvider());
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(unlinkRequest, new OpmlResponseObserver() {
            private void onError() {
                Toast.makeText(TuneIn.get(), "Failed to unsubscribe", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onOpmlResponseError(OpmlResponseObject result) {
                onError();
            }

            @Override
            public void onOpmlResponseSuccess(OpmlResponseObject result) {
                Toast.makeText(TuneIn.get(), "Unsubscribed!", Toast.LENGTH_LONG).show();
                NetworkRequestExecutor.getInstance(TuneIn.get()).clearCache();
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                onError();
            }
        });
    }

    /**
     * Joda's DateTime.toString() gives an ISO-8601 string, which updateToken parses back with new
     * DateTime(String).
     */
    private void setSubscriptionLastRefresh() {
        DateTime curTime = DateTime.now();
        String dateTime = curTime.toString();
        SubscriptionSettings.setSubscriptionLastRefresh(dateTime);
    }

    /**
     * Skips the check while less than a day has passed since the last refresh, unless force is set
     * or nothing is stored. For example, with a last refresh at 10:00, a call at 09:00 the next
     * day returns silently because 10:00 that day is still in the future, while a call at 10:01
     * proceeds.
     */
    private void updateToken(boolean force, ISubscriptionStatusListener listener) {
        if (DEBUG) logDebug("updateToken");

        String subscriptionLastRefresh = SubscriptionSettings.getSubscriptionLastRefresh();
        if (!TextUtils.isEmpty(subscriptionLastRefresh) && !force) {
            DateTime lastRefresh = new DateTime(subscriptionLastRefresh);
            DateTime expired = lastRefresh.plusDays(1);
            if (expired.isAfterNow()) {
                // too recent to redo
                return;
            }
        }

        // Stamped before the billing query, so a check that fails still counts as a refresh for
        // the next 24 hours.
        setSubscriptionLastRefresh();
        BillingController controller = getBillingController();
        if (controller != null) {
            controller.checkSubscription(mContext, SubscriptionSettings.getSkus(), listener);
        } else {
            // Reporting "not subscribed" with an empty sku and token makes the static caller clear
            // the stored token.
            listener.onSubscriptionStatusLoaded(false, "", "");
        }
    }
}
