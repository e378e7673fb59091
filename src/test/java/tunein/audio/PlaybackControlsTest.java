/*
 * Drives one tune of guide item s1002 from outside the player screen and checks three surfaces
 * against it: the foreground notification of AudioService, the mini player in a RecentsActivity,
 * and the media-button and service intents that command playback. The tune starts through a
 * service intent, a headset key broadcast pauses it, the mini player's play button resumes it and
 * a stop intent ends it. Each step is awaited through PlaybackRig before the next one is sent, so
 * the commands reach the session strictly in order.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.activities.RecentsActivity;
import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.library.R;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;

/**
 * Job 12: the mini player, the playback notification and the headset buttons follow the stream and
 * command it from outside the player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    /**
     * Reads the notification from the Robolectric shadow of the running AudioService on each call,
     * so it reflects the latest foreground notification; the test expects null once playback has
     * stopped.
     */
    private Notification notification() {
        return shadowOf(mRig.service(AudioService.class)).getLastForegroundNotification();
    }

    @Test
    public void notificationSessionButtonsAndMiniPlayerFollowTheStream() {
        mServer.server().setStreamBurstSeconds(8);
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        // Starts the tune the way an outside caller would, with a started-service intent built by
        // AudioSessionIntentFactory, instead of through AudioSessionController.
        RuntimeEnvironment.getApplication().startService(AudioSessionIntentFactory.createTuneIntent(
                RuntimeEnvironment.getApplication(), "s1002", new TuneConfig()));
        // Waits for the song title as well as the Playing state, because the notification text and
        // the mini player are checked against the song, not only the station.
        mRig.await("the song plays", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && PlaybackRig.session().getSecondaryAudioTitle() != null);

        // The notification title carries the station and its text the song; the mini player splits
        // the same two values across its song and station title views.
        assertEquals("City News Radio", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("City Newsroom - Headlines at the Hour", notification().extras.getString(Notification.EXTRA_TEXT));
        mRig.await("mini player shows the song", () -> ((TextView) activity.findViewById(R.id.mini_player_song_title))
                .getText().toString().equals("City Newsroom - Headlines at the Hour"));
        assertEquals("City News Radio", ((TextView) activity.findViewById(R.id.mini_player_station_title)).getText().toString());

        // A media-button broadcast limited to this app's package, carrying one ACTION_DOWN key of
        // PLAY_PAUSE; coming from Playing, it must lead to Paused.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        mRig.await("paused by the headset", () -> PlaybackTest.isState(TuneInAudioState.Paused));

        // Pressed while Paused, the mini player's play button must bring the session back to
        // Playing.
        activity.findViewById(R.id.mini_player_button_play).performClick();
        mRig.await("playing from the mini player", () -> PlaybackTest.isState(TuneInAudioState.Playing));
        RuntimeEnvironment.getApplication().startService(AudioSessionIntentFactory.createStopIntent(
                RuntimeEnvironment.getApplication()));
        mRig.await("stopped from outside", () -> PlaybackTest.isState(TuneInAudioState.Stopped));
        // Once the session is Stopped, the service's shadow must report no foreground notification
        // at all.
        assertEquals(null, notification());
    }
}
