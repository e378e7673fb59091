package tunein.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import tunein.activities.UpsellWebViewActivity;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.settings.SubscriptionSettings;
import tunein.testing.ApiServerRule;

/**
 * Job 27: the upsell page from the stand-in, its subscribe links against the billing stand-in
 * (which answers unpaid) and its close link; an app config without a SKU opens no upsell.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellTest {
    @Rule public final ApiServerRule mApi = new ApiServerRule();

    private UpsellWebViewActivity launchUpsell() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new UpsellController(from).launchUpsell("settings", true, "regularhub");
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UpsellWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void upsellPageLinksMeetUnpaidBillingAndClose() throws Exception {
        OptionsLoader.getInstance().refreshConfig(true, "upsell-test");
        assertTrue(ApiServerRule.waitFor(() -> !TextUtils.isEmpty(SubscriptionSettings.getSku()), 5000));
        UpsellWebViewActivity upsell = launchUpsell();

        WebView webView = (WebView) upsell.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(mApi.server().getBaseUrl() + "/premium/mobile/?template=regularhub"));
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }

        // The page's links, as the user taps them: both SKUs are refused by the store.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String link : new String[] {"tunein://?upsell", "tunein://?upsellAlt"}) {
            assertTrue(page.contains(link));
            ShadowToast.reset();
            client.shouldOverrideUrlLoading(webView, link);
            assertTrue(ApiServerRule.waitFor(() -> ShadowToast.shownToastCount() == 1, 5000));
            assertEquals(upsell.getString(R.string.premium_error_subscribing), ShadowToast.getTextOfLatestToast());
            assertFalse(upsell.isFinishing());
        }
        assertFalse(SubscriptionSettings.isSubscribed());

        client.shouldOverrideUrlLoading(webView, "tunein://?close");
        assertTrue(upsell.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upsell).getResultCode());
    }

    @Test
    public void noSkuInTheConfigClosesTheUpsell() {
        UpsellWebViewActivity upsell = launchUpsell();
        assertTrue(upsell.isFinishing());
        assertEquals(upsell.getString(R.string.guide_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
