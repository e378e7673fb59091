package tunein.ui.actvities;

import android.os.Bundle;
import android.webkit.WebView;

import tunein.library.common.Globals;

/**
 * Shows a legal page of the web site (the legal notices here; subclasses show other pages).
 */
public class TuneInTextActivity extends TuneInBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Globals.getTuneInUrlFromPreferenceKey() + getPagePath());
    }

    /**
     * The page's path under the web site's address.
     */
    protected String getPagePath() {
        return "policies/";
    }
}
