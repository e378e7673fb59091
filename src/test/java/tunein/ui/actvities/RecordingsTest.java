/*
 * Checks the recordings feature under Robolectric. It schedules a recording through the settings
 * dialog, fires its alarm, and expects a PLAYING status carrying the tune's extras to lead to a
 * recording start. It then builds the library screen from files written the way the engine stores
 * them, and plays, tags and deletes a row. It also checks that the library survives a detour to
 * another screen and that legacy recordings are ignored. A shared ScheduleTestSupport supplies the
 * application, the clock value and helpers that fire alarms, read started services and report
 * audio status.
 */
package tunein.ui.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;

import audio.library.RecordingLibrary;
import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.opml.OpmlItemRecording;
import tunein.recordings.RecordingTagHelper;
import tunein.testing.Singletons;
import tunein.ui.actvities.fragments.RecordingFragment;
import tunein.ui.contextmenu.ContextMenuCommand;

/**
 * Recordings (job 20): a scheduled recording tunes its station and starts recording once it plays;
 * the library lists what the native engine's stand-in stored, and plays, tags and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * JUnit makes a new test object per test method, so each test gets its own support instance.
     */
    private final ScheduleTestSupport t = new ScheduleTestSupport();

    @Before
    public void grantStorage() {
        // Storage is granted and reported mounted before each test, ahead of any use of the
        // library.
        t.shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The library is made once per process and keeps the folders of the application it was
        // made in; Robolectric makes a new application, with new folders, for every test.
        Singletons.drop(RecordingLibrary.class, "sRecordingLibrary");
    }

    /** A recording as the engine stand-in stores it: the audio file and its "<id>.rec" beside it. */
    private File storeRecording(String id, String title) throws IOException {
        File dir = t.app.getCacheDir();
        File audio = new File(dir, id + ".mp3");
        try (FileWriter out = new FileWriter(audio)) {
            out.write("audio");
        }
        try (FileWriter out = new FileWriter(new File(dir, id + ".rec"))) {
            // Metadata is written as key=value lines; created takes the support's clock value, and
            // size=5 matches the five bytes of "audio".
            out.write("file=" + id + ".mp3\nguideId=s2\ntitle=" + title + "\nduration=90\nsize=5\ncreated=" + t.now + "\n");
        }
        return audio;
    }

    /**
     * A dynamic proxy: getItemId answers the command's ordinal, and every other method,
     * getMenuInfo included, answers the info object.
     */
    private static MenuItem menuItem(final ContextMenuCommand command, final ContextMenu.ContextMenuInfo info) {
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? command.ordinal() : info);
    }

    @Test
    public void scheduledRecordingTunesItsStationAndRecordsOnceItPlays() {
        TuneInSettings activity = Robolectric.buildActivity(TuneInSettings.class).setup().get();
        // An anonymous subclass with an empty onChanged supplies the instance; the recording is
        // for s2, starting an hour from now and lasting an hour.
        new SettingsRecordings() {
            @Override
            public void onChanged() {
            }
        }.scheduleRecording(activity, true, "s2", "Station Two", 0, t.now + ScheduleTestSupport.HOUR, ScheduleTestSupport.HOUR, true);
        // Confirming and then idling lets the posted save run, so the schedule is stored before
        // the alarm is fired.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScheduleTestSupport.idle();

        // The fired alarm must lead to a tune of s2 whose config disables preroll.
        t.fireNextAlarm();
        Intent tune = t.startedService("tunein.audio.audiosession.TUNE");
        assertEquals("s2", tune.getStringExtra("guideId"));
        TuneConfig config = tune.getParcelableExtra("tuneConfig");
        assertTrue(config.isDisablePreroll());

        // The audio service reports the station playing, with the extras it was tuned with.
        AudioStatus status = new AudioStatus();
        status.setState(AudioStatus.State.PLAYING);
        // Copying the config's extras onto the status is what identifies it as the scheduled
        // tune's session.
        status.setExtras(config.getExtras());
        t.reportStatus(status);
        assertNotNull(t.startedService(AudioService.ACTION_RECORDING_START));
    }

    @Test
    public void libraryListsPlaysTagsAndDeletesARecording() throws IOException {
        File audio = storeRecording("rec1", "Station Two");
        // Recording is enabled before the home activity is built; the landing intent then asks for
        // the recordings fragment.
        Globals.setRecordingEnabled(true);
        Intent intent = new Intent(t.app, HomeActivity.class).setAction("landing_fragment").putExtra("key_landing_fragment", "recordings");
        // setup() builds the activity, then newIntent delivers the landing intent; idle lets the
        // fragment transaction and the list load finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().newIntent(intent).get();
        ScheduleTestSupport.idle();
        RecordingFragment library = (RecordingFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = (ListView) library.getView().findViewById(R.id.browser_list);
        // Row 0 is the single stored recording; its name comes from the title= line.
        OpmlItemRecording row = (OpmlItemRecording) list.getItemAtPosition(0);
        assertEquals("Station Two", row.getName());

        t.startedServices();
        ScheduleTestSupport.clickRow(list, 0);
        // After the click an empty status is reported; the tune request must then name rec1, the
        // id taken from the file names.
        t.reportStatus(new AudioStatus());
        TuneRequest request = t.startedService(AudioService.ACTION_TUNE).getParcelableExtra(AudioService.EXTRA_TUNE_REQUEST);
        assertEquals("rec1", request.getRecordingId());

        // Context info for row 0, with position 0 and id 0.
        AdapterContextMenuInfo info = new AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
        library.onContextItemSelected(menuItem(ContextMenuCommand.Tag, info));
        // The tag dialog's custom view holds the EditText as its first child; the tag typed there
        // is read back under the recording id.
        AlertDialog tagDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) tagDialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Mornings");
        tagDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScheduleTestSupport.idle();
        assertEquals("Mornings", RecordingTagHelper.getMap(t.app).get("rec1").getTag());

        // Delete reuses the same row info; the audio file, the library entry and the list row must
        // all be gone afterwards.
        library.onContextItemSelected(menuItem(ContextMenuCommand.Delete, info));
        ScheduleTestSupport.idle();
        assertFalse(audio.exists());
        assertTrue(RecordingLibrary.getRecordingLibrary().getRecordings().isEmpty());
        assertEquals(0, list.getCount());
    }

    @Test
    public void theLibraryListsTheRecordingAgainWhenBackFromAnotherScreen() throws IOException {
        storeRecording("rec1", "Station Two");
        Globals.setRecordingEnabled(true);
        Intent intent = new Intent(t.app, HomeActivity.class).setAction("landing_fragment").putExtra("key_landing_fragment", "recordings");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().newIntent(intent).get();
        ScheduleTestSupport.idle();
        RecordingFragment library = (RecordingFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The recordings screen is swapped for browse by a new intent, then restored by back.
        home.onNewIntent(new Intent(intent).putExtra("key_landing_fragment", "browse"));
        ScheduleTestSupport.idle();
        home.onBackPressed();
        ScheduleTestSupport.idle();

        // assertSame proves the back stack returned the original fragment object, and its
        // recreated view must list the recording again.
        assertSame(library, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        ListView list = (ListView) library.getView().findViewById(R.id.browser_list);
        assertNotNull(list);
        assertEquals("Station Two", ((OpmlItemRecording) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void legacyRecordingsWithoutTheNativeDecoderAreLeftAlone() throws IOException {
        storeRecording("rec1", "Station Two");
        // The legacy store is read through libtunein.dec, which this build has not; its loader
        // fails and the store then counts as empty: its files are neither listed nor deleted.
        File legacy = new File(new File(Environment.getExternalStorageDirectory(), t.app.getString(R.string.app_title)), "20140307-081530-1.aac");
        // The legacy file sits in a folder named after the app title under external storage, so
        // that folder is created first.
        legacy.getParentFile().mkdirs();
        new FileWriter(legacy).close();
        // Made fresh because the @Before dropped the singleton, so it sees only rec1 from this
        // test's cache folder.
        RecordingLibrary library = RecordingLibrary.getRecordingLibrary();
        assertEquals("rec1", library.getRecordings().get(0).getId());
        assertEquals(1, library.getRecordings().size());
        // Deleting everything clears rec1, while the legacy file must still exist.
        library.deleteAllRecordings();
        assertTrue(library.getRecordings().isEmpty());
        assertTrue(legacy.exists());
    }
}
