/*
 * Runs Google in-app subscription actions (price lookup, ownership check, purchase and
 * activity-result handling) through one lazily created IabHelper. Each public entry point wraps
 * its work in a Runnable and hands it to performAction. Under mLock, performAction starts helper
 * setup and parks the runnable in mAfterSetupAction, parks it while setup is still pending, or
 * runs it at once when setup has completed. InAppBillingSetupListener marks setup complete. On
 * success it runs the parked runnable; on failure it disposes the helper and calls the action's
 * ActionStatusListener. Results reach callers through the billing listener interfaces, and
 * purchases are serialized with Gson and Base64-encoded.
 */
package tunein.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import tunein.billing.BillingController;
import tunein.billing.ISubscriptionListener;
import tunein.billing.ISubscriptionPriceListener;
import tunein.billing.ISubscriptionStatusListener;
import tunein.library.R;

import utility.Base64;

public class GoogleBillingController implements BillingController {
    /**
     * Created lazily by performAction and set back to null when setup fails, so the next action
     * starts a fresh setup. Runnables read this field when they run, not when they are built.
     */
    public IabHelper mHelper;

    private static final String TAG = "TUNEIN_SUBSCRIPTIONS: " + GoogleBillingController.class.getSimpleName();
    private static final String TAG_IAB_HELPER = "TUNEIN_SUBSCRIPTIONS: " + IabHelper.class.getSimpleName();

    /**
     * Guards mHelper, mSetupComplete and mAfterSetupAction between the calling code and the setup
     * callback.
     */
    private final Object mLock = new Object();
    /**
     * Set true by the setup callback whether setup succeeded or not. Once it is true,
     * performAction runs actions immediately instead of queuing them.
     */
    private boolean mSetupComplete;
    /**
     * Single slot for the action waiting on setup; the setup callback takes it and clears it.
     */
    private Runnable mAfterSetupAction;

    public GoogleBillingController() {
    }

    private Runnable getCheckSubscriptionRunnable(List<String> skuList, ISubscriptionStatusListener listener) {
        Runnable runnable = new CheckSubscriptionsRunnable(listener, skuList);
        return runnable;
    }

    /**
     * Serializes the whole Purchase object to JSON with Gson and Base64-encodes the JSON's bytes
     * in the platform default charset, giving the opaque string handed to listeners.
     */
    private String getEncodedData(Purchase purchase) {
        Gson gson = new Gson();
        String json = gson.toJson(purchase);
        return Base64.encodeBytes(json.getBytes());
    }

    /**
     * Reads the license key from resources and throws a RuntimeException if it is empty. It then
     * builds the helper and starts asynchronous setup, so the returned helper is not usable until
     * the given listener is called.
     */
    private IabHelper getHelper(Context context, IabHelper.OnIabSetupFinishedListener setupFinishedListener) {
        String licenseKey = context.getString(R.string.value_license_key);
        if (TextUtils.isEmpty(licenseKey))
            throw new RuntimeException("Invalid license key");

        IabHelper helper = new IabHelper(context, licenseKey);
        helper.enableDebugLogging(false, TAG_IAB_HELPER);
        helper.startSetup(setupFinishedListener);

        return helper;
    }

    private Runnable getSubscribeRunnable(Activity activity, String sku, ISubscriptionListener listener) {
        return new SubscribeRunnable(listener, sku, activity);
    }

    /**
     * Maps a purchase result onto the caller's listener, and reports nothing when the listener or
     * result is null. A failure or missing purchase calls onSubscriptionFailure, passing false
     * only for the user-cancelled response code, so a cancellation can be told apart from a real
     * error.
     */
    private void handleIabPurchaseFinished(IabResult result, Purchase purchase, ISubscriptionListener listener) {
        if (listener == null)
            return;

        if (result == null)
            return;

        if (result.isFailure() || purchase == null) {
            listener.onSubscriptionFailure(result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED);
            return;
        }

        // Reached only with a successful result and a non-null purchase; the SKU and encoded
        // purchase go to the listener.
        if (result.isSuccess()) {
            listener.onSubscriptionSuccess(purchase.getSku(), getEncodedData(purchase));
        }
    }

    /**
     * Sole gate between public calls and the helper. Only one action can wait for setup: a second
     * call while setup is pending fails at once through its own statusListener. The statusListener
     * given on the call that creates the helper is the one the setup callback uses if setup fails.
     */
    private void performAction(Context context, Runnable actionRunnable, ActionStatusListener statusListener) {
        synchronized (mLock) {
            if (mHelper == null) {
                // Helper has not yet been instantiated.

                // Will run after in-app billing setup is complete.
                mAfterSetupAction = actionRunnable;

                // Instantiate helper and do in-app billing set up.
                mHelper = getHelper(context, new InAppBillingSetupListener(statusListener));
            } else if (!mSetupComplete) {
                // Helper exists but setup is not complete.

                // Can only queue one action at a time.
                if (mAfterSetupAction != null) {
                    Log.e(TAG, "Action already queued");
                    statusListener.onFailure();
                    return;
                }

                // Will run after in-app billing setup is complete.
                mAfterSetupAction = actionRunnable;
            } else {
                // Helper is set up and ready - run action now.
                actionRunnable.run();
            }
        }
    }

