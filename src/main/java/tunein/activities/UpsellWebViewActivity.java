/*
 * Shows a subscription upsell page in a WebView and turns the page's links into purchases or
 * dismissal. onCreate gives up with a toast when there is no connection or no SKU. Otherwise it
 * starts an async remote-token check, reads the item token, source screen and guide id from the
 * launching intent, builds the page URL and reports a show event. It then either starts a purchase
 * at once or arms an optional auto-dismiss timer. Purchase results and the token check come back
 * through listeners and may finish with RESULT_OK, while mSubscribing keeps purchases from
 * overlapping. User, timeout and page-error exits go through close().
 */
package tunein.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.ReferrerTracker;
import tunein.controllers.SubscriptionController;
import tunein.controllers.UpsellController;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.NetworkSettings;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.log.LogHelper;
import tunein.partners.branch.BranchReferralLoader;
import tunein.settings.OptionsSettings;
import tunein.settings.SubscriptionSettings;
import tunein.utils.AsyncUtil;

import utility.DeviceId;

public class UpsellWebViewActivity extends BaseInjectableActivity {

    /**
     * When false, every Log.d guarded by this flag is skipped.
     */
    private static final Boolean DEBUG = Boolean.FALSE;
    private static final String TAG = "TUNEIN_SUBSCRIPTIONS: " + UpsellWebViewActivity.class.getSimpleName();

    /**
     * Read once in onCreate and may be null; it is sent on every analytics event and added to the
     * page URL only when non-empty.
     */
    private String mItemToken;
    /**
     * "ad" for an ad-originated premium upsell intent, otherwise the intent's source-screen extra
     * or "unknown"; it forms the first half of event labels, and "firstload" makes isFirstLaunch
     * true in the URL.
     */
    private String mFromScreen;
    private String mGuideId;
    /**
     * Set by launchPurchaseFlow and cleared only by onPurchaseStatus; while set, further purchase
     * taps and a late remote-token result are ignored.
     */
    private boolean mSubscribing;
    private SubscriptionController mSubscriptionController;

    /**
     * Selects which analytics action and label close() reports; NONE, and any value not listed in
     * that switch, reports SKIP with the screen.template label.
     */
    private enum CloseCauses {
        NONE,
        ERROR,
        TIMEOUT,
        BACK,
        BUTTON
    }

    /**
     * Created in the constructor, so it posts the auto-dismiss runnable to the Looper of the
     * thread that built the activity.
     */
    private Handler mHandler;
    /**
     * Non-null only while a dismiss timer is armed; stopAutoDismissTimer resets it.
     */
    private AutoDismissRunnable mAutoDismissRunnable;

