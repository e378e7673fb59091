/*
 * Launches the splash screen against the test API server and checks where it hands over: home once
 * the config loads, the upsell web view when the config asks for it, an interstitial before home
 * on a second launch while banners are on, and home after a ten-second timeout when the config
 * never answers. launch builds a fresh splash each time and keeps it so tests can ask whether it
 * is finishing. secondLaunch runs one launch to its handover first, so the second finds the config
 * already loaded. The timeout test moves the main looper's clock by hand.
 */
package tunein.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import tunein.activities.UpsellWebViewActivity;
import tunein.analytics.AnalyticsSettings;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.settings.OptionsSettings;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.SplashScreenActivity;

/** Job 1: the launcher's splash screen runs the startup flow and hands over to home or the upsell. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /**
     * The splash built by the latest launch call; each call replaces it.
     */
    private Activity mSplash;

    private ShadowActivity launch() {
        mSplash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return shadowOf(mSplash);
    }

    @Test
    public void splashLoadsTheConfigThenOpensHome() {
        // The app reads the advertising id at its start, off the main thread.
        assertTrue(ApiServerRule.waitFor(() -> TuneIn.getAdId() != null, 5000));
        ShadowActivity splash = launch();
        assertTrue(ApiServerRule.waitFor(() -> splash.peekNextStartedActivity() != null, 10000));

        assertEquals(HomeActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // The splash finishes after opening home, unlike the upsell case, where it stays open.
        assertTrue(mSplash.isFinishing());
        // The first recorded request must begin with the config call: firstLaunch=true, the ad id,
        // then source=startup, in that order.
        assertTrue(mServer.server().getRecorded("request").get(0).startsWith("GET /Config.ashx?c=config&firstLaunch=true&adId=" + TuneIn.getAdId() + "&source=startup"));
        assertEquals(mServer.server().getBaseUrl(), AnalyticsSettings.getReportBaseUrl());
    }

    @Test
    public void configAskingForTheLaunchUpsellOpensIt() {
        mServer.server().setConfigValue("showUpsellOnLaunch", "true");
        mServer.server().setConfigValue("upsellLaunchTemplate", "launch");
        ShadowActivity splash = launch();
        assertTrue(ApiServerRule.waitFor(() -> splash.peekNextStartedActivity() != null, 10000));

        Intent upsell = splash.getNextStartedActivity();
        assertEquals(UpsellWebViewActivity.class.getName(), upsell.getComponent().getClassName());
        // The template named in the config is handed to the upsell as an extra.
        assertEquals("launch", upsell.getStringExtra("extra_key_upsell_template"));
        assertTrue(!mSplash.isFinishing());
    }

    /** Launches once to load the config, then again within the config's time to live. */
    private ShadowActivity secondLaunch() {
        ShadowActivity first = launch();
        // getNextStartedActivity takes the first launch's handover off the queue, so it cannot be
        // mistaken for the second launch's.
        assertTrue(ApiServerRule.waitFor(() -> first.getNextStartedActivity() != null, 10000));
        return launch();
    }

    @Test
    public void aSecondLaunchShowsTheInterstitialThenHome() throws Exception {
        // The config of the first launch turns banners on.
        ShadowActivity splash = secondLaunch();
        assertTrue(ApiServerRule.waitFor(() -> TuneIn.get().getInterstitialAdContext() != null, 10000));
        // The half-second pause gives an early handover time to appear before the null check.
        ApiServerRule.waitFor(() -> false, 500);
        assertNull(splash.peekNextStartedActivity());

        // The interstitial shows; when the user closes it (the ad SDK tells its listener), home opens.
        MoPubInterstitial ad = (MoPubInterstitial) TuneIn.get().getInterstitialAdContext().getInterstitialAd();
        // The listener sits in a private field of the ad, so it is read by reflection and told the
        // ad was dismissed, as the ad SDK would when the user closes it.
        Field listener = MoPubInterstitial.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((MoPubInterstitial.InterstitialAdListener) listener.get(ad)).onInterstitialDismissed(ad);
        assertEquals(HomeActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondLaunchWithoutBannersOpensHomeAtOnce() {
        mServer.server().setConfigValue("bannerAdsEnabled", "false");
        ShadowActivity splash = secondLaunch();
        assertTrue(ApiServerRule.waitFor(() -> splash.peekNextStartedActivity() != null, 5000));
        assertEquals(HomeActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configThatNeverAnswersFallsBackToHomeAfterTenSeconds() {
        mServer.server().holdConfig();
        ShadowActivity splash = launch();
        // The clock only moves after the config request is seen, so the timeout counts from a
        // launch whose config call is in flight.
        ApiServerRule.waitFor(() -> !mServer.server().getRecorded("request").isEmpty(), 5000);

        // 9900 ms is just short of ten seconds, so nothing may have started yet; the next 200 ms
        // bring the clock to 10100 ms, past the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertNull(splash.peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // The timeout is also reported to the server as a debug event.
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("event").contains("debug|splash|timeout"), 5000));

        // The late answer still lands in the settings.
        mServer.server().releaseConfig();
        assertTrue(ApiServerRule.waitFor(() -> OptionsSettings.getLastFetchedAppConfigState() == Opml.ConfigState.REMOTE, 5000));
    }
}
