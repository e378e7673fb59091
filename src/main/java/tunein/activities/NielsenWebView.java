/*
 * Shows the Nielsen opt-out page in a web view and closes once the page navigates to a URL
 * beginning with "nielsen", handing that URL to NielsenTracker.userOptOut. A progress dialog
 * covers each other navigation until its page finishes loading.
 */
package tunein.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tunein.analytics.NielsenTracker;
import tunein.library.R;

@SuppressLint("SetJavaScriptEnabled")
public class NielsenWebView extends Activity {
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_web_view);
      String optOutUrl = NielsenTracker.getOptOutUrl();
      // Without an opt-out URL there is nothing to show, so the activity closes before the web
      // view is set up.
      if(TextUtils.isEmpty(optOutUrl)) {
         this.finish();
         return;
      }

      WebView webView = (WebView)this.findViewById(R.id.webview);
      WebSettings settings = webView.getSettings();
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      // Wide viewport with overview mode fits the page to screen width; zoom stays available by
      // pinch, with the on-screen buttons hidden.
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      settings.setJavaScriptEnabled(true);
      webView.setWebViewClient(new NielsenWebView.NielsenWebClient());
      webView.loadUrl(optOutUrl);
   }

   private class NielsenWebClient extends WebViewClient {
      /**
       * At most one dialog is held: each new one is shown only after cancelDialog clears the
       * previous.
       */
      ProgressDialog dialog;

      public void cancelDialog() {
         if(this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
         }

      }

      public void onPageFinished(WebView view, String url) {
         this.cancelDialog();
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // URLs starting with "nielsen" carry the opt-out result
         if(url.indexOf("nielsen") == 0) {
            NielsenTracker.userOptOut(url);
            NielsenWebView.this.finish();
            return true;
         } else {
            // The page loads in this view; this dialog is cancelled in onPageFinished.
            this.cancelDialog();
            this.dialog = ProgressDialog.show(NielsenWebView.this, "OptOut", "Loading...");
            return false;
         }
      }
   }
}
