/*
 * Shows an HTML unlock ad in a WebView and returns to the caller whether the user earned credit.
 * onCreate reads the caller's extras, builds an ad context, restricts the WebView, registers a
 * JavaScript bridge and loads a bundled HTML template. When that page finishes loading, the client
 * calls a script function with the device ad id and config hash. The page then reports progress
 * through the bridge, whose callbacks move to the UI thread to record credit or to finish. Every
 * exit goes through setResultAndFinish, which returns the credit signature only once credit has
 * been recorded.
 */
package com.beltadex.tuneinadsdkv2.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.R;
import com.beltadex.tuneinadsdkv2.model.AdInfo;
import com.beltadex.tuneinadsdkv2.model.Format;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;
import com.beltadex.tuneinadsdkv2.model.Network;
import com.beltadex.tuneinadsdkv2.model.Slot;
import com.beltadex.tuneinadsdkv2.util.AdReporter;
import com.beltadex.tuneinadsdkv2.util.EventReport;
import com.beltadex.tuneinadsdkv2.util.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Subclasses supply only the ad parameter provider; the whole ad flow, result handling and
 * lifecycle reporting live here.
 */
public abstract class BaseUnlockActivity extends AppCompatActivity {

    private static final String LOG_TAG = BaseUnlockActivity.class.getSimpleName();

    /**
     * Guards the one-time ad request in onPageFinished, because later loads such as the blank page
     * from onStop fire onPageFinished too.
     */
    private boolean mActivityRequested;
    private boolean mFailed;
    private boolean mClickedThru;
    private int mCampaignId;
    /**
     * Set on the first stop so that a later onStart finishes the activity instead of resuming the
     * ad.
     */
    private boolean mHasBeenStopped;
    private Bundle mPassThroughParams;
    private AdContext mAdContext;

    private WebView mWebView;
    private String mDeviceAdId;
    private String mPartnerConfigHash;
    private String mUUID;

    /**
     * These three are set together by onCredit and saved across recreation so the result can still
     * be returned.
     */
    private boolean mCredited;
    private String mCreditSignature;
    private String mCreditSignatureArgs;

    /**
     * Called once when onCreate builds the ad context, and again if the template fails to load.
     */
    protected abstract AdParamProvider getAdParamProvider();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent extras = getIntent();
        mDeviceAdId = extras.getStringExtra("adId");
        mPartnerConfigHash = extras.getStringExtra("partnerConfigHash");
        mPassThroughParams = extras.getBundleExtra("passThroughParams");
        mCampaignId = extras.getIntExtra("campaignId", 0);

        // State is restored before the UUID line so a recreated activity keeps the same UUID and
        // its reports stay tied to one ad session.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // A new UUID is made only when none was restored or the restored one is empty.
        String uuid = mUUID = !TextUtils.isEmpty(mUUID) ? mUUID : AdReporter.generateUUID();
        mAdContext = new AdContext(uuid, buildAdInfo(), getAdParamProvider());

        // A recreated activity does not reload the ad; it returns the restored credit state and
        // finishes at once.
        if (savedInstanceState != null) {
            setResultAndFinish();
            return;
        }

        mActivityRequested = false;
        mClickedThru = false;

        setContentView(R.layout.activity_unlock);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mWebView = (WebView) findViewById(R.id.webview);
        // The page runs script, so file and content access are turned off; content access exists
        // from Honeycomb and the file-URL settings from Jelly Bean.
        mWebView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.setWebViewClient(new TrueXUpsellClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media playback without a user tap.
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Exposes the @JavascriptInterface methods of TrueXCallback to page script under this
        // name.
        mWebView.addJavascriptInterface(new TrueXCallback(), "TuneIn");

        loadHTMLTemplate();
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(LOG_TAG, "onBackPressed");
        // Backing out before credit reports "backbutton"; after credit nothing is reported here,
        // and onStop still reports "end".
        if (!mCredited) {
            report("backbutton");
        }
        setResultAndFinish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("unlock.credited", mCredited);
        outState.putString("unlock.signature", mCreditSignature);
        outState.putString("unlock.args", mCreditSignatureArgs);
        if (mAdContext != null) {
            outState.putString("ad.uuid", mAdContext.getUUID());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A start after any stop ends the activity with whatever result is current.
        if (mHasBeenStopped) {
            setResultAndFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Replaces the ad page so its playback and scripts stop while the activity is hidden.
        if (mWebView != null) {
            mWebView.loadUrl("file:///android_asset/blank.html");
        }

        // Reports only on the first stop and not after a failure: "end" if credit arrived by then,
        // otherwise "skip".
        if (!mHasBeenStopped & !mFailed) {
            report(mCredited ? "end" : "skip");
        }

        mHasBeenStopped = true;
    }

    /**
     * The anonymous subclass reads mCampaignId and mUUID when asked, so it sees the UUID chosen in
     * onCreate after construction.
     */
    private IAdInfo buildAdInfo() {
        final Slot slot = new Slot();
        slot.mName = "";
        final Format format = new Format();
        format.mName = "unlock";
        final Network network = new Network();
        network.mAdProvider = "truex";
        network.mAdUnitId = "truex";
        return new AdInfo(slot, format, network) {
            @Override
            public int getCampaignId() {
                return mCampaignId;
            }
            @Override
            public String getUUID() {
                return mUUID;
            }
        };
    }

    private void report(final String event) {
        AdReporter.report(mAdContext, event, "", null);
    }

    private static String escapeJavaScriptString(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                escaped.append(c);
            } else {
                escaped.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return escaped.toString();
    }

    private void restoreState(final Bundle state) {
        mCredited = state.getBoolean("unlock.credited");
        mCreditSignature = state.getString("unlock.signature");
        mCreditSignatureArgs = state.getString("unlock.args");
        mUUID = state.getString("ad.uuid");
    }

    /**
     * Every exit path ends here, so the caller always gets a result with the pass-through params.
     */
    private void setResultAndFinish() {
        setResult();
        finish();
    }

    private void setResult() {
        // Credit extras go back only with RESULT_OK; a cancel still returns the pass-through
        // params.
        if (mCredited) {
            final Intent intent = new Intent();
            intent.putExtra("creditSignature", mCreditSignature);
            intent.putExtra("creditSignatureArgs", mCreditSignatureArgs);
            intent.putExtra("passThroughParams", mPassThroughParams);
            intent.putExtra("campaignId", mCampaignId);
            setResult(RESULT_OK, intent);
        } else {
            final Intent intent = new Intent();
            intent.putExtra("passThroughParams", mPassThroughParams);
            setResult(RESULT_CANCELED, intent);
        }
    }

    /**
     * These methods are called from the WebView's JavaScript thread, not the UI thread, so state
     * changes and finishing are posted with runOnUiThread.
     */
    private class TrueXCallback {
        @JavascriptInterface
        public void onStart(final int time) {
            LogHelper.d(LOG_TAG, "onStart");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mClickedThru) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void onFinish(final int time) {
            LogHelper.d(LOG_TAG, "onFinish");
        }

        /**
         * Closing from the page returns the current result: credited if onCredit ran first,
         * otherwise canceled.
         */
        @JavascriptInterface
        public void onClose(final int time) {
            LogHelper.d(LOG_TAG, "onClose");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResultAndFinish();
                }
            });
        }

