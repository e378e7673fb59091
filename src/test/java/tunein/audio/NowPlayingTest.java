/*
 * Tests the two now-playing screens. The v2 player is built from the intent playItem starts, while
 * the classic one opens from the home screen by tapping the station's row in openClassicPlayer.
 * Tests read views and the session's state and position, polling through the rig; the classic
 * screen's options popup is driven by pickOption and its dialogs checked by dialogTitle.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tunein.activities.PlayerOptionsActivity;
import tunein.alarm.AlarmClock;
import tunein.helpers.PlaybackHelper;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.ui.actvities.PlayerActivity;
import tunein.ui.actvities.PlayerActivityV2;

/**
 * Job 11: the now-playing screens show what the stream plays, and their buttons and menu act on it;
 * the classic screen, the default one, also offers the clock, recording and the station's options.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    /**
     * Reads a TextView of the v2 player as a plain string for comparisons.
     */
    private static String text(PlayerActivityV2 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStreamAndControlsIt() {
        mServer.server().setStreamBurstSeconds(8);
        TuneIn.writePreference(R.string.settings_dev_use_player_activity_v2, true);
        PlaybackHelper.playItem(RuntimeEnvironment.getApplication(), "s1001", true);
        Intent playerIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivityV2 activity = Robolectric.buildActivity(PlayerActivityV2.class, playerIntent).setup().get();
        // The info line joins artist and title as "artist - title"; the test waits for it before
        // reading the titles.
        mRig.await("the song shows", () -> text(activity, R.id.player_main_info_pri).contains("Blue Harbor"));
        assertEquals("Harbor Jazz FM", text(activity, R.id.player_main_title_pri));
        assertEquals("Quayside Trio - Blue Harbor", text(activity, R.id.player_main_info_pri));
        mRig.await("the bar moves", () -> ((SeekBar) activity.findViewById(R.id.player_progress)).getProgress() >= 1);
        // The bar's maximum is 1800 and its progress must move past 0 as the stream plays.
        assertEquals(1800, ((SeekBar) activity.findViewById(R.id.player_progress)).getMax());

        // Pausing must set the Paused state and then show the play button in place of pause.
        activity.findViewById(R.id.mini_player_button_pause).performClick();
        mRig.await("paused", () -> PlaybackTest.isState(TuneInAudioState.Paused));
        mRig.await("play shows", () -> activity.findViewById(R.id.mini_player_button_play).getVisibility() == View.VISIBLE);

        // The choose-stream dialog lists two streams; picking the second must play the 64 bitrate
        // one under the same station title.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_player_choose_stream));
        ListView streams = ShadowDialog.getLatestDialog().findViewById(tunein.base.R.id.dialog_list);
        assertEquals(2, streams.getCount());
        streams.performItemClick(null, 1, 1);
        mRig.await("the other stream plays", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && PlaybackRig.session().getBitrate() == 64);
        assertEquals("Harbor Jazz FM", text(activity, R.id.player_main_title_pri));
    }

    /** From the app's start, a tap on the station's row of home opens the default, classic player. */
    private PlayerActivity openClassicPlayer(String station) {
        // The row found by its text must be on screen within 5000 ms; the click goes to the text's
        // parent view, and performClick returns true only if that row handles it.
        Activity home = Screens.launchApp(10000);
        View content = home.findViewById(R.id.content_frame);
        assertTrue(ApiServerRule.waitFor(() -> Screens.findText(content, station) != null, 5000));
        assertTrue(((View) Screens.findText(content, station).getParent()).performClick());
        // Waits until the home screen has started an activity, then builds that activity from its
        // intent.
        mRig.await("the player opens", () -> shadowOf(home).peekNextStartedActivity() != null);
        return (PlayerActivity) Screens.open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The session's stream position in milliseconds, which the seek checks compare.
     */
    private static long position() {
        return PlaybackRig.session().getStreamPosition();
    }

    @Test
    public void theClassicScreenShowsTheStreamSeeksAndDonates() {
        mServer.server().setStreamBurstSeconds(8);
        PlayerActivity activity = openClassicPlayer("City News Radio");
        mRig.await("the song shows", () -> ((TextView) activity.findViewById(R.id.mini_player_song_title)).getText()
                .toString().equals("City Newsroom - Headlines at the Hour"));
        assertEquals("City News Radio", ((TextView) activity.findViewById(R.id.player_main_title_pri)).getText().toString());

        View rewind = activity.findViewById(R.id.mini_player_button_rewind);
        // Waits for at least 1000 ms played, so rewind has audio to go back over.
        mRig.await("rewind can go back", () -> rewind.isEnabled() && position() >= 1000);
        long played = position();
        rewind.performClick();
        mRig.await("rewound", () -> position() < played);
        long rewound = position();
        View fastForward = activity.findViewById(R.id.mini_player_button_fast_forward);
        mRig.await("fast forward can go on", fastForward::isEnabled);
        fastForward.performClick();
        // Fast forward must move at least 5000 ms past where the rewind left it.
        mRig.await("fast forwarded", () -> position() >= rewound + 5000);

        View donate = activity.findViewById(R.id.player_donate);
        mRig.await("donate shows", () -> donate.getVisibility() == View.VISIBLE);
        assertTrue(donate.performClick());
        // Donate opens the station's donation page as a view intent's data.
        assertEquals("https://donate.example.org/city-news-radio", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Taps the player's options button and picks the popup's row of this title. */
    private static void pickOption(PlayerActivity activity, int title) {
        // Opens the popup and clicks each row whose title equals the string; if no row matches,
        // nothing is clicked and the caller's dialog check fails.
        activity.findViewById(R.id.mini_player_options).performClick();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (activity.getString(title).contentEquals(((MenuItem) rows.getItemAtPosition(i)).getTitle())) {
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
            }
        }
    }

    /**
     * Title of the latest alert dialog, used to tell which option opened.
     */
    private static String dialogTitle() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(tunein.base.R.id.dialog_title)).getText().toString();
    }

    @Test
    public void theClassicScreenOffersTheClockRecordingAndTheStationsOptions() {
        PlayerActivity activity = openClassicPlayer("City News Radio");
        mRig.await("playing", () -> PlaybackTest.isState(TuneInAudioState.Playing));

        // The sleep timer row opens a dialog with its own title.
        pickOption(activity, R.string.settings_sleep_timer_title);
        assertEquals(activity.getString(R.string.settings_sleep_timer_title), dialogTitle());
        // The alarm is for the playing station: saved, it is scheduled with its id and name.
        pickOption(activity, R.string.settings_alarm_title);
        assertEquals(activity.getString(R.string.settings_alarm_title), dialogTitle());
        // The positive button saves the alarm, which must then be scheduled with the playing
        // station's id and name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mRig.await("the alarm is set", () -> TuneIn.get().getAlarmClockManager().getNextScheduledAlarmClock(activity) != null);
        AlarmClock alarm = TuneIn.get().getAlarmClockManager().getNextScheduledAlarmClock(activity);
        assertEquals("s1002", alarm.getStationId());
        assertEquals("City News Radio", alarm.getStationName());

        // Scheduling a recording asks for the storage first, and opens once the user allows it.
        pickOption(activity, R.string.category_schedule_recording);
        // Asking for storage uses request code 202, so the result is sent back under that code
        // once the permission is granted.
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(202, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // With storage allowed, the recordings dialog opens.
        assertEquals(activity.getString(R.string.settings_recordings_enable_title), dialogTitle());

        pickOption(activity, R.string.options);
        // The options row starts PlayerOptionsActivity.
        assertEquals(PlayerOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
