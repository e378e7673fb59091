/*
 * Tests the preroll path against the ApiServerRule server, judging outcomes by the events the
 * server records under "vast" or by the views an ad fills. setUp points analytics reporting at
 * that server, turns banner and audio ads on, applies the remote ad config and sets a preroll
 * interval of 300 in PrerollRulesHelper. Each test then drives ads through one entry point: the
 * provider's listener, the audio service reporter, a station tune, Phantom directly, or an
 * AdViewController. The tests wait by polling with a 5000 ms limit, through tracked,
 * ApiServerRule.waitFor or the rig's await.
 */
package tunein.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;
import com.beltadex.tuneinadsdkv2.model.AdRanker;
import com.mopub.mobileads.MoPubView;
import com.obleno.phantom.AdRequestObjectInterface;
import com.obleno.phantom.AdResponse;
import com.obleno.phantom.Phantom;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.utils.PhantomError;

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
import tunein.audio.audioservice.AudioServiceOblenoReporter;
import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.PlaybackRig;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;

/**
 * Job 29: the preroll rules, the audio ad from the VAST stand-in (an InLine ad, a Wrapper and an
 * error), the pixels fired while the audio service plays it before the station, and its companion
 * banner.
 */
@RunWith(RobolectricTestRunner.class)
public class PrerollTest {
    /**
     * Its server's base URL builds the expected media URLs, and its recorded "vast" events are
     * what tracked reads.
     */
    @Rule public final ApiServerRule mApi = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    /**
     * Filled only by the listener proxy in the first test, one context per onAdLoaded call, in
     * arrival order.
     */
    private final List<AdContext> mLoaded = new ArrayList<>();

    @Before
    public void setUp() {
        // Reporting goes to the rule's server so the pixels the tests look for are recorded where
        // getRecorded can see them.
        AnalyticsSettings.setReportBaseUrl(mApi.server().getBaseUrl());
        mApi.server().setConfigValue("audioAdsEnabled", "true");
        Globals.setBannerAdsEnabled(true);
        Globals.setAudioAdsEnabled(true);
        // Loads the remote ad config into the provider helper once the flags above are on; tests
        // that need another layout set "adsConfig" on the server before they tune instead.
        TuneIn.get().getAdProviderHelper().applyConfig(Globals.getAdConfigJsonRemote());
        ServiceConfig config = new ServiceConfig();
        config.setAudioAdsEnabled(true);
        // With this interval set, a preroll that plays leaves canPlayPrerollAd false for the rest
        // of the test, which the first two tests assert at their ends.
        config.setAudioAdsInterval(300);
        PrerollRulesHelper.updateConfig(config);
    }

    /**
     * Builds the reporter's input: an AudioStatus with the preroll flag, provider id 1 and a
     * stream position in milliseconds, so a test can replay a preroll as start, progress and end.
     */
    private static AudioStatus prerollStatus(boolean playing, long positionMs) {
        AudioStatus status = new AudioStatus();
        status.getStateExtras().setIsPlayingPreroll(playing);
        status.getAudioAdMetadata().setProviderId(1);
        status.getAudioPosition().setCurrentStreamPosition(positionMs);
        return status;
    }

    /**
     * Polls up to 5000 ms for this exact event string among the server's "vast" records, and
     * returns false on timeout so the caller's assertTrue fails.
     */
    private boolean tracked(String event) {
        return ApiServerRule.waitFor(() -> mApi.server().getRecorded("vast").contains(event), 5000);
    }

