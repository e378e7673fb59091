/*
 * Robolectric tests of the banner ad flow. A screen hosts an AdViewController over a FrameLayout,
 * the applied ad config decides what fills the banner, and a local API server records the ad
 * reports. Each test applies a config and shows a screen. It then polls, with a timeout, for the
 * banner view and the matching report instead of sleeping a fixed time. A dynamic proxy stands in
 * for the controller's listener and records each callback's method name in mCalls.
 */
package com.beltadex.tuneinadsdkv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import tunein.analytics.AnalyticsSettings;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.testing.ApiServerRule;

/**
 * Job 28: the banner waterfall of a screen from the bundled and the remote ad config, and the ad
 * reports that reach the report server.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdsTest {
    /**
     * The rule runs the local server. setUp makes the server's base URL the report endpoint, so
     * reports land in its recorded "adreport" list.
     */
    @Rule public final ApiServerRule mApi = new ApiServerRule();

    private final List<String> mCalls = new ArrayList<>();
    private FrameLayout mBanner;

    @Before
    public void setUp() {
        // Enables banners and applies whatever remote config Globals holds at this point, so each
        // test starts from the same provider state. The second test then overrides this with its
        // own JSON.
        AnalyticsSettings.setReportBaseUrl(mApi.server().getBaseUrl());
        Globals.setBannerAdsEnabled(true);
        TuneIn.get().getAdProviderHelper().applyConfig(Globals.getAdConfigJsonRemote());
    }

    private AdViewController showScreen(String screenName) {
        // Each call makes a fresh activity whose whole content is the FrameLayout, so mBanner's
        // child count reflects only the banner.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mBanner = new FrameLayout(activity);
        activity.setContentView(mBanner);
        // Every listener call is logged by method name and answered with null.
        AdViewController.IListener listener = (AdViewController.IListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdViewController.IListener.class}, (proxy, method, args) -> {
                    mCalls.add(method.getName());
                    return null;
                });
        AdViewController controller = new AdViewController.Builder(TuneIn.get().getAdProvider())
                .withAdContainerBanner(mBanner).withListener(listener).build();
        // The tests rely on onResume to start the first load, as the polls after each call show.
        controller.setScreenName(screenName);
        controller.onResume();
        return controller;
    }

    /**
     * True once a recorded report starts with the event code and "?" and contains N= with the
     * network, checked for up to 5000 ms. For example, event "i" with network "mopub" matches a
     * report beginning "i?" that contains "N=mopub".
     */
    private boolean reported(String event, String network) {
        return ApiServerRule.waitFor(() -> mApi.server().getRecorded("adreport").stream()
                .anyMatch(r -> r.startsWith(event + "?") && r.contains("N=" + network)), 5000);
    }

    @Test
    public void bannerFromBundledConfigThenFallbackWhenRemoteNetworkDoesNotFill() {
        AdViewController controller = showScreen("Browse");
        // The first banner must be a MoPubView with the "banner-320x50" ad unit, and an "i" report
        // for mopub must follow.
        assertTrue(ApiServerRule.waitFor(() -> mBanner.getChildCount() == 1, 5000));
        assertEquals("banner-320x50", ((MoPubView) mBanner.getChildAt(0)).getAdUnitId());
        assertTrue(reported("i", "mopub"));

        // The app config's ad config, applied as the audio service applies it on a config refresh:
        // its MoPub ad unit doesn't fill, so the app's own banner shows.
        OptionsLoader.getInstance().refreshConfig(true, "ads-test");
        // The config refresh finishes later, so the test waits for the remote JSON to be stored
        // before applying it. forceRefresh then reloads the banner under the new config.
        assertTrue(ApiServerRule.waitFor(() -> Globals.getAdConfigJsonRemote() != null, 5000));
        TuneIn.get().getAdProviderHelper().applyConfig(Globals.getAdConfigJsonRemote());
        controller.forceRefresh();
        // A pass needs a non-MoPub view in the slot and an "f" report for mopub. Clicking that
        // view must reach the listener as onFallbackBannerClicked.
        assertTrue(ApiServerRule.waitFor(() -> mBanner.getChildCount() == 1 && !(mBanner.getChildAt(0) instanceof MoPubView), 5000));
        assertTrue(reported("f", "mopub"));
        View fallback = mBanner.getChildAt(0);
        assertTrue(fallback.performClick());
        assertTrue(mCalls.contains("onFallbackBannerClicked"));
        controller.onPause();
    }

    @Test
    public void noRefreshOnNewScreenKeepsTheLoadedBannerForTheNextScreen() {
        // The config has one network with ad unit "kept", sets refreshOnNewScreen to false, and
        // lists only a Default screen config with no per-screen entries.
        TuneIn.get().getAdProviderHelper().applyConfig("{\"adConfigs\":[{\"refreshOnNewScreen\":false,\"networkTimeout\":10,"
                + "\"formats\":[{\"name\":\"320x50\",\"networks\":[{\"name\":\"b\",\"adProvider\":\"mopub\",\"adUnitId\":\"kept\",\"cpm\":1,\"refreshRate\":60}]}],"
                + "\"slots\":[],\"screenConfigs\":[{\"name\":\"Default\",\"slots\":[{\"name\":\"banner\",\"formats\":[\"320x50\"]}]}],\"screens\":[]}]}");
        AdViewController browse = showScreen("Browse");
        assertTrue(ApiServerRule.waitFor(() -> mBanner.getChildCount() == 1, 5000));
        View shown = mBanner.getChildAt(0);
        // Pausing Browse before Search's controller resumes acts as a screen change. mBanner now
        // points at Search's container, so assertSame shows the loaded view was carried over
        // rather than rebuilt.
        browse.onPause();

        showScreen("Search");
        assertTrue(ApiServerRule.waitFor(() -> mBanner.getChildCount() == 1, 5000));
        assertSame(shown, mBanner.getChildAt(0));
    }
}
