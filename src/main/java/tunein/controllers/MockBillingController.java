/*
 * Simulates a store billing flow without a real store. subscribe starts MockSubscribeActivity,
 * whose dialog either writes a SKU, a random token and a one-hour expiry into preferences, or
 * finishes with a cancel or error code. The caller must pass activity results to onActivityResult,
 * which reads those preferences back and reports to the listener that subscribe saved.
 * checkSubscription and getSubscriptionPrices wait about two seconds on a background thread and
 * then answer on the main thread, from the same preferences or from generated prices. unsubscribe
 * clears the three preferences, so later checks report no subscription.
 */
package tunein.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import tunein.billing.BillingController;
import tunein.billing.ISubscriptionListener;
import tunein.billing.ISubscriptionPriceListener;
import tunein.billing.ISubscriptionStatusListener;
import tunein.library.common.TuneIn;

public class MockBillingController implements BillingController {

    /**
     * Listener from the most recent subscribe call, and onActivityResult reports to it; while it
     * is null, success and error results are dropped.
     */
    private ISubscriptionListener mSubscriptionListener;

    @Override
    public void checkSubscription(final Context context, final List<String> skuList, final ISubscriptionStatusListener listener) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... none) {

                try {

                    // Artificial delay that mimics a store round trip; an interrupt just ends the
                    // wait early, and the callback still runs.
                    Thread.sleep(2000);
                } catch (InterruptedException ignore) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void none) {


                //Simulates checking the store for subscription info
                String token = TuneIn.readPreference(MockSubscribeActivity.TOKEN, "");
                String sku =TuneIn.readPreference(MockSubscribeActivity.SKU, "");
                // Defaults of an empty token and an expiry of 0 stand for a subscription that was
                // never made or was cleared.
                long expires = TuneIn.readPreference(MockSubscribeActivity.EXPIRATION, 0L);

                DateTime subscriptionExpires = new DateTime(expires);

                // A subscription counts as active only when all three checks pass: the stored SKU
                // is among those asked about, the token is non-empty, and the current UTC time is
                // before the expiry. After unsubscribe the expiry is epoch 0, so the time check
                // alone reports false.
                if (skuList.contains(sku)
                        && !TextUtils.isEmpty(token)
                        && new DateTime(DateTimeZone.UTC).isBefore(subscriptionExpires)){

                    listener.onSubscriptionStatusLoaded(true, sku, token);
                } else {

                    listener.onSubscriptionStatusLoaded(false, null, null);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(final Context context, final int requestId, final int resultCode, final Intent data) {

        // Results with other request codes are ignored, so every activity result can be forwarded
        // here.
        if(requestId == MockSubscribeActivity.REQUEST_CODE) {

            switch(resultCode) {

                case Activity.RESULT_OK:

                    if(mSubscriptionListener != null) {

                        // SKU and token come from the preferences that the dialog's positive
                        // button has just written.
                        mSubscriptionListener.onSubscriptionSuccess(
                                TuneIn.readPreference(MockSubscribeActivity.SKU),
                                TuneIn.readPreference(MockSubscribeActivity.TOKEN));
                    }

                    break;

                // Cancel reports nothing to the listener.
                case Activity.RESULT_CANCELED:

                    break;

                // Custom code 3 from the dialog's "Error!" button; it reports a failure.
                case MockSubscribeActivity.ERROR:

                    if(mSubscriptionListener != null) {

                        mSubscriptionListener.onSubscriptionFailure(true);
                    }

                    break;

                default:

                    // Any other result code for this request crashes the caller.
                    throw new RuntimeException("Unexpected response: " + resultCode);

            }
        }
    }

    @Override
    public void subscribe(final Activity activity, final String sku, final ISubscriptionListener listener) {

        // Replaces any earlier listener, so only the latest subscribe call gets the outcome.
        mSubscriptionListener = listener;
        Intent subscriptionActivity = new Intent(activity, MockSubscribeActivity.class);
        // The "sku" extra becomes the dialog fragment's arguments in
        // MockSubscribeActivity.onCreate.
        subscriptionActivity.putExtra("sku", sku);
        activity.startActivityForResult(subscriptionActivity, MockSubscribeActivity.REQUEST_CODE);
    }

    @Override
    public void getSubscriptionPrices(final Context context, final List<String> skuList, final ISubscriptionPriceListener listener) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... none) {

                try {

                    Thread.sleep(2000);
                } catch (InterruptedException ignore) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void none) {

                //create and populate a dummy list
                ArrayList<ISubscriptionPriceListener.SkuPrice> skuPrices = new ArrayList<>();

                // Prices are generated, not looked up: they start at "$100" and rise by one per
                // SKU in list order, so three SKUs get $100, $101 and $102. An empty list yields
                // an empty result.
                int cost = 100;

                for(String sku : skuList) {

                    skuPrices.add(new ISubscriptionPriceListener.SkuPrice(sku, "$" + cost));
                    cost++;
                }

                listener.onPricesLoaded(skuPrices);
            }
        }.execute();
    }

    @Override
    public void unsubscribe() {
        TuneIn.writePreference(MockSubscribeActivity.SKU, "");
        TuneIn.writePreference(MockSubscribeActivity.TOKEN, "");
        // An expiry of 0 makes later checkSubscription calls fail the time test even if the other
        // keys were set again.
        TuneIn.writePreference(MockSubscribeActivity.EXPIRATION, 0L);
    }

    @Override
    public void destroy() {

    }

    public static class MockSubscribeActivity extends AppCompatActivity {

        /**
         * Links startActivityForResult in subscribe to the check in onActivityResult.
         */
        public static final int REQUEST_CODE = 746;

        /**
         * Custom result code, distinct from RESULT_OK and RESULT_CANCELED, so onActivityResult can
         * tell the error path apart.
         */
        public static final int ERROR = 3;
        /**
         * Preference keys shared by the dialog, which writes them, and the controller, which reads
         * and clears them.
         */
        public static final String TOKEN = "mockbilling.token";
        public static final String SKU = "mockbilling.sku";;
        public static final String EXPIRATION = "mockbilling.expiration";

        /**
         * setResult before finish is what delivers the chosen code to onActivityResult.
         */
        public void finishWithResult(final int result) {

            setResult(result);
            finish();
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // The activity has no layout of its own; it only hosts the dialog and forwards the
            // intent extras to it.
            MockSubscribeDialogFragment dialog = new MockSubscribeDialogFragment();
            dialog.setArguments(getIntent().getExtras());
            dialog.show(getFragmentManager(), "mockSubscribe");
        }
    }

    public static class MockSubscribeDialogFragment extends DialogFragment {

        /**
         * Set in onAttach and cleared in onDetach; the button handlers finish the activity through
         * it.
         */
        private MockSubscribeActivity mActivity;


        @Override
        public void onAttach(final Activity activity) {

            super.onAttach(activity);
            // The cast ties this fragment to MockSubscribeActivity; any other host throws a
            // ClassCastException.
            mActivity = (MockSubscribeActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Subscription Control")
                    .setPositiveButton("Do it!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            final String sku = getArguments().getString("sku");

                            //Save things
                            TuneIn.writePreference(MockSubscribeActivity.SKU, sku);
                            // A random UUID ensures the token is never empty, which
                            // checkSubscription requires.
                            TuneIn.writePreference(MockSubscribeActivity.TOKEN, UUID.randomUUID().toString());
                            // The expiry is one hour from now in UTC milliseconds; after that,
                            // checkSubscription reports no subscription.
                            TuneIn.writePreference(MockSubscribeActivity.EXPIRATION, DateTime.now(DateTimeZone.UTC).plusHours(1).getMillis());

                            mActivity.finishWithResult(Activity.RESULT_OK);
                        }
                    })
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            mActivity.finishWithResult(Activity.RESULT_CANCELED);
                        }
                    })
                    .setNegativeButton("Error!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            mActivity.finishWithResult(MockSubscribeActivity.ERROR);
                        }
                    })
                    .setMessage("Sku: " + getArguments().getString("sku"));

            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onDetach() {

            super.onDetach();
            // Drops the activity reference so a detached fragment does not keep it alive.
            mActivity = null;
        }
    }
}