    @Test
    public void prerollFromTheVastServerFiresItsPixelsAsItPlays() {
        // A fresh setUp has played no preroll, so the rules must allow one here.
        assertTrue(PrerollRulesHelper.canPlayPrerollAd());

        AdProvider provider = TuneIn.get().getAdProvider();
        // The listener is a dynamic proxy: onAdLoaded appends its first argument to mLoaded, and
        // any other listener call does nothing and returns null.
        provider.setListener((AdProvider.IListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdProvider.IListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdLoaded")) {
                        mLoaded.add((AdContext) args[0]);
                    }
                    return null;
                }));
        // Keeping only the "preroll" slot makes the request resolve to the audio preroll rather
        // than a banner.
        AdRanker.RankingFilter prerollOnly = new AdRanker.RankingFilter();
        prerollOnly.addKeepSlots(new String[] {"preroll"});
        provider.requestAd(null, "NowPlaying", prerollOnly, true);
        assertTrue(ApiServerRule.waitFor(() -> !mLoaded.isEmpty(), 5000));
        // The loaded ad's audio URL must point at the inline ad's media file on the rule's server.
        assertEquals(mApi.server().getBaseUrl() + "/ads/ad-inline-1.mp3", mLoaded.get(0).getAudioUrl());

        // The audio service reports the preroll as the player plays it.
        AudioServiceOblenoReporter reporter = new AudioServiceOblenoReporter(TuneIn.get());
        // Replays a preroll: playing at 0 ms, playing at 4000 ms, then stopped at 15000 ms. For
        // the 15 s ad, 4000 ms is past the quarter (3750 ms) but short of half (7500 ms), so first
        // quartile fires and midpoint does not, while the stop at 15000 ms brings complete.
        reporter.onUpdate(0, prerollStatus(true, 0));
        reporter.onUpdate(1, prerollStatus(true, 4000));
        reporter.onUpdate(0, prerollStatus(false, 15000));
        assertTrue(tracked("impression ad-inline-1"));
        assertTrue(tracked("start ad-inline-1"));
        assertTrue(tracked("firstQuartile ad-inline-1"));
        assertTrue(tracked("custom-firstQuartile ad-inline-1"));
        assertTrue(tracked("complete ad-inline-1"));
        // No playing update fell at or past half the ad, so no midpoint pixel may be recorded.
        assertFalse(mApi.server().getRecorded("vast").contains("midpoint ad-inline-1"));

        // One preroll per interval.
        assertFalse(PrerollRulesHelper.canPlayPrerollAd());
    }

    /**
     * True while the session plays either the preroll or the station: during the preroll
     * getCanControlPlayback is false, so isPlaying(true) matches, and for the station it is true,
     * so isPlaying(false) matches.
     */
    private static boolean isPlaying(boolean preroll) {
        AudioSession session = PlaybackRig.session();
        return session != null && session.getState() == TuneInAudioState.Playing.ordinal()
                && session.getCanControlPlayback() != preroll;
    }

    @Test
    public void aStationTunePlaysThePrerollFirst() {
        // Tuning the station must first play the preroll, then the station, with no further calls
        // from the test.
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        mRig.await("preroll plays", () -> isPlaying(true));
        // The session's ad metadata carries the 15000 ms length and the network the ad came from.
        assertEquals(15000, PlaybackRig.session().getAudioAdMetadata().getDurationMs());
        assertEquals("obleno_audio", PlaybackRig.session().getAudioAdMetadata().getDependsOn());
        assertTrue(tracked("start ad-inline-2"));
        // The midpoint comes only when real playback reaches half the ad, so the rig's await is
        // used rather than the 5000 ms tracked poll.
        mRig.await("half the ad", () -> mApi.server().getRecorded("vast").contains("midpoint ad-inline-2"));
        mRig.await("station after the ad", () -> isPlaying(false));
        assertEquals("Harbor Jazz FM", PlaybackRig.session().getPrimaryAudioTitle());
        assertTrue(tracked("complete ad-inline-2"));
        assertFalse(PrerollRulesHelper.canPlayPrerollAd());
    }

    @Test
    public void anEmptyAdGoesStraightToTheStation() {
        // One audio network whose zone id is "empty", the only network in the NowPlaying preroll
        // slot. The server records the request, no ad plays (provider id 0), and since none played
        // the rules still allow a preroll.
        mApi.server().setConfigValue("adsConfig", "{\"adConfigs\":[{\"networkTimeout\":10,\"formats\":[{\"name\":\"audio\",\"networks\":"
                + "[{\"name\":\"obleno_audio\",\"adProvider\":\"obleno_audio\",\"host\":\"ad.obleno.com\",\"zoneId\":\"empty\",\"cpm\":1}]}],"
                + "\"slots\":[{\"name\":\"preroll\",\"formats\":[\"audio\"]}],\"screenConfigs\":[{\"name\":\"NowPlaying\",\"slots\":"
                + "[{\"name\":\"preroll\",\"formats\":[\"audio\"]}]}],\"screens\":[{\"name\":\"NowPlaying\",\"config\":\"NowPlaying\"}]}]}");
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        mRig.await("station plays", () -> isPlaying(false));
        assertTrue(mApi.server().getRecorded("vast").contains("request empty"));
        assertEquals(0, PlaybackRig.session().getAudioAdMetadata().getProviderId());
        assertTrue(PrerollRulesHelper.canPlayPrerollAd());
    }

    @Test
    public void aNowPlayingScreenWithoutAPrerollSlotGoesStraightToTheStation() {
        // NowPlaying here has only a 320x50 banner slot, so the tune has no preroll to play and
        // the station starts at once.
        mApi.server().setConfigValue("adsConfig", "{\"adConfigs\":[{\"networkTimeout\":10,\"formats\":[{\"name\":\"320x50\",\"networks\":"
                + "[{\"name\":\"b\",\"adProvider\":\"mopub\",\"adUnitId\":\"b\",\"cpm\":1}]}],"
                + "\"slots\":[{\"name\":\"banner\",\"formats\":[\"320x50\"]}],\"screenConfigs\":[{\"name\":\"NowPlaying\",\"slots\":"
                + "[{\"name\":\"banner\",\"formats\":[\"320x50\"]}]}],\"screens\":[{\"name\":\"NowPlaying\",\"config\":\"NowPlaying\"}]}]}");
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        mRig.await("station plays", () -> isPlaying(false));
        assertEquals("Harbor Jazz FM", PlaybackRig.session().getPrimaryAudioTitle());
    }

    @Test
    public void phantomFollowsTheWrapperAndReportsAServerError() throws Exception {
        // Results arrive through collectInto in order, so the list's size tells how many answers
        // have come.
        List<Object> results = new ArrayList<>();
        AdRequestHandlerInterface handler = collectInto(results);
        Phantom phantom = new Phantom(TuneIn.get());
        AdRequestObjectInterface request = new AdRequestObjectInterface();
        request.server = "ad.obleno.com";
        // The "wrapper" zone answers with a Wrapper that Phantom follows to the inline ad, so
        // media file, duration (15) and context are the inline ad's.
        request.zoneId = "wrapper";
        phantom.requestAd(request, handler, TuneIn.get());
        assertTrue(ApiServerRule.waitFor(() -> results.size() == 1, 5000));
        AdResponse response = (AdResponse) results.get(0);
        // The media source is trimmed first, so whitespace around the URL in the response does not
        // matter.
        assertEquals(mApi.server().getBaseUrl() + "/ads/ad-inline-1.mp3", response.mediaFile.source.trim());
        assertEquals(15, response.duration);
        assertEquals("context-ad-inline-1", response.context);
        // One impression event must fire the pixels of both the Wrapper and the ad it wraps.
        phantom.trackEvent(response, "AdImpression");
        assertTrue(tracked("impression ad-wrapper-1"));
        assertTrue(tracked("impression ad-inline-1"));

        // The same request object is reused; the "error" zone must end in a PhantomError as the
        // second result.
        request.zoneId = "error";
        phantom.requestAd(request, handler, TuneIn.get());
        assertTrue(ApiServerRule.waitFor(() -> results.size() == 2, 5000));
        assertTrue(results.get(1) instanceof PhantomError);
    }

    @Test
    public void phantomMergesAWrapperWithOverlayTrackingIntoTheWrappedAd() throws Exception {
        List<Object> results = new ArrayList<>();
        AdRequestHandlerInterface handler = collectInto(results);
        AdRequestObjectInterface request = new AdRequestObjectInterface();
        request.server = "ad.obleno.com";
        // This Wrapper also carries overlay tracking, and Phantom must still merge it into one
        // AdResponse for the wrapped ad.
        request.zoneId = "overlay";
        new Phantom(TuneIn.get()).requestAd(request, handler, TuneIn.get());
        assertTrue(ApiServerRule.waitFor(() -> results.size() == 1, 5000));
        // The message prints the result, so an error that arrives instead of a response shows in
        // the failure.
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof AdResponse);
        assertEquals(mApi.server().getBaseUrl() + "/ads/ad-inline-1.mp3", ((AdResponse) results.get(0)).mediaFile.source.trim());
    }

    @Test
    public void formatsTheConfigTurnsOffAfterAPrerollStayOff() {
        // The medium slot offers 300x250 (cpm 2, disableAfterPreroll) before 320x50 (cpm 1).
        // Before any preroll the container holds a view that is not a MoPubView; after one, the
        // refresh must show the 320x50 network "b".
        TuneIn.get().getAdProviderHelper().applyConfig("{\"adConfigs\":[{\"networkTimeout\":10,\"formats\":["
                + "{\"name\":\"300x250\",\"options\":{\"disableAfterPreroll\":true},\"networks\":[{\"name\":\"m\",\"adProvider\":\"mopub\",\"adUnitId\":\"m\",\"cpm\":2,\"refreshRate\":60}]},"
                + "{\"name\":\"320x50\",\"networks\":[{\"name\":\"b\",\"adProvider\":\"mopub\",\"adUnitId\":\"b\",\"cpm\":1,\"refreshRate\":60}]}],"
                + "\"slots\":[],\"screenConfigs\":[{\"name\":\"Default\",\"slots\":[{\"name\":\"medium\",\"formats\":[\"300x250\",\"320x50\"]}]}],\"screens\":[]}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout banner = new FrameLayout(activity);
        activity.setContentView(banner);
        AdViewController controller = new AdViewController.Builder(TuneIn.get().getAdProvider()).withAdContainerBanner(banner).build();
        controller.setScreenName("NowPlaying");
        controller.onResume();
        // Waits until the first ad fills the banner container, so the later check sees a
        // replacement and not the first fill.
        assertTrue(ApiServerRule.waitFor(() -> banner.getChildCount() == 1 && !(banner.getChildAt(0) instanceof MoPubView), 5000));

        AudioServiceOblenoReporter reporter = new AudioServiceOblenoReporter(TuneIn.get());
        // A preroll that starts and then stops at 15000 ms counts as played for the
        // disableAfterPreroll option.
        reporter.onUpdate(0, prerollStatus(true, 0));
        reporter.onUpdate(0, prerollStatus(false, 15000));
        // The predicate is never true, so this just waits 200 ms for the preroll's end to be
        // handled before the refresh.
        ApiServerRule.waitFor(() -> false, 200);
        // Forces a new ad request now rather than waiting out the 60 refresh rate.
        controller.forceRefresh();
        assertTrue(ApiServerRule.waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof MoPubView, 5000));
        assertEquals("b", ((MoPubView) banner.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void companionBannerShowsWhileTheAudioAdPlays() {
        // The screen holds a banner and a medium container side by side; the banner ad must load
        // before the companion arrives.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        FrameLayout banner = new FrameLayout(activity);
        FrameLayout medium = new FrameLayout(activity);
        screen.addView(banner);
        screen.addView(medium);
        activity.setContentView(screen);
        AdViewController controller = new AdViewController.Builder(TuneIn.get().getAdProvider())
                .withAdContainerBanner(banner).withAdContainerMedium(medium).build();
        controller.setScreenName("NowPlaying");
        controller.onResume();
        assertTrue(ApiServerRule.waitFor(() -> banner.getChildCount() == 1, 5000));
        CompanionAdHelper helper = new CompanionAdHelper(controller);

        // A 15000 ms audio ad from provider 2 that started now, with a companion image URL on the
        // rule's server.
        AudioAdMetadata ad = new AudioAdMetadata();
        ad.setProviderId(2);
        ad.setStartElapsedMs(SystemClock.elapsedRealtime());
        ad.setDurationMs(15000);
        ad.setDisplayUrl(mApi.server().getBaseUrl() + "/images/ad-inline-1q.png");
        // Every call on the proxy session returns this metadata, so whatever the helper reads from
        // the session gives it this ad.
        helper.onAudioSessionUpdated((AudioSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AudioSession.class}, (proxy, method, args) -> ad));
        // The companion shows in the medium container as a WebView inside a FrameLayout, loading
        // the ad's display URL, while the banner container is emptied.
        assertTrue(ApiServerRule.waitFor(() -> medium.getChildCount() == 1, 5000));
        WebView companion = (WebView) ((FrameLayout) medium.getChildAt(0)).getChildAt(0);
        assertNotNull(companion);
        assertEquals(ad.getDisplayUrl(), shadowOf(companion).getLastLoadedUrl());
        assertEquals(0, banner.getChildCount());
        // Pauses the controller so its ad work stops at the end of the test.
        controller.onPause();
    }

    /** A handler that collects each response or error in the order they come. */
    private static AdRequestHandlerInterface collectInto(List<Object> results) {
        // Both callbacks append to the caller's list, so a test tells a response from an error by
        // the element's type and waits on the list's size.
        return new AdRequestHandlerInterface() {
            @Override
            public void onResponseReady(AdResponse response) {
                results.add(response);
            }

            @Override
            public void onResponseError(PhantomError error) {
                results.add(error);
            }
        };
    }
}
