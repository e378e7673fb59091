/*
 * Checks that the app's analytics paths reach their destinations. Startup metrics must be flushed
 * to the ApiServerRule server's metric log and caught faults written to the Crashlytics log.
 * Screen hits must go to Google Analytics and the foreground state to comScore, and the install
 * referrer and mode must be carried in the config request. Each test starts from a real entry
 * point (the splash screen, the launched app, a referrer broadcast, OptionsService) and then polls
 * the recorded results with ApiServerRule.waitFor.
 */
package tunein.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tunein.analytics.CrashReporter;
import tunein.analytics.ModeTracker;
import tunein.library.common.PlaySettings;
import tunein.library.common.TuneIn;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.services.OptionsService;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.ui.actvities.SplashScreenActivity;

/** Job 35: metrics, reports, crash reporting, the install campaign and the mode. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    @Test
    public void startupMetricsAreBatchedAndFlushedToTheReportServer() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits up to 10 s for the splash screen to start its next activity.
        assertTrue(ApiServerRule.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));

        // Before the audio service shuts down, the buffered metrics go out at once.
        boolean[] flushed = {false};
        // The callback sets the flag once the pre-shutdown work has run; the test waits for both
        // the flag and at least one recorded metric.
        AppLifecycleEvents.onAudioServicePreShutdown(() -> flushed[0] = true);
        assertTrue(ApiServerRule.waitFor(() -> flushed[0] && !mServer.server().getRecorded("metric").isEmpty(), 5000));
        List<String> metrics = mServer.server().getRecorded("metric");
        // Recorded metrics are pipe-separated strings, and only their leading fields are matched.
        assertTrue(metrics.toString(), metrics.stream().anyMatch(m -> m.startsWith("flow.load|startup|first|1|")));
        assertTrue(metrics.toString(), metrics.stream().anyMatch(m -> m.startsWith("ext.load|branch||1|")));

        CrashReporter.logException("a caught fault", new IllegalStateException("fault"));
        // The caught fault's message must be the last entry in the Crashlytics log.
        assertEquals("a caught fault", Crashlytics.getLog().get(Crashlytics.getLog().size() - 1));
    }

    @Test
    public void screensGoToGoogleAnalyticsAndTheForegroundToComScore() {
        Activity home = Screens.launchApp(10000);
        assertTrue(comScore.isForeground());
        // Fetches a tracker with the same id string so its hits can be read; opening Library must
        // produce a screen hit whose &cd field, the screen name, is Recordings.
        Tracker tracker = GoogleAnalytics.getInstance(home).newTracker("YOUR_GA_TRACKING_ID");
        Screens.clickDrawerRow(home, "Library");
        assertTrue(tracker.getHits().toString(), ApiServerRule.waitFor(() -> tracker.getHits().stream().anyMatch(hit -> "Recordings".equals(hit.get("&cd"))), 5000));
    }

    @Test
    public void theInstallCampaignAndTheModeGoWithTheConfigCall() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "&utm_source=radio-ad&sourceGuideId=s1002"));
        // Runs the main looper so the referrer receiver handles the broadcast before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaySettings.shouldTryToPlayDeferredItem());
        // The referrer's sourceGuideId value must be stored as install_guide_id.
        assertEquals("s1002", TuneIn.readPreference("install_guide_id"));

        ModeTracker.setMode(ModeTracker.MODE_CAR);
        // The service is created and handed its loadConfig intent directly, with start flags 0 and
        // start id 1.
        Robolectric.buildService(OptionsService.class, new Intent(app, OptionsService.class).setAction("loadConfig"))
                .create().startCommand(0, 1);
        assertTrue(ApiServerRule.waitFor(() -> !mServer.server().getRecorded("request").isEmpty(), 5000));
        String config = mServer.server().getRecorded("request").get(0);
        // The referrer reaches the config request URL-encoded and without its leading &: each =
        // becomes %3D and each & becomes %26, so "&utm_source=radio-ad&sourceGuideId=s1002"
        // becomes "utm_source%3Dradio-ad%26sourceGuideId%3Ds1002".
        assertTrue(config, config.contains("referrer=utm_source%3Dradio-ad%26sourceGuideId%3Ds1002"));
        assertTrue(config, config.contains("mode=car"));
        // Clears the car mode set above so it does not carry into later requests.
        ModeTracker.clearMode();
    }
}
