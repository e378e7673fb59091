package tunein.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import tunein.activities.UpsellWebViewActivity;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.fragments.accounts.AccountsTesting;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.settings.SubscriptionSettings;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.testing.StartedServices;
import tunein.ui.actvities.ViewModelActivity;

/**
 * Job 27: the upsell page from the stand-in, its subscribe links against the billing stand-in
 * (which answers unpaid) and its close link; an app config without a SKU opens no upsell; a
 * purchase is never linked to the account; the premium-only station offers the upsell and plays
 * for no account but one the test makes a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellTest {
    @Rule public final ApiServerRule mApi = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();

    private UpsellWebViewActivity launchUpsell() {
        // The bare Activity serves only as the caller. The intent it was asked to start is taken
        // from its shadow and used to build UpsellWebViewActivity. The third argument is the
        // template name that appears in the page URL.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new UpsellController(from).launchUpsell("settings", true, "regularhub");
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UpsellWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void upsellPageLinksMeetUnpaidBillingAndClose() throws Exception {
        OptionsLoader.getInstance().refreshConfig(true, "upsell-test");
        // The SKU is filled in by the config refresh, so the test waits up to 5 s for it before
        // launching.
        assertTrue(ApiServerRule.waitFor(() -> !TextUtils.isEmpty(SubscriptionSettings.getSku()), 5000));
        UpsellWebViewActivity upsell = launchUpsell();

        WebView webView = (WebView) upsell.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The template passed to launchUpsell must show up as the page's template query parameter;
        // on failure the message gives the actual URL.
        assertTrue(url, url.startsWith(mApi.server().getBaseUrl() + "/premium/mobile/?template=regularhub"));
        String page;
        // The page is fetched from the server a second time so the test can check that the links
        // it taps really appear in the page.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }

        // The page's links, as the user taps them: both SKUs are refused by the store.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String link : new String[] {"tunein://?upsell", "tunein://?upsellAlt"}) {
            assertTrue(page.contains(link));
            // Resets the toast count so that exactly one toast is expected for each link.
            ShadowToast.reset();
            client.shouldOverrideUrlLoading(webView, link);
            assertTrue(ApiServerRule.waitFor(() -> ShadowToast.shownToastCount() == 1, 5000));
            assertEquals(upsell.getString(R.string.premium_error_subscribing), ShadowToast.getTextOfLatestToast());
            // A refused subscription must leave the upsell screen open.
            assertFalse(upsell.isFinishing());
        }
        assertFalse(SubscriptionSettings.isSubscribed());

        // The close link must finish the screen with RESULT_CANCELED.
        client.shouldOverrideUrlLoading(webView, "tunein://?close");
        assertTrue(upsell.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upsell).getResultCode());
    }

    /** A purchase of the mock billing mode (a developer setting) reaches the server, which refuses to link it. */
    @Test
    public void linkingAPurchaseToTheAccountIsRefused() {
        // In the Mock provider mode, the subscribe link starts MockBillingController's subscribe
        // activity for a result, which the test captures below.
        SubscriptionSettings.setSubscriptionProviderModeName("Mock");
        AccountsTesting.signIn("alice", "alice-pass");
        OptionsLoader.getInstance().refreshConfig(true, "upsell-test");
        assertTrue(ApiServerRule.waitFor(() -> !TextUtils.isEmpty(SubscriptionSettings.getSku()), 5000));
        UpsellWebViewActivity upsell = launchUpsell();
        WebView webView = (WebView) upsell.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tunein://?upsell");

        ShadowActivity.IntentForResult purchase = shadowOf(upsell).getNextStartedActivityForResult();
        // The mock activity is built from the captured intent and its confirm dialog accepted; the
        // upsell screen is then handed RESULT_OK as if that activity had returned.
        Robolectric.buildActivity(MockBillingController.MockSubscribeActivity.class, purchase.intent).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(upsell).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        // Allows up to 10 s for the link request to be refused by the server and for the
        // linking-error toast to appear.
        assertTrue(ApiServerRule.waitFor(() -> upsell.getString(R.string.premium_error_linking).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server's account log must hold a linkSubscription request, which shows the link was
        // attempted; the platform subscription must stay unset.
        assertTrue(mApi.server().getRecorded("account").stream().anyMatch(r -> r.startsWith("linkSubscription")));
        assertFalse(SubscriptionSettings.isSubscribedPlatform());
    }

    /** From the app's start: Browse, Music, Rock, the premium-only station. */
    @Test
    public void thePremiumStationOffersTheUpsellAndPlaysForASubscriberAlone() {
        Activity home = Screens.launchApp(10000);
        Screens.clickDrawerRow(home, "Browse");
        Activity rock = tap(tap(home, "Music"), "Rock");
        // The row is inflated with the screen it shows on, not an earlier one.
        assertSame(rock, Screens.findText(rock.getWindow().getDecorView(), "Garage Rock Nation").getContext());
        tap(rock, "Garage Rock Nation");
        // Tapping the premium-only station must start the upsell instead of a station page.
        assertEquals(UpsellWebViewActivity.class.getName(), shadowOf(rock).getNextStartedActivity().getComponent().getClassName());

        // With no account this station must end in Error. After the server marks bob as subscribed
        // and bob signs in, the same tune must reach Playing.
        AudioSessionController.getInstance().tuneGuideItem("s1006", new TuneConfig());
        assertTrue(mServices.until(() -> isState(TuneInAudioState.Error), 15000));

        mApi.server().setSubscribed("bob", "sub-bob-1");
        AccountsTesting.signIn("bob", "bob-pass");
        AudioSessionController.getInstance().tuneGuideItem("s1006", new TuneConfig());
        assertTrue(mServices.until(() -> isState(TuneInAudioState.Playing), 15000));
    }

    /** Taps the row showing the text, once the screen shows it; returns the page the tap opens, else the screen. */
    private static Activity tap(Activity screen, String text) {
        View decor = screen.getWindow().getDecorView();
        // Waits up to 10 s for the row, and uses the text as the failure message.
        assertTrue(text, ApiServerRule.waitFor(() -> Screens.findText(decor, text) != null, 10000));
        // Clears earlier starts so that the peek below sees only what this tap started.
        shadowOf(screen).clearNextStartedActivities();
        ((View) Screens.findText(decor, text).getParent()).performClick();
        Intent next = shadowOf(screen).peekNextStartedActivity();
        // Only a ViewModelActivity start counts as a new page, opened through Screens.open. When
        // nothing starts, or any other activity such as the upsell does, the current screen is
        // returned. Because peek leaves the intent queued, the caller can still read it.
        return next == null || !ViewModelActivity.class.getName().equals(next.getComponent().getClassName()) ? screen : Screens.open(next);
    }

    /**
     * Has the same logic as PlaybackTest.isState, but reads the session from
     * AudioSessionController directly.
     */
    private static boolean isState(TuneInAudioState state) {
        AudioSession session = AudioSessionController.getInstance().getAudioSession();
        return session != null && session.getState() == state.ordinal();
    }

    @Test
    public void noSkuInTheConfigClosesTheUpsell() {
        // No config is loaded first in this test, and the screen must finish at once with the
        // connection-error toast.
        UpsellWebViewActivity upsell = launchUpsell();
        assertTrue(upsell.isFinishing());
        assertEquals(upsell.getString(R.string.guide_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
