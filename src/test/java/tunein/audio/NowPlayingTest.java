package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import tunein.helpers.PlaybackHelper;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.PlayerActivity;
import tunein.ui.actvities.PlayerActivityV2;

/**
 * Job 11: the now-playing screens show what the stream plays, and their buttons and menu act on it.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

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
        mRig.await("the song shows", () -> text(activity, R.id.player_main_info_pri).contains("Blue Harbor"));
        assertEquals("Harbor Jazz FM", text(activity, R.id.player_main_title_pri));
        assertEquals("Quayside Trio - Blue Harbor", text(activity, R.id.player_main_info_pri));
        mRig.await("the bar moves", () -> ((SeekBar) activity.findViewById(R.id.player_progress)).getProgress() >= 1);
        assertEquals(1800, ((SeekBar) activity.findViewById(R.id.player_progress)).getMax());

        activity.findViewById(R.id.mini_player_button_pause).performClick();
        mRig.await("paused", () -> PlaybackTest.isState(TuneInAudioState.Paused));
        mRig.await("play shows", () -> activity.findViewById(R.id.mini_player_button_play).getVisibility() == View.VISIBLE);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_player_choose_stream));
        ListView streams = ShadowDialog.getLatestDialog().findViewById(tunein.base.R.id.dialog_list);
        assertEquals(2, streams.getCount());
        streams.performItemClick(null, 1, 1);
        mRig.await("the other stream plays", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && PlaybackRig.session().getBitrate() == 64);
        assertEquals("Harbor Jazz FM", text(activity, R.id.player_main_title_pri));
    }

    @Test
    public void theClassicScreenShowsTheStreamToo() {
        mServer.server().setStreamBurstSeconds(8);
        PlaybackHelper.playItem(RuntimeEnvironment.getApplication(), "s1002", true);
        Intent playerIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, playerIntent).setup().get();
        mRig.await("the song shows", () -> ((TextView) activity.findViewById(R.id.mini_player_song_title)).getText()
                .toString().equals("City Newsroom - Headlines at the Hour"));
        assertEquals("City News Radio", ((TextView) activity.findViewById(R.id.player_main_title_pri)).getText().toString());
    }
}
