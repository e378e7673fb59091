/*
 * Checks push messaging end to end. Turning on the settings switch registers a token with the
 * server, GCM broadcasts become notifications whose tap intents open the right screens, and
 * turning the switch off unregisters. deviceWithPlayStore makes the package manager resolve a
 * market search intent before each test. deliver broadcasts one message, runs C2DMPushService on
 * the intent the receiver forwarded, and returns the posted notification's intent. The second test
 * stores the state that a half-finished unregistration leaves behind and checks that the startup
 * hook completes it.
 */
package tunein.library.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.push.c2dm.C2DMPushService;
import tunein.settings.PushSettings;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.TuneInSettings;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    private TuneIn mApp;
    private NotificationManager mNotifications;

    @Before
    public void deviceWithPlayStore() {
        mApp = TuneIn.get();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=test")), store);
    }

    /** The settings' push switch registers the GCM token with the server; two messages notify and open their screens; a bad one does not. */
    @Test
    public void registerThenMessagesBecomeNotificationsThatOpenTheirScreens() {
        TuneInSettings settings = Robolectric.buildActivity(TuneInSettings.class).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("innerFragment");
        // The switch is looked up by its preference key inside the settings fragment tagged
        // innerFragment.
        SwitchPreference pushSwitch = (SwitchPreference) screen.findPreference(mApp.getString(R.string.key_settings_pushenabled));
        flip(pushSwitch, true);
        PushNotificationUtility push = new PushNotificationUtility();
        // Registration runs in the background; the wait ends once the utility reports that the
        // device is registered.
        assertTrue(ApiServerRule.waitFor(push::isRegisteredForPushNotification, 5000));
        String token = PushSettings.getPushNotificationToken(mApp);
        // Exactly one push call so far: the register with GOOGLE_GCM and the token now stored in
        // PushSettings.
        assertEquals(List.of("register GOOGLE_GCM " + token), mServer.server().getRecorded("push"));

        // The tune command opens HomeActivity with the tune action and the station. Each tap
        // intent carries the message id back in its "id" extra.
        Intent tap = deliver("push-1", "tune", "s1001");
        assertEquals("tunein.ui.actvities.HomeActivity", tap.getComponent().getClassName());
        assertEquals(IntentFactory.TUNE_ACTION, tap.getAction());
        assertEquals("s1001", tap.getStringExtra(IntentFactory.KEY_STATION));
        assertEquals("push-1", tap.getStringExtra("id"));

        tap = deliver("push-2", "prof", "p2001");
        assertEquals("tunein.activities.ProfileActivity", tap.getComponent().getClassName());
        assertEquals("push-2", tap.getStringExtra("id"));

        // deliver returns null when no notification appears within its one-second wait.
        assertNull("an unknown command shows nothing", deliver("push-3", "play", "s1002"));
        // All three messages, the unknown command included, are reported as push received events.
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("event").stream().filter(e -> e.startsWith("push|received")).count() == 3, 5000));

        flip(pushSwitch, false);
        // Turning push off adds a second push call, the unregister for the same token, and
        // afterwards the stored token is cleared.
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("push").size() == 2, 5000));
        assertEquals("unregister GOOGLE_GCM " + token, mServer.server().getRecorded("push").get(1));
        assertTrue(ApiServerRule.waitFor(() -> PushSettings.getPushNotificationToken(mApp) == null, 5000));
        assertFalse(push.isRegisteredForPushNotification());
    }

    /** Push turned off, then the app closed before the server answered: the next start unregisters the device. */
    @Test
    public void anUnfinishedUnregistrationIsCompletedAtTheNextStart() {
        PushNotificationUtility push = new PushNotificationUtility();
        // Registers through the utility directly, without the settings screen.
        push.setPushNotificationEnabled(true);
        assertTrue(ApiServerRule.waitFor(push::isRegisteredForPushNotification, 5000));
        String token = PushSettings.getPushNotificationToken(mApp);
        // What turning push off stores before it asks the server
        PushSettings.setPushNotificationRetries(7);
        PushSettings.setPushNotificationStatus(2);

        // The startup hook acts on the stored status, so the server sees a register and then an
        // unregister for the one token.
        PushNotificationUtility.handleStartupRegistration();
        assertTrue(ApiServerRule.waitFor(() -> PushSettings.getPushNotificationToken(mApp) == null, 5000));
        assertEquals(List.of("register GOOGLE_GCM " + token, "unregister GOOGLE_GCM " + token), mServer.server().getRecorded("push"));
    }

    /** Turns the settings switch as a tap does: the value changes, then the click listener runs. */
    private static void flip(SwitchPreference pushSwitch, boolean on) {
        pushSwitch.setChecked(on);
        // setChecked does not fire the click listener, so the listener is called by hand after it.
        pushSwitch.getOnPreferenceClickListener().onPreferenceClick(pushSwitch);
    }

    /**
     * Sends a GCM message to the app as GCM would, runs the push service on what the receiver
     * forwarded, and returns the intent its notification opens (null when none was posted).
     */
    private Intent deliver(String id, String command, String guideId) {
        // Clears earlier notifications, so any notification found afterwards came from this
        // message.
        mNotifications.cancelAll();
        // The payload uses short keys: c holds the command and gid holds the guide id. setPackage
        // limits the broadcast to the app's own receivers.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mApp.getPackageName())
                .putExtra("id", id).putExtra("title", "News for " + guideId).putExtra("desc", "Tap to open")
                .putExtra("c", command).putExtra("gid", guideId);
        mApp.sendBroadcast(message);
        // Idling the main looper delivers the broadcast, so the receiver has run before the queue
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent forwarded;
        // Other service starts may be queued ahead of it, so entries are taken until the one aimed
        // at C2DMPushService turns up.
        do {
            forwarded = shadowOf(mApp).getNextStartedService();
        } while (!C2DMPushService.class.getName().equals(forwarded.getComponent().getClassName()));
        // create and startCommand run the service's handling of the forwarded intent.
        Robolectric.buildService(C2DMPushService.class, forwarded).create().startCommand(0, 1);
        // The wait's result is ignored: a second passing with no notification is how the
        // no-notification case is detected.
        ApiServerRule.waitFor(() -> shadowOf(mNotifications).getAllNotifications().size() > 0, 1000);
        List<Notification> shown = shadowOf(mNotifications).getAllNotifications();
        if (shown.isEmpty()) {
            return null;
        }
        // The title extra set above must arrive as the notification's content title.
        assertEquals("News for " + guideId, shadowOf(shown.get(0)).getContentTitle().toString());
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }
}