        @JavascriptInterface
        public void onCredit(final int time, final String creditSignature, final String creditSignatureArgs) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Recording credit does not finish the activity; it stays open until close,
                    // back or stop.
                    mCredited = true;
                    mCreditSignature = creditSignature;
                    mCreditSignatureArgs = creditSignatureArgs;
                }
            });
        }

        @JavascriptInterface
        public void onUnavailable() {
            LogHelper.d(LOG_TAG, "onUnavailable");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marking failure suppresses the skip or end report in onStop.
                    mFailed = true;
                    setResultAndFinish();
                }
            });
        }
    }

    private class TrueXUpsellClient extends WebViewClient {
        @Override
        public void onLoadResource(final WebView view, final String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            // Only the first finished load sends the ad request.
            if (mActivityRequested) {
                return;
            }

            // A javascript: URL passed to loadUrl runs the script in the current page; the two
            // "99%" values go in as fixed literals.
            final String method = String.format(
                Locale.ROOT,
                "javascript:requestAdWithParameters('%s', '%s', '%s', '%s');",
                escapeJavaScriptString(mDeviceAdId),
                escapeJavaScriptString(mPartnerConfigHash),
                "99%",
                "99%");
            view.loadUrl(method);
            mActivityRequested = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            LogHelper.d(LOG_TAG, "Load Url: " + url);
            // Every navigation the page tries is sent to an outside app and counted as a
            // click-through; returning true keeps the WebView on the ad.
            mClickedThru = true;

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the link open in its own task, apart from this activity's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogHelper.d(LOG_TAG, "No activity to handle url: " + url);
            }
            // The click is reported even when no app could open the link.
            report("c");
            return true;
        }

        @Override
        public void onReceivedError(final WebView theWebView, final WebResourceRequest theRequest, final WebResourceError theError) {
            super.onReceivedError(theWebView, theRequest, theError);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(final WebView theWebView, final WebResourceRequest theRequest, final WebResourceResponse theResponse) {
            super.onReceivedHttpError(theWebView, theRequest, theResponse);
        }
    }

    private void loadHTMLTemplate() {
        BufferedReader templateReader = null;
        try {
            // The template is read from assets as UTF-8 and its lines joined without separators.
            templateReader = new BufferedReader(new InputStreamReader(getAssets().open( "truex_unlock.html" ), "UTF-8"));
            StringBuilder content = new StringBuilder();
            String line;
            while (( line = templateReader.readLine() ) != null) {
                content.append(line);
            }
            // The fixed HTTPS base URL gives the page that origin, so its relative references and
            // same-origin requests resolve against that host.
            mWebView.loadDataWithBaseURL("https://serve.truex.com/", content.toString(), "text/html", "UTF-8", null);
        } catch (IOException autoException) {
            LogHelper.d(LOG_TAG, "Unable to read unlock template.");
            AdReporter.reportEvent(getAdParamProvider(), new EventReport("ad", "unlock", "templateLoadFailed"));
            // A read failure returns a canceled result, and mFailed keeps onStop from reporting.
            mFailed = true;
            setResultAndFinish();
        } finally {
            // The reader is closed in finally whether or not reading succeeded; a close failure is
            // only logged.
            if(templateReader != null) {
                try {
                    templateReader.close();
                } catch (IOException ioException) {
                    LogHelper.d(LOG_TAG, "Reader close failed?");
                }
            }
        }
    }
}
