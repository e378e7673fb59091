/*
 * Tests the premium-unlock flow end to end against the ApiServerRule's server. A deep link starts
 * UnlockActivity for a result; the test plays the web page's part by calling the JavaScript
 * interface the activity registers, and then hands the finished activity's result to
 * UnlockController. setUp refreshes the config and waits until unlock is enabled, then builds a
 * bare Activity to start from, so each test begins with unlock switched on. The server records the
 * unlock calls and the requests it gets, and the asserts read them back.
 */
package tunein.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import tunein.ads.PrerollRulesHelper;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.testing.ApiServerRule;

/**
 * Job 30: the premium-unlock link opens the engagement page; its credit is redeemed with the
 * stand-in, which refuses every credit (it can verify none) unless the test grants it; a granted
 * credit unlocks premium (no preroll) for a while, a refused one nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    @Rule public final ApiServerRule mApi = new ApiServerRule();

    private Activity mHome;

    @Before
    public void setUp() {
        // The refreshed config comes later, so the next line waits for isUnlockEnabled.
        OptionsLoader.getInstance().refreshConfig(true, "unlock-test");
        assertTrue(ApiServerRule.waitFor(UnlockSettings::isUnlockEnabled, 5000));
        mHome = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the link, lets the page credit (or not) and close, and hands the result back. */
    private void unlockThroughThePage(Uri link, String creditSignature) throws Exception {
        assertTrue(UnlockController.isUnlockDeepLink(link));
        UnlockController.startUnlockActivity(mHome, link);
        // The controller must start the page for a result with request code 829; that same code is
        // handed back to handleActivityResult below.
        ShadowActivity.IntentForResult started = shadowOf(mHome).getNextStartedActivityForResult();
        assertEquals(829, started.requestCode);
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, started.intent).setup().get();
        WebView webView = (WebView) unlock.findViewById(R.id.webview);
        // The page's bridge is the object registered under the JavaScript name TuneIn; its methods
        // are found by name and signature through reflection, and setAccessible lets the calls
        // through even if the bridge's class is not public.
        Object page = shadowOf(webView).getJavascriptInterface("TuneIn");
        Method onCredit = page.getClass().getMethod("onCredit", int.class, String.class, String.class);
        onCredit.setAccessible(true);
        // Passes 30, the given signature and adId, as the page would after it credits.
        onCredit.invoke(page, 30, creditSignature, "adId");
        Method onClose = page.getClass().getMethod("onClose", int.class);
        onClose.setAccessible(true);
        onClose.invoke(page, 30);
        // Waits up to 2000 for the activity to finish, so its result code and intent are set
        // before they are read.
        ApiServerRule.waitFor(unlock::isFinishing, 2000);
        ShadowActivity shadow = shadowOf(unlock);
        // handleActivityResult must claim the request code by returning true.
        assertTrue(UnlockController.handleActivityResult(mHome, started.requestCode, shadow.getResultCode(), shadow.getResultIntent()));
    }

    @Test
    public void creditFromThePageUnlocksPremiumWithoutPrerolls() throws Exception {
        mApi.server().grantUnlocks(true);
        unlockThroughThePage(Uri.parse("tunein://premiumunlock?campaignKey=key1&campaignId=7&unlockToken=tok1"), "sig1");
        assertTrue(ApiServerRule.waitFor(UnlockSettings::isUnlocked, 5000));
        assertEquals(7, UnlockSettings.getCampaignId());
        // The server records the unlock call as campaign id and signature separated by one space:
        // 7 and sig1 here.
        assertEquals("7 sig1", mApi.server().getRecorded("unlock").get(0));
        // The unlock token from the link must reach the server in the text of some recorded
        // request.
        assertTrue(mApi.server().getRecorded("request").stream().anyMatch(r -> r.contains("unlockToken=tok1")));
        ServiceConfig config = new ServiceConfig();
        config.setAudioAdsEnabled(true);
        PrerollRulesHelper.updateConfig(config);
        // Even with audio ads enabled in the config, an unlocked user gets no preroll.
        assertFalse(PrerollRulesHelper.canPlayPrerollAd());
    }

    @Test
    public void aPageLinkThatNoAppOpensLeavesThePageUp() {
        UnlockController.startUnlockActivity(mHome, Uri.parse("tunein://premiumunlock?campaignKey=key3&campaignId=9&unlockToken=tok3"));
        Intent started = shadowOf(mHome).getNextStartedActivityForResult().intent;
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, started).setup().get();
        WebView webView = (WebView) unlock.findViewById(R.id.webview);
        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // market link finds no app to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=sponsor"));
        // The client still reports the URL as handled, and the page must stay open.
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void refusedCreditAndBadLinksUnlockNothing() throws Exception {
        unlockThroughThePage(Uri.parse("tunein://premiumunlock?campaignKey=key2&campaignId=8&unlockToken=tok2"), "sig2");
        // A refused credit shows one toast, the unlock error text.
        assertTrue(ApiServerRule.waitFor(() -> ShadowToast.shownToastCount() == 1, 5000));
        assertEquals(mHome.getString(R.string.unlock_error), ShadowToast.getTextOfLatestToast());
        assertFalse(UnlockSettings.isUnlocked());

        // A link without its campaign key, or with no scheme, starts no unlock.
        shadowOf(mHome).clearNextStartedActivities();
        UnlockController.startUnlockActivity(mHome, Uri.parse("tunein://premiumunlock?campaignId=8&unlockToken=tok2"));
        assertNull(shadowOf(mHome).getNextStartedActivity());
        // The link without a campaign key is refused with a toast of its own, making two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        // A URI without a scheme is not an unlock deep link.
        assertFalse(UnlockController.isUnlockDeepLink(Uri.parse("premiumunlock")));
    }
}
