/*
 * Plays streams served by the ApiServerRule server through AudioSessionController and checks the
 * resulting AudioSession. One test covers metadata, bitrate, position, pause, seek and resume on
 * one station, then records a second station and plays the recording back. The other two cover
 * failures: a bad URL with an alarm fallback, and a program that is refused while its topic plays.
 * Each command is followed by a PlaybackRig await that pumps services and the main looper until
 * the session reaches the expected state. isState is also used by the other playback tests.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import audio.library.Recording;
import audio.library.RecordingLibrary;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.common.Globals;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;
import tunein.testing.Singletons;

/**
 * Job 10: tune and play through the session controller, the audio service and its players, on
 * the streams the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();
    private final AudioSessionController mController = AudioSessionController.getInstance();

    /**
     * Compares the session's integer state with the enum's ordinal, and returns false while no
     * session exists yet, so a wait can begin before the first tune is accepted.
     */
    static boolean isState(TuneInAudioState state) {
        AudioSession session = PlaybackRig.session();
        return session != null && session.getState() == state.ordinal();
    }

    private long position() {
        // Has no null check, so it may only be called once a session exists.
        return PlaybackRig.session().getStreamPosition();
    }

    @Test
    public void playsTwoStationsAndARecordingOfOne() {
        mServer.server().setStreamBurstSeconds(8);
        mController.tuneGuideItem("s1001", new TuneConfig());
        mRig.await("first station plays", () -> isState(TuneInAudioState.Playing));
        // The song metadata can arrive after the Playing state, so it gets a wait of its own.
        mRig.await("its song", () -> PlaybackRig.session().getSecondaryAudioTitle() != null);
        AudioSession session = PlaybackRig.session();
        assertEquals("Harbor Jazz FM", session.getPrimaryAudioTitle());
        assertEquals("Quayside Trio", session.getSecondaryAudioTitle());
        assertEquals("Blue Harbor", session.getSecondaryAudioSubtitle());
        assertEquals(128, session.getBitrate());
        assertEquals(2, session.getPlayListItemOptions().length);
        // Waiting for 1000 ms of position shows that the stream actually advances, not only that
        // the state changed.
        mRig.await("position moves", () -> position() >= 1000);

        mController.pause();
        mRig.await("paused", () -> isState(TuneInAudioState.Paused));
        long paused = position();
        // The offset is in seconds and the position in milliseconds. A 3 s seek while paused must
        // move the position by exactly 3000, for example from 12000 to 15000, which is why the
        // wait compares against the paused value.
        mController.seekByOffset(3);
        mRig.await("seek of 3 s", () -> position() != paused);
        assertEquals(paused + 3000, position());
        mController.resume();
        mRig.await("playing again", () -> isState(TuneInAudioState.Playing));

        Globals.setRecordingEnabled(true);
        // The library keeps the files of the application it was made for: a new one for this test's.
        Singletons.drop(RecordingLibrary.class, "sRecordingLibrary");
        mController.tuneGuideItem("s1002", new TuneConfig());
        // Tuning a second item replaces the session; the check on the primary title keeps the wait
        // from ending while the first station still reports Playing.
        mRig.await("second station plays", () -> isState(TuneInAudioState.Playing)
                && "City News Radio".equals(PlaybackRig.session().getPrimaryAudioTitle()));
        assertEquals(64, PlaybackRig.session().getBitrate());
        assertTrue(PlaybackRig.session().getCanRecord());
        mController.startRecording();
        mRig.await("recording", () -> PlaybackRig.session().isRecording());
        // Measured from the position when recording began, so at least 1.5 s of stream goes into
        // the file.
        long recordingSince = position();
        mRig.await("1.5 s recorded", () -> position() >= recordingSince + 1500);
        mController.stopRecording();
        mRig.await("recording stopped", () -> !PlaybackRig.session().isRecording());

        // The list is refreshed by hand so that the recording just made is listed before index 0
        // is read.
        RecordingLibrary.getRecordingLibrary().refreshRecordingList();
        Recording recording = RecordingLibrary.getRecordingLibrary().getRecordings().get(0);
        assertEquals("City News Radio", recording.getTitle());
        mController.tuneRecording(recording.getId(), new TuneConfig());
        mRig.await("recording plays", () -> isState(TuneInAudioState.Playing)
                && recording.getId().equals(PlaybackRig.session().getRecordingId()));
        assertEquals("City News Radio", PlaybackRig.session().getPrimaryAudioTitle());
        assertTrue(recording.getSize() > 0);
        // The expected duration follows from the file size and the 64 kbps bitrate: bytes times 8
        // give bits, and 64 bits pass per millisecond. For example, 16000 bytes give 16000 × 8 /
        // 64 = 2000 ms.
        assertEquals(recording.getSize() * 8 / 64, PlaybackRig.session().getStreamDuration());

        mController.stop();
        mRig.await("stopped", () -> isState(TuneInAudioState.Stopped));
    }

    @Test
    public void aBadUrlFailsAndAnAlarmFallsBackToItsTone() {
        // Every data source opened by the shadow MediaPlayer reports a 2000 ms length and zero
        // preparation delay, so the alarm tone can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The path names no stream the server serves, so the tune ends in Error; the failover
        // setting gives the alarm 60 s before it falls back.
        mController.tuneCustomUrl(mServer.server().getBaseUrl() + "/stream/nothing.mp3", null,
                new TuneConfig().withAlarmPlayerFailoverSeconds(60));
        mRig.await("error", () -> isState(TuneInAudioState.Error));
        // Advances the main looper's clock by the same 60 s, so the failover timer fires without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        mRig.await("alarm tone plays", () -> isState(TuneInAudioState.Playing));
    }

    @Test
    public void aProgramIsNotTunedButItsTopicIs() {
        mServer.server().setStreamBurstSeconds(8);
        Globals.setRecordingEnabled(true);
        // A program id must end in Error instead of playing, while the topic id that follows plays
        // as a podcast.
        mController.tuneGuideItem("p2001", new TuneConfig());
        mRig.await("refused", () -> isState(TuneInAudioState.Error));
        mController.tuneGuideItem("t3001", new TuneConfig());
        mRig.await("topic plays", () -> isState(TuneInAudioState.Playing));
        AudioSession session = PlaybackRig.session();
        assertEquals("Morning Briefing", session.getPrimaryAudioTitle());
        assertEquals("Monday edition", session.getSecondaryAudioTitle());
        assertTrue(session.isPodcast());
        // The duration must be 60000 ms within a 1000 ms tolerance, and a podcast topic cannot be
        // recorded even though recording is enabled.
        assertEquals(60000, session.getStreamDuration(), 1000);
        assertFalse(session.getCanRecord());
    }
}