    @Override
    public void unsubscribe() {

    }

    /**
     * If setup fails, CheckSubscriptionsStatusListener reports a not-subscribed status (false,
     * null, null) rather than a distinct error.
     */
    @Override
    public void checkSubscription(Context context, List<String> skuList, ISubscriptionStatusListener listener) {
        Runnable runnable = getCheckSubscriptionRunnable(skuList, listener);
        performAction(context, runnable, new CheckSubscriptionsStatusListener(listener));
    }

    /**
     * Forwards the purchase flow's activity result to the helper, which then fires the
     * purchase-finished listener built in SubscribeRunnable. If no helper exists yet, this starts
     * setup first, and any failure goes to the empty status listener below.
     */
    @Override
    public void onActivityResult(Context context, final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult");
        performAction(context,
                new Runnable() {
                    @Override
                    public void run() {
                        mHelper.handleActivityResult(requestCode, resultCode, data);
                    }
                },
                new ActionStatusListener() {
                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * The activity serves both as the Context for setup and as the host of the purchase flow. A
     * setup failure reports onSubscriptionFailure(true).
     */
    @Override
    public void subscribe(Activity activity, String sku, ISubscriptionListener listener) {
        Log.d(TAG, "subscribe: " + sku);
        performAction(activity, getSubscribeRunnable(activity, sku, listener), new SubscribeStatusListener(listener));

    }

    @Override
    public void destroy() {
        synchronized (mLock) {
            if (mHelper != null)
                mHelper.dispose();
        }
    }

    /**
     * A setup failure is reported as onPricesLoadFailure through GetPricesStatusListener.
     */
    @Override
    public void getSubscriptionPrices(Context context, List<String> skuList, ISubscriptionPriceListener listener) {
        performAction(context, getSubscriptionPricesRunnable(skuList, listener), new GetPricesStatusListener(listener));
    }

    /**
     * Builds the price query, whose inventory result is passed to onQueryInventoryFinished
     * together with the requested SKU list.
     */
    public Runnable getSubscriptionPricesRunnable(final List<String> skuList, final ISubscriptionPriceListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        GoogleBillingController.this.onQueryInventoryFinished(skuList, result, inv, listener);
                    }
                });
            }
        };
    }

    /**
     * Builds one SkuPrice for each requested SKU that has details in the inventory, in request
     * order, and skips the others without reporting them. Example: a request for [a, b] where only
     * b has details yields a one-element list for b. A null skuList yields an empty list that is
     * still reported as loaded, and any non-success result reports a load failure.
     */
    public void onQueryInventoryFinished(List<String> skuList, IabResult result, Inventory inv, ISubscriptionPriceListener listener) {
        if (result.isSuccess()) {
            List<ISubscriptionPriceListener.SkuPrice> prices = new ArrayList<>();

            if (skuList != null) {
                for (String sku : skuList) {
                    SkuDetails details = inv.getSkuDetails(sku);
                    if (details != null) {
                        prices.add(new ISubscriptionPriceListener.SkuPrice(details.getSku(), details.getPrice()));
                    }
                }
            }

            listener.onPricesLoaded(prices);
        } else {
            listener.onPricesLoadFailure();
        }
    }

    /**
     * Failure hook that each public action supplies, called when billing setup fails or the action
     * cannot be queued.
     */
    interface ActionStatusListener {
        void onFailure();
    }

    /**
     * Turns a setup failure into a not-subscribed status and does nothing when no listener was
     * given.
     */
    private class CheckSubscriptionsStatusListener implements ActionStatusListener {
        private final ISubscriptionStatusListener mSubListener;

        CheckSubscriptionsStatusListener(ISubscriptionStatusListener listener) {
            mSubListener = listener;
        }

        @Override
        public void onFailure() {
            if (mSubListener != null) {
                mSubListener.onSubscriptionStatusLoaded(false, null, null);
            }
        }
    }

    /**
     * Reports each owned subscription as a success. If none is owned it reports one failure;
     * otherwise it logs each requested SKU not owned.
     */
    private class CheckSubscriptionsRunnable implements Runnable {
        private final ISubscriptionStatusListener mSubListener;
        private final List<String> mSkuList;

        CheckSubscriptionsRunnable(ISubscriptionStatusListener subListener, List<String> skuList) {
            mSubListener = subListener;
            mSkuList = skuList;
        }

        /**
         * Reports not-subscribed before any query when the helper is gone or no SKUs were
         * requested.
         */
        @Override
        public void run() {
            if (mHelper == null) {
                mSubListener.onSubscriptionStatusLoaded(false, null, null);
                return;
            }

            if (mSkuList == null) {
                mSubListener.onSubscriptionStatusLoaded(false, null, null);
                return;
            }

            final List<String> subscriptionsFound = new ArrayList<>();
            // The requested SKUs are passed to the query, but ownership is then read from all
            // owned subscription SKUs. An owned SKU outside mSkuList is therefore still reported
            // as a success.
            mHelper.queryInventoryAsync(false, null, mSkuList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    Log.d(TAG, "onQueryInventoryFinished");
                    // If there is no active subscription
                    if (result.isFailure()) {
                        // A failed query is reported the same way as having no subscription.
                        mSubListener.onSubscriptionStatusLoaded(false, null, null);
                        return;
                    }

                    for (String sku : inv.getAllOwnedSkus(IabHelper.ITEM_TYPE_SUBS))
                        if (inv.hasPurchase(sku)) {
                            // Recorded so that the list of requested-but-not-owned SKUs can be
                            // derived below.
                            subscriptionsFound.add(sku);
                            Purchase p = inv.getPurchase(sku);
                            String encodedData = getEncodedData(p);
                            Log.d(TAG, "Purchase found :" + encodedData);
                            mSubListener.onSubscriptionStatusLoaded(true, sku, encodedData);
                        }

                    // Example: requested [a, b, c] with only b owned gives success for b and logs
                    // a and c. With nothing owned there is one failure and nothing is logged.
                    List<String> subscriptionsNotFound = new ArrayList<String>(mSkuList);
                    subscriptionsNotFound.removeAll(subscriptionsFound);

                    // If there is no active subscription
                    if (subscriptionsFound.size() == 0)
                        mSubListener.onSubscriptionStatusLoaded(false, null, null);
                    else if (subscriptionsNotFound.size() > 0) {
                        for (String subscription : subscriptionsNotFound) {
                            Log.d(TAG, "Subscription not owned: " + subscription);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns a setup failure into onPricesLoadFailure when a listener was given.
     */
    private class GetPricesStatusListener implements ActionStatusListener {
        private ISubscriptionPriceListener mListener;

        GetPricesStatusListener(ISubscriptionPriceListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onFailure() {
            if (this.mListener != null) {
                this.mListener.onPricesLoadFailure();
            }
        }
    }

    /**
     * Receives the helper's setup result and releases or discards the single parked action.
     */
    private class InAppBillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
        private final ActionStatusListener mActionStatusListener;

        InAppBillingSetupListener(ActionStatusListener statusListener) {
            mActionStatusListener = statusListener;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "In-app billing setup finished:" + result);

            Runnable actionRunnable;
            // State changes happen under the lock, but the failure listener and the parked action
            // run after the lock is released. Listener and action code therefore never runs while
            // holding mLock.
            synchronized (mLock) {
                mSetupComplete = true;

                if (!result.isSuccess()) {
                    // On failure the helper is disposed and dropped, so the next performAction
                    // call creates a new one.
                    mHelper.dispose();
                    mHelper = null;

                }

                // Reset  action variable so that it can be reused.
                actionRunnable = mAfterSetupAction;
                mAfterSetupAction = null;
            }

            if (!result.isSuccess()) {
                // The parked action is discarded without running, and the caller learns of this
                // only through this listener.
                mActionStatusListener.onFailure();
                return;
            }

            if (actionRunnable != null) {
                actionRunnable.run();
            }
        }
    }

    /**
     * Launches the subscription purchase UI. The outcome returns through onActivityResult to the
     * helper, which calls the listener built in run.
     */
    private class SubscribeRunnable implements Runnable {
        private final ISubscriptionListener mListener;
        private final String mSku;
        private final Activity mActivity;

        SubscribeRunnable(ISubscriptionListener listener, String sku, Activity activity) {
            this.mListener = listener;
            this.mSku = sku;
            this.mActivity = activity;
        }

        @Override
        public void run() {
            IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    GoogleBillingController.this.handleIabPurchaseFinished(result, purchase, mListener);
                }
            };

            if (mHelper == null) {
                // A missing helper is reported as a real error (true), not as a cancellation.
                mListener.onSubscriptionFailure(true);
                return;
            }

            // Request code handed to the purchase flow; the helper matches it against the
            // requestCode it later receives in handleActivityResult.
            int RC_REQUEST = 2000;
            mHelper.launchSubscriptionPurchaseFlow(mActivity, mSku, RC_REQUEST, listener);
        }
    }

    /**
     * A setup failure during subscribe is reported as a failure that is not a user cancellation.
     */
    private class SubscribeStatusListener implements ActionStatusListener {
        private final ISubscriptionListener mSubListener;

        SubscribeStatusListener(ISubscriptionListener listener) {
            this.mSubListener = listener;
        }

        @Override
        public void onFailure() {
            if (this.mSubListener != null) {
                this.mSubListener.onSubscriptionFailure(true);
            }
        }
    }
}
