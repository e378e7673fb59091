/*
 * Drives the settings activity through Robolectric and checks what its preference screens show,
 * start and store. Each test builds TuneInSettings with setup(), reads the fragment now in the
 * settings container through shown, and works its rows through their own click and change
 * listeners. After each step the main looper is idled, so dialogs, refreshes and fragment changes
 * it posts have happened before the asserts. ScheduleTestSupport supplies the app, the fixed clock
 * behind t.now and the dialog-row tap. The StartedServices rule's until waits on the database
 * copies.
 */
package tunein.ui.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import tunein.alarm.TaskContentProvider;
import tunein.data.common.TuneInContentProvider;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.model.feed.Feed;
import tunein.testing.StartedServices;
import tunein.ui.actvities.fragments.ABTestCookiesFragment;
import tunein.ui.actvities.fragments.ABTestSettingsFragment;
import tunein.ui.actvities.fragments.TuneInAboutUsFragment;

/**
 * Settings screens (job 31): the main screen with the alarm, recording and playback settings, the
 * about screen, the developer's A/B test screens and database dump, opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public final StartedServices mServices = new StartedServices();
    /**
     * Each test gets a new one, so each test starts with a fresh clock wired into the task, alarm,
     * recording and sleep-timer managers; t.now only moves when fireNextAlarm is called, which
     * these tests never do.
     */
    private final ScheduleTestSupport t = new ScheduleTestSupport();

    /**
     * executePendingTransactions runs fragment commits still queued, such as one a preference
     * click made, so findFragmentById returns the screen now on display and not the one before it.
     */
    private static Fragment shown(TuneInSettings activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Preference keys are string resources, so the id is turned into its text first; the result is
     * null once the row has been removed, which the alarm test relies on.
     */
    private static Preference find(PreferenceFragment screen, int key) {
        return screen.findPreference(screen.getString(key));
    }

    /**
     * Calls the row's click listener directly instead of clicking a view, so a row without a
     * listener throws NullPointerException here; the idle afterwards lets the dialog or fragment
     * the click posts appear.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        ScheduleTestSupport.idle();
    }

    @Test
    public void mainScreenShowsWhatIsScheduledAndRefreshesAfterASave() {
        // An alarm one hour and a recording five hours after the support clock's now; their
        // station names are what the two category rows must show as summaries.
        t.app.getAlarmClockManager().add(t.app, t.now + t.HOUR, 15 * t.MINUTE, 0, "s1", "Station One", 80);
        t.app.getScheduledRecordingManager().add(t.app, t.now + 5 * t.HOUR, t.HOUR, 0, "s2", "Station Two", 50);
        PreferenceFragment settings = (PreferenceFragment) shown(Robolectric.buildActivity(TuneInSettings.class).setup().get());
        assertEquals("Station One", find(settings, R.string.key_settings_scheduleAlarmCategory).getSummary());
        assertEquals("Station Two", find(settings, R.string.key_settings_scheduleRecordingCategory).getSummary());

        ListPreference buffer = (ListPreference) find(settings, R.string.key_settings_bufferbeforeplay);
        assertEquals("5 seconds", buffer.getSummary());
        // The new value is passed as the string a ListPreference would report; the listener has to
        // both store 10 seconds in Globals and rewrite the row's summary.
        buffer.getOnPreferenceChangeListener().onPreferenceChange(buffer, "10");
        assertEquals(10, Globals.getBufferSizeBeforePlayInSec());
        assertEquals("10 seconds", buffer.getSummary());

        // The alarm row opens the alarm's dialog; switched off and saved, the row goes.
        click(find(settings, R.string.key_settings_scheduleAlarmCategory));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // clickRow builds row 0's view from the adapter, performs the item click and idles, so the
        // dialog has changed before the positive button is pressed.
        ScheduleTestSupport.clickRow((ListView) dialog.findViewById(R.id.dialog_list), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the refresh that follows the save run before the main screen's rows are looked up
        // again.
        ScheduleTestSupport.idle();
        assertFalse(t.app.getAlarmClockManager().isScheduled(t.app));
        assertNull(find(settings, R.string.key_settings_scheduleAlarmCategory));
        // The recording row must survive with its summary, so the refresh may remove only the
        // cancelled alarm's row.
        assertEquals("Station Two", find(settings, R.string.key_settings_scheduleRecordingCategory).getSummary());
    }

    @Test
    public void aboutAndAbTestScreensOpenInTheSettingsScreen() {
        Intent about = new Intent(t.app, TuneInSettings.class).setData(Uri.parse("preferences://aboutus_activity"));
        PreferenceFragment aboutUs = (PreferenceFragment) shown(Robolectric.buildActivity(TuneInSettings.class, about).setup().get());
        assertTrue(aboutUs instanceof TuneInAboutUsFragment);
        // The summary only has to contain the version name, so other text around it does not fail
        // the test.
        assertTrue(find(aboutUs, R.string.key_settings_version).getSummary().toString().contains(TuneIn.getAppVersionName()));

        // Set before the activity is built; the main screen built next is expected to carry the
        // developer rows used below.
        Globals.setEnableDevPrefs(true);
        TuneInSettings activity = Robolectric.buildActivity(TuneInSettings.class).setup().get();
        click(find((PreferenceFragment) shown(activity), R.string.key_settings_dev_ab_test_settings));
        // Read again after the click: the A/B test screen must replace the main one in the same
        // container of the same activity.
        PreferenceFragment abTests = (PreferenceFragment) shown(activity);
        assertTrue(abTests instanceof ABTestSettingsFragment);
        click(find(abTests, R.string.key_settings_ab_test_view_cookies));
        assertTrue(shown(activity) instanceof ABTestCookiesFragment);
    }

    @Test
    public void dumpDatabasesCopiesThemOnceStorageIsGranted() {
        // An alarm and a feed read make the two databases.
        t.app.getAlarmClockManager().add(t.app, t.now + t.HOUR, 15 * t.MINUTE, 0, "s1", "Station One", 80);
        // The cursor is closed right away; the query is only there so the feed database is
        // created.
        t.app.getContentResolver().query(Feed.buildContentUri(), null, null, null, null).close();
        Globals.setEnableDevPrefs(true);
        TuneInSettings activity = Robolectric.buildActivity(TuneInSettings.class).setup().get();
        click(find((PreferenceFragment) shown(activity), R.string.key_settings_dev_dump_db_files));
        // The click does not dump yet: it first asks for external storage write permission, read
        // as the first requested permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The user grants it: the dump starts, and copies each database.
        shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow makes later permission checks pass; the result callback is then
        // called by hand with request code 0, since no system dialog runs here.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File debug = new File(t.app.getExternalFilesDir(null), "debug");
        for (String db : new String[]{TuneInContentProvider.DB_NAME, TaskContentProvider.DB_NAME}) {
            File copy = new File(debug, db);
            // A copy counts as done once its length equals its database's; until waits with a
            // limit of 5000 for each, and the database name is the failure message.
            assertTrue(db, mServices.until(() -> copy.length() == t.app.getDatabasePath(db).length(), 5000));
        }
    }
}
