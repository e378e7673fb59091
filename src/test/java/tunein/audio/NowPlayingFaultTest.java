/*
 * Tests faults on the now-playing screens: the rewind and fast-forward flags at the live edge, the
 * profile the v2 player's title opens, and a mini player fragment made with a layout id of 0. Each
 * test sets up its own activity and, where playback matters, waits through the rig for the state
 * it checks.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.activities.RecentsActivity;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.helpers.PlaybackHelper;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.nowplaying.MiniPlayerFragment;
import tunein.nowplaying.NowPlayingAppState;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.PlayerActivityV2;

/**
 * Faults the now-playing screens could show: the buttons at the live edge, the profile a title
 * opens, and a mini player made without a layout.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingFaultTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    @Test
    public void atTheLiveEdgeOnlyRewindIsOffered() {
        mServer.server().setStreamBurstSeconds(8);
        Robolectric.buildActivity(RecentsActivity.class).setup();
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        mRig.await("playing", () -> PlaybackTest.isState(TuneInAudioState.Playing));
        // A 30 second jump forward from a stream just started reaches the live edge, where the
        // player buffers.
        AudioSessionController.getInstance().seekByOffset(30);
        mRig.await("at the live edge", () -> PlaybackTest.isState(TuneInAudioState.Buffering));
        NowPlayingAppState state = TuneIn.get().getNowPlayingAppContext().getNowPlayingAppState();
        // At the live edge there is no later audio, so only rewind may be enabled.
        assertTrue(state.isButtonEnabledRewind());
        assertFalse(state.isButtonEnabledFastForward());
    }

    @Test
    public void theTitleOpensTheShowOnNow() {
        mServer.server().setStreamBurstSeconds(8);
        // The preference picks the v2 player, and playItem's started intent is taken from the
        // application to build that activity.
        TuneIn.writePreference(R.string.settings_dev_use_player_activity_v2, true);
        PlaybackHelper.playItem(RuntimeEnvironment.getApplication(), "s1002", true);
        Intent playerIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivityV2 activity = Robolectric.buildActivity(PlayerActivityV2.class, playerIntent).setup().get();
        mRig.await("playing", () -> PlaybackTest.isState(TuneInAudioState.Playing));
        // Tapping the primary title must open the station's show, p2001, passed under the guide id
        // key.
        activity.findViewById(R.id.player_main_title_pri).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("p2001", profile.getStringExtra(IntentFactory.KEY_GUIDE_ID));
    }

    @Test
    public void aMiniPlayerWithoutALayoutUsesTheMiniPlayerOne() {
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        // A layout id of 0 gives the fragment no layout, so it must fall back to the mini player's
        // own, shown by the station title view being there.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mini_player, MiniPlayerFragment.newInstance(0)).commitNow();
        assertNotNull(activity.findViewById(R.id.mini_player_station_title));
    }
}
