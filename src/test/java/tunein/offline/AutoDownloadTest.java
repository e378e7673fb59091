/*
 * Drives the auto-download flow end to end under Robolectric against the fake API server. setUp
 * follows two programs for this device and enables the feature in the served config. Each test
 * then starts the flow through the splash screen, the manager's switch or the service itself, and
 * waits on downloads, stored topics, the queue and scheduled alarms. polled looks for
 * autoDownloads calls among the recorded requests, and alarms exposes the shadow alarm manager so
 * the next poll can be inspected and fired by hand.
 */
package tunein.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import tunein.offline.autodownload.AutoDownloadManager;
import tunein.offline.autodownload.AutoDownloadQueue;
import tunein.offline.autodownload.AutoDownloadQueueEntry;
import tunein.offline.autodownload.AutoDownloadReceiver;
import tunein.offline.autodownload.AutoDownloadService;
import tunein.settings.AutoDownloadSettings;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;
import tunein.ui.actvities.SplashScreenActivity;
import utility.DeviceId;

/**
 * Job 23: after the app config, new episodes of the programs the user follows are polled, queued
 * and downloaded, and the next poll is scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {
    /**
     * Each test gets a fresh fake server and a fresh tracker of started services, and reaches the
     * server through server() for follows, config values and recorded requests.
     */
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();
    /**
     * The application this test runs with; the follows and settings made in setUp belong to it.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This must come first. It drops manager singletons made for an earlier test's application
        // and enqueues the placeholder download, so every download request count below includes
        // that one extra request.
        OfflineTesting.setUpDevice();
        // The catalog keys follows by this device's id with the device: prefix, so polls made by
        // this app see both programs.
        String device = "device:" + new DeviceId(mApp).get();
        mServer.server().getCatalog().follow(device, "p2001");
        mServer.server().getCatalog().follow(device, "p2002");
        // The served flag only makes the feature available; each test decides whether the settings
        // switch is on.
        mServer.server().setConfigValue("autoDownloadAvailable", "true");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Matching on a prefix lets query be empty (any poll at all) or a token such as ?nextToken=4
     * (a poll that continues from a stored token).
     */
    private boolean polled(String query) {
        return mServer.server().getRecorded("request").stream().anyMatch(r -> r.startsWith("GET /profiles/me/autoDownloads" + query));
    }

    @Test
    public void newEpisodesOfTwoProgramsAreDownloadedAndTheNextPollScheduled() throws Exception {
        // The switch is set before the splash screen starts, so the config fetched at start leads
        // straight to the first poll.
        AutoDownloadSettings.setAutoDownloadEnabled(true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Each topic is stored just after its download is enqueued.
        assertTrue(mServices.until(() -> OfflineTesting.downloads().getRequestCount() == 5
                && OfflineMetadataStore.getInstance().getTopicsForProgram(mApp, "p2001").size() == 2
                && OfflineMetadataStore.getInstance().getTopicsForProgram(mApp, "p2002").size() == 2, 10000));

        // Two episodes per program make four downloads; with the placeholder that gives the five
        // requests awaited above.
        for (String program : new String[] {"p2001", "p2002"}) {
            List<OfflineTopic> topics = OfflineMetadataStore.getInstance().getTopicsForProgram(mApp, program);
            assertEquals(2, topics.size());
            // Only the first stored topic is checked for the flag that tells an automatic download
            // from one the user tapped.
            assertFalse(topics.get(0).getIsManualDownload());
        }
        // The queue must be empty once every entry has been handled.
        assertNull(AutoDownloadQueue.getInstance().getNext());
        // The token returned by the poll is stored, and the next poll sends it back as nextToken.
        assertEquals("4", AutoDownloadSettings.getAutoDownloadToken());

        // The next poll comes after the Ttl, through the receiver the manifest names for it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm must fall one hour (3600 s) from now, with a one-minute tolerance for the time
        // the test has taken.
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, alarm.triggerAtTime, 60 * 1000.0);
        // The pending intent's saved intent is what the system would broadcast when the alarm
        // fires.
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        // Resolving the intent through the package manager shows that the manifest routes it to
        // the receiver, not merely that the intent names that class.
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(check, 0);
        assertEquals(AutoDownloadReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(mApp, check);
        // Firing the resolved receiver by hand must start a poll carrying the stored token.
        assertTrue(ApiServerRule.waitFor(() -> polled("?nextToken=4"), 5000));
    }

    @Test
    public void nothingIsPolledUntilSwitchedOnAndSwitchingOffDropsTheQueue() {
        // Auto download is off in settings here, so starting the app must not poll.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // This first waits for the app's start requests, then idles for a second, so that a late
        // poll would already be recorded before the check.
        ApiServerRule.waitFor(() -> !mServer.server().getRecorded("request").isEmpty(), 5000);
        ApiServerRule.waitFor(() -> false, 1000);
        assertFalse(polled(""));

        // Switching on through the manager must poll at once, fill the queue and schedule exactly
        // one alarm.
        AutoDownloadManager.getInstance().setAutoDownloadEnabled(true);
        assertTrue(ApiServerRule.waitFor(() -> AutoDownloadQueue.getInstance().getNext() != null, 5000));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Switching off is checked without any wait: the queue, the alarm and the stored token
        // must all be cleared before the call returns.
        AutoDownloadManager.getInstance().setAutoDownloadEnabled(false);
        assertNull(AutoDownloadQueue.getInstance().getNext());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(AutoDownloadSettings.getAutoDownloadToken());
    }

    @Test
    public void anEntryThatFailsIsRetriedLaterAndAnExpiredOneIsDropped() {
        // With at most one retry allowed, a failing entry should be put back once, with retryCount
        // 1.
        AutoDownloadSettings.setAutoDownloadMaxRetryCount(1);
        // t9999 is still live for another minute, yet the test expects its download to fail and
        // the entry to be queued again.
        AutoDownloadQueue.getInstance().put(entry("t9999", System.currentTimeMillis() + 60000));
        // t3001 expired a millisecond ago, so the service must drop it without making any request
        // for it.
        AutoDownloadQueue.getInstance().put(entry("t3001", System.currentTimeMillis() - 1));
        // Starting the service directly works through the queue without a poll first.
        mApp.startService(new Intent(mApp, AutoDownloadService.class));
        assertTrue(mServices.until(() -> {
            AutoDownloadQueueEntry next = AutoDownloadQueue.getInstance().getNext();
            return next != null && next.getRetryCount() == 1;
        }, 10000));

        // Only the failed entry remains, and its retry is set one hour out, again within a minute.
        AutoDownloadQueueEntry retried = AutoDownloadQueue.getInstance().getNext();
        assertEquals("t9999", retried.getTopicId());
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, retried.getRetryTime(), 60 * 1000.0);
        assertTrue(mServer.server().getRecorded("request").stream().noneMatch(r -> r.contains("/t3001/")));
        // Only the placeholder from setUp reached the download manager; neither queued entry
        // produced a request.
        assertEquals(1, OfflineTesting.downloads().getRequestCount());
    }

    /**
     * Builds an entry for the followed program p2001 with only the topic and expiration set,
     * leaving the retry count and time at their defaults.
     */
    private static AutoDownloadQueueEntry entry(String topicId, long expiration) {
        AutoDownloadQueueEntry entry = new AutoDownloadQueueEntry();
        entry.setTopicId(topicId);
        entry.setProgramId("p2001");
        entry.setExpirationTime(expiration);
        return entry;
    }
}
