/*
 * Tests casting: the station is tuned and playing on the phone, then the MediaRouter's second
 * route is selected and later the default route again. Each switch leaves the session Stopped, so
 * the test calls play after each one and waits for Playing; while casting, the session's stream
 * position must climb past 1000, which shows the device's status coming back.
 */
package tunein.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.media.MediaRouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.activities.RecentsActivity;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;

/**
 * Job 17: casting to the one Chromecast route: the device plays what is tuned, and its status and
 * position come back to the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    @Test
    public void castsThePlayingStationAndComesBack() {
        mServer.server().setStreamBurstSeconds(8);
        AudioSessionController controller = AudioSessionController.getInstance();
        // An activity is set up before tuning so the app's UI is running while the routes are
        // used.
        Robolectric.buildActivity(RecentsActivity.class).setup();
        controller.tuneGuideItem("s1001", new TuneConfig());
        mRig.await("plays here", () -> PlaybackTest.isState(TuneInAudioState.Playing));

        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        // The second listed route is the cast device the test expects; selecting it must stop
        // local playback and turn casting on.
        router.selectRoute(router.getRoutes().get(1));
        mRig.await("casting", () -> controller.isCasting() && PlaybackTest.isState(TuneInAudioState.Stopped));
        PlaybackRig.session().play(new TuneConfig());
        mRig.await("the device plays", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && PlaybackRig.session().getStreamPosition() >= 1000);
        assertTrue(controller.isCasting());

        router.selectRoute(router.getDefaultRoute());
        // Back on the default route casting ends and the session stops until play is called again.
        mRig.await("back here", () -> !controller.isCasting() && PlaybackTest.isState(TuneInAudioState.Stopped));
        PlaybackRig.session().play(new TuneConfig());
        mRig.await("plays here again", () -> PlaybackTest.isState(TuneInAudioState.Playing));
        assertFalse(controller.isCasting());
    }
}