    public UpsellWebViewActivity() {
        super();
        mSubscribing = false;
        mHandler = new Handler();
        mSubscriptionController = new SubscriptionController(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();

        // A null or empty SKU leaves nothing to buy, so it is handled like a lost connection.
        boolean invalidSubscription = TextUtils.isEmpty(SubscriptionSettings.getSku());

        // Both failures show the same connection-error toast and finish before any layout is set;
        // only the missing-SKU case also reports a failure and asks OptionsLoader to refresh its
        // config with the "upsell" reason.
        if (!NetworkSettings.haveInternet() || invalidSubscription) {
            Toast.makeText(context, context.getString(R.string.guide_connection_error), Toast.LENGTH_SHORT).show();
            finish();
            if (invalidSubscription) {
                SubscriptionController.reportSubscriptionFailure("subscription.sku.missing");
                OptionsLoader.getInstance().refreshConfig(false, "upsell");
            }
        } else {
            setContentView(R.layout.activity_web_view);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            // The remote token check runs asynchronously; the upsell stays usable
            // while it is pending.
            SubscriptionController.checkForRemoteToken(this, new SubscriptionController.SubscriptionActionListener() {
                @Override
                public void onStatus(boolean status, boolean wasCancelled) {
                    onRemoteTokenCheck(status);
                }
            });

            // The intent fields must be read before launchUpsellWebView and logUpsellShow, because
            // both use mItemToken and mFromScreen.
            final Intent intent = getIntent();
            handleDeepLinkReferrerParams(intent);
            mItemToken = getItemToken(intent);
            mFromScreen = getFromScreen(intent);
            mGuideId = getGuideId(intent);
            launchUpsellWebView();
            logUpsellShow();
            // Auto-subscribe and auto-dismiss exclude each other; a dismiss time of 0 or less arms
            // no timer, while for example 5000 closes with TIMEOUT after five seconds.
            if (shouldAutoSubscribe()) {
                launchAutoSubscribe();
            } else {
                final int dismissTime = getAutoDismissTime();
                if (dismissTime > 0) {
                    startAutoDismissTimer(dismissTime);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (DEBUG) {
            Log.d(TAG, "onActivityResult");
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Each result reaches the subscription controller as well as the superclass, so the
        // controller can act on results of the purchase it started.
        mSubscriptionController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }

        // Cancelling the timer here keeps a pending AutoDismissRunnable from calling close() on a
        // destroyed activity.
        mSubscriptionController.destroy();
        stopAutoDismissTimer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close() so it is reported as a CANCEL with the back-button label.
        close(CloseCauses.BACK);
    }

    /**
     * Always ends with RESULT_CANCELED; the screen.template label computed below is used only by
     * the ERROR and NONE cases.
     */
    private void close(CloseCauses cause) {
        setResult(RESULT_CANCELED);

        String upsellRawTemplate = getRawTemplate();
        String upsellTemplateName = UpsellController.getTemplateName(upsellRawTemplate, "templateParseFailure");
        // For example, fromScreen "profile" and template name "basic" give "profile.basic";
        // "templateParseFailure" is the fallback name handed to UpsellController.
        String eventLabel = String.format("%s.%s", mFromScreen, upsellTemplateName);

        switch (cause) {
            case BACK:
                reportSubscriptionEvent(AnalyticsConstants.EventAction.CANCEL, "upsellScreen.backButton.true");
                break;
            case BUTTON:
                reportSubscriptionEvent(AnalyticsConstants.EventAction.CANCEL, "upsellScreen.closeButton.true");
                break;
            case ERROR:
                reportSubscriptionEvent(AnalyticsConstants.EventAction.ERROR, eventLabel);
                break;
            case TIMEOUT:
                reportSubscriptionEvent(AnalyticsConstants.EventAction.CANCEL, "upsellScreen.timeout.true");
                break;
            default:
            case NONE:
                reportSubscriptionEvent(AnalyticsConstants.EventAction.SKIP, eventLabel);
                break;
        }

        // Unless the caller asked only to finish, the parent activity declared for this one is
        // started before finishing.
        if (!shouldFinishOnExit()) {
            startActivity(NavUtils.getParentActivityIntent(this));
        }

        finish();
    }

    /**
     * Holds the activity through ActivityRunnable and, when the timer fires, closes it with
     * TIMEOUT.
     */
    private static class AutoDismissRunnable extends ActivityRunnable<UpsellWebViewActivity> {
        public AutoDismissRunnable(UpsellWebViewActivity activity) {
            super(activity);
        }

        @Override
        protected void onRun(final UpsellWebViewActivity activity) {
            activity.close(CloseCauses.TIMEOUT);
        }
    }

    private int getAutoDismissTime() {
        Intent intent = getIntent();
        // Milliseconds; a missing extra gives 0, which means no timer.
        return intent.getIntExtra("extra_key_auto_dismiss_time", 0);
    }

    private boolean shouldFinishOnExit() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("extra_key_finish_on_exit", false);
    }

    /**
     * A template passed in the intent wins; a null or empty extra falls back to the stored
     * template.
     */
    private String getRawTemplate() {
        Intent intent = getIntent();
        String upsellTemplate = intent.getStringExtra("extra_key_upsell_template");

        if (TextUtils.isEmpty(upsellTemplate)) {
            upsellTemplate = SubscriptionSettings.getUpsellTemplate();
        }

        return upsellTemplate;
    }

    private String getFromScreen(Intent intent) {
        IntentFactory intentFactory = new IntentFactory();
        final String fromScreen;

        // The ad check is tested first, so an ad-originated premium upsell intent reports "ad"
        // even when it also carries a source-screen extra.
        if (intentFactory.isPremiumUpsellIntent(intent)
            && intentFactory.isAd(intent)) {
            fromScreen =  "ad";
        } else if (intent != null && intent.hasExtra("key_upsell_from_screen")) {
            fromScreen = intent.getStringExtra("key_upsell_from_screen");
        } else {
            fromScreen = "unknown";
        }

        return fromScreen;
    }

    private String getItemToken(Intent intent) {
        if (intent != null && intent.hasExtra("extra_key_item_token")) {
            return intent.getStringExtra("extra_key_item_token");
        } else {
            return null;
        }
    }

    private String getGuideId(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("extra_key_guide_id");
        } else {
            return null;
        }
    }

    /**
     * Replaces any earlier runnable reference; onCreate is the only caller and calls it at most
     * once.
     */
    private void startAutoDismissTimer(int timeMilliseconds) {
        mAutoDismissRunnable = new UpsellWebViewActivity.AutoDismissRunnable(this);
        mAutoDismissRunnable.schedule(mHandler, timeMilliseconds);
    }

    private void stopAutoDismissTimer() {
        if (mAutoDismissRunnable == null) {
            return;
        }

        mAutoDismissRunnable.unschedule(mHandler);
        mAutoDismissRunnable = null;
    }

    @SuppressWarnings("deprecation")
    private void launchUpsellWebView() {
        final String itemToken = mItemToken;
        final String productSkuPriceStr = SubscriptionSettings.getPrice();
        // Query parameters go onto the stored upsell URL in this order: template, price, os,
        // platform (tablet or phone), serial, locale, version, isFirstLaunch.
        final Uri.Builder uriBuilder = Uri.parse(SubscriptionSettings.getUpsellUrl()).
                buildUpon().
                appendQueryParameter("template", getRawTemplate()).
                appendQueryParameter("price", productSkuPriceStr).
                appendQueryParameter("os", "android").
                appendQueryParameter("platform",
                        DeviceManager.isTablet(this) ? "tablet" : "phone").
                appendQueryParameter("serial", getSerial(this)).
                appendQueryParameter("locale", getResources().getConfiguration().locale.toString()).
                appendQueryParameter("version", TuneIn.getAppVersionName()).
                appendQueryParameter("isFirstLaunch", Boolean.toString("firstload".equals(mFromScreen)));

        // Optional parameters are appended only when non-empty, so the page sees no itemToken or
        // extra price keys at all rather than blank values.
        if (!TextUtils.isEmpty(itemToken)) {
            uriBuilder.appendQueryParameter("itemToken", itemToken);
        }
        if (!TextUtils.isEmpty(SubscriptionSettings.getPriceAlt())) {
            uriBuilder.appendQueryParameter("priceAlt", SubscriptionSettings.getPriceAlt());
        }
        if (!TextUtils.isEmpty(SubscriptionSettings.getPriceTertiary())) {
            uriBuilder.appendQueryParameter("priceTertiary", SubscriptionSettings.getPriceTertiary());
        }
        if (!TextUtils.isEmpty(SubscriptionSettings.getPriceYearly())) {
            uriBuilder.appendQueryParameter("priceYearly", SubscriptionSettings.getPriceYearly());
        }

        final String upsellUrl = uriBuilder
                .build()
                .toString();

        if (DEBUG) {
            Log.d(TAG, upsellUrl);
        }

        final WebView webView = (WebView) findViewById(R.id.webview);
        // Only API level 16 switches the WebView to software layer rendering.
        if (Build.VERSION.SDK_INT == 16) {//API 16 only
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setWebViewClient(new UpsellWebViewClient());
        final WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the page, and each navigation it triggers is routed through
        // UpsellWebViewClient.
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(upsellUrl);

        if (DEBUG) {
            Log.d(TAG, "upsell web view displayed to user");
        }
    }

    private String getSerial(Context context) {
        DeviceId deviceId = new DeviceId(context);
        return deviceId.get();
    }

    private boolean shouldAutoSubscribe() {
        final Intent intent = getIntent();
        final Uri data = intent.getData();
        // True when the data URI has auto_purchase=true, the auto_purchase extra is true, or the
        // host is directsubscribe or directsubscribesecondary; launchAutoSubscribe acts only on
        // those two hosts.
        return ((data != null && data.getBooleanQueryParameter("auto_purchase", false))
                || intent.getBooleanExtra("auto_purchase", false))
              || (data != null
                  && (data.getHost().equals("directsubscribe")
                      || data.getHost().equals("directsubscribesecondary")));
    }

    /**
     * Buys SKU 1 for directsubscribe and SKU 2 for directsubscribesecondary with the AUTO event,
     * passing no WebView to disable.
     */
    private void launchAutoSubscribe() {
        final Uri data = getIntent().getData();
        if (data != null) {
            if (data.getHost().equals("directsubscribe")) {
                launchPurchaseFlow(null, 1, AnalyticsConstants.EventAction.AUTO);
            } else if (data.getHost().equals("directsubscribesecondary")) {
                launchPurchaseFlow(null, 2, AnalyticsConstants.EventAction.AUTO);
            }
        }
    }

    private void clearState() {
        mSubscribing = false;
    }

    /**
     * An in-flight purchase makes this return before any event is reported or subscribe is called;
     * otherwise the tap event is sent, the WebView is disabled against more taps, and the listener
     * hands the result to onPurchaseStatus with the same SKU index.
     */
    private void launchPurchaseFlow(final WebView webView, final int skuIndex, AnalyticsConstants.EventAction event) {
        if (mSubscribing) {
            return;
        }

        if (event != null) {
            reportSubscriptionEvent(event);
        }

        if (webView != null) {
            webView.setEnabled(false);
        }

        mSubscribing = true;
        mSubscriptionController.subscribe(this, skuIndex, true, new SubscriptionController.SubscriptionActionListener() {
            @Override
            public void onStatus(boolean status, boolean wasCancelled) {
                onPurchaseStatus(status, skuIndex, wasCancelled);
            }
        });
    }

    private void showErrorMessage() {
        if (DEBUG) {
            Log.d(TAG, "showErrorMessage");
        }

        Toast.makeText(this, R.string.premium_error_subscribing, Toast.LENGTH_LONG).show();
    }

    private void reportSubscriptionEvent(AnalyticsConstants.EventAction event){
        reportSubscriptionEvent(event, buildEventLabel());
    }

    private void reportSubscriptionEvent(AnalyticsConstants.EventAction event, String label) {
        SubscriptionController.reportSubscriptionEvent(event, label, mItemToken, mGuideId);
    }

    /**
     * Builds the same screen.template label as close() and logUpsellShow.
     */
    private String buildEventLabel() {
        String upsellRawTemplate = getRawTemplate();
        String upsellTemplateName = UpsellController.getTemplateName(upsellRawTemplate, "templateParseFailure");

        return String.format("%s.%s", mFromScreen, upsellTemplateName);
    }

    /**
     * Indexes 1 to 4 match the four purchase links of the page; any other index reports BUY.
     */
    private AnalyticsConstants.EventAction getBuyEvent(int skuIndex) {
        switch (skuIndex) {
            case 1:
                return AnalyticsConstants.EventAction.BUY;
            case 2:
                return AnalyticsConstants.EventAction.BUY_SECONDARY;
            case 3:
                return AnalyticsConstants.EventAction.BUY_TERTIARY;
            case 4:
                return AnalyticsConstants.EventAction.BUY_YEARLY;
        }
        return AnalyticsConstants.EventAction.BUY;
    }

    /**
     * Success reports the SKU's buy event and finishes with RESULT_OK; failure reports ERROR and
     * shows the error toast only when wasCancelled is true; both paths clear mSubscribing so a new
     * tap can start again.
     */
    private void onPurchaseStatus(boolean success, int skuIndex, boolean wasCancelled) {
        AsyncUtil.assertOnMainThread();

        if (DEBUG) {
            Log.d(TAG, "onStatus:" + success);
        }

        String eventLabel = buildEventLabel();

        if (success) {
            reportSubscriptionEvent(getBuyEvent(skuIndex), eventLabel);
            setResult(RESULT_OK);
            finish();
        } else {
            reportSubscriptionEvent(AnalyticsConstants.EventAction.ERROR, eventLabel);
            if (wasCancelled) {
                showErrorMessage();
            }
        }

        clearState();
    }

    /**
     * Ignored during a purchase so the purchase result decides; true reports the
     * "subscription.google.true" label through reportSubscriptionFailure and finishes with
     * RESULT_OK, and false leaves the upsell open.
     */
    private void onRemoteTokenCheck(boolean status) {
        AsyncUtil.assertOnMainThread();

        if (mSubscribing) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, "onRemoteTokenCheck:" + status);
        }

        if (status) {
            SubscriptionController.reportSubscriptionFailure("subscription.google.true");
            setResult(RESULT_OK);
            finish();
        }
    }

    private void logUpsellShow() {
        final String upsellRawTemplate = getRawTemplate();
        final String upsellTemplateName = UpsellController.getTemplateName(upsellRawTemplate, "templateParseFailure");

        String eventLabel = String.format("%s.%s", mFromScreen, upsellTemplateName);

        AnalyticsConstants.EventAction event = AnalyticsConstants.EventAction.SHOW;

        final String upsellPrice = SubscriptionSettings.getPrice();
        // Only a null price adds the suffix, for example "unknown.basic.noPrice"; an empty price
        // does not.
        if (upsellPrice == null) {
            eventLabel = eventLabel + ".noPrice";
        }

        reportSubscriptionEvent(event, eventLabel);
    }

    private void log(String label) {
        LogHelper.d(TAG, "user pressed the %s button", label);
    }

    private class UpsellWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // convert the url to its WebView element
            int element;
            // URLs are matched exactly; any other URL maps to -1 and triggers no action.
            switch (url) {
                case "tunein://?close":
                    element = 0;
                    break;
                case "tunein://?upsell":
                    element = 1;
                    break;
                case "tunein://?upsellAlt":
                    element = 2;
                    break;
                case "tunein://?upsellTertiary":
                    element = 3;
                    break;
                case "tunein://?upsellYearly":
                    element = 4;
                    break;
                default:
                    element = -1;
            }

            // act on the WebView element
            switch (element) {
                case 0:
                    // user has opted to dismiss the web view
                    log("close");
                    close(CloseCauses.BUTTON);
                    break;
                case 1:
                    // user has opted to subscribe to the primary SKU
                    log("subscribe");
                    launchPurchaseFlow(view, 1, AnalyticsConstants.EventAction.TAP);
                    break;
                case 2:
                    // user has opted to subscribe to the secondary SKU
                    log("alt subscribe");
                    launchPurchaseFlow(view, 2, AnalyticsConstants.EventAction.TAP_SECONDARY);
                    break;
                case 3:
                    // user has opted to subscribe to the tertiary SKU
                    log("tertiary subscribe");
                    launchPurchaseFlow(view, 3, AnalyticsConstants.EventAction.TAP_TERTIARY);
                    break;
                case 4:
                    // user has opted to subscribe to the yearly SKU
                    log("yearly subscribe");
                    launchPurchaseFlow(view, 4, AnalyticsConstants.EventAction.TAP_YEARLY);
                    break;
            }

            // Returning true for every URL keeps the WebView from loading any link itself,
            // including unmatched ones.
            return true;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Any load error reported through this callback closes the upsell with the ERROR
            // cause.
            close(CloseCauses.ERROR);
        }
    }

    private void handleDeepLinkReferrerParams(Intent startingIntent) {
        // The seen extra is set on this intent object, so a second call with the same intent does
        // nothing.
        if (!startingIntent.getBooleanExtra("extra_key_intent_seen", false)) {

            // Link carrying referrer parameters
            if (ReferrerTracker.containsReferrerParams(startingIntent.getDataString())) {
                // The referrer link is stored before the forced config refresh; otherwise the
                // referral loader runs and the refresh happens only if a last deep link is stored
                // once it finishes.
                OptionsSettings.setLastUsedDeepLink(startingIntent.getDataString());
                OptionsLoader.getInstance().forceRefreshConfigOnDeepLinkEntry("upsellDeepLink");
            } else {
                //Branch.io referral
                new BranchReferralLoader().loadReferral(this, new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(OptionsSettings.getLastUsedDeepLink())) {
                            OptionsLoader.getInstance().forceRefreshConfigOnDeepLinkEntry("upsellBranchDeepLink");
                        }
                    }
                });
            }

            startingIntent.putExtra("extra_key_intent_seen", true);
        }
    }
}
