/*
 * Tests follows and custom URLs against the ApiServerRule server. follows reads the server's list
 * for this device's user id, and every check polls it through the rig until the follow or unfollow
 * arrives. The preset button opens a dialog whose rows PlaybackRig.pickFromDialog picks; the
 * custom URL test enters a URL in the add dialog, then tunes the saved preset by its id.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tunein.activities.RecentsActivity;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.player.TuneInAudioState;
import tunein.recents.RecentsController;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.PlayerActivity;

import utility.DeviceId;

/**
 * Job 14: follow and unfollow what plays and its song; job 15: play a custom URL and keep it as a
 * preset.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    /**
     * The server keys follows by "device:" plus this device's id, so it reads what the app sent as
     * this device.
     */
    private List<String> follows() {
        return mServer.server().getFollows("device:" + new DeviceId(TuneIn.get()).get());
    }

    @Test
    public void followsTheStationAndItsSongThenUnfollows() {
        mServer.server().setStreamBurstSeconds(8);
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        // Waits for the song's subtitle, so the preset dialog has a song to follow.
        mRig.await("the song plays", () -> PlaybackRig.session() != null && PlaybackRig.session().getSecondaryAudioSubtitle() != null);

        // Each preset press opens a dialog: row 0 follows the station, row 1 its song; the third
        // press with row 0 unfollows the station, which is followed by then.
        activity.getPresetController().preset();
        PlaybackRig.pickFromDialog(0);
        mRig.await("followed", () -> follows().contains("s1001") && PlaybackRig.session().getPreset());
        activity.getPresetController().preset();
        PlaybackRig.pickFromDialog(1);
        // A song follow is stored as "song:" with title, then artist.
        mRig.await("song followed", () -> follows().contains("song:Blue Harbor - Quayside Trio"));
        activity.getPresetController().preset();
        PlaybackRig.pickFromDialog(0);
        mRig.await("unfollowed", () -> !follows().contains("s1001") && !PlaybackRig.session().getPreset());
    }

    /** A tune link asking to follow plays the station on the default, classic player, which follows it. */
    @Test
    public void anAutoFollowLinkPlaysAndFollowsTheStation() {
        // Permissions are granted before the home screen starts, so it handles the link without
        // asking for them.
        shadowOf(TuneIn.get()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tunein://tune/s1003?autoFollow=true"))).setup().get();
        // The session controller outlives a test; the player opens once the link's station is tuned.
        mRig.await("the player opens", () -> shadowOf(home).peekNextStartedActivity() != null
                && PlaybackRig.session() != null && "s1003".equals(PlaybackRig.session().getPrimaryAudioGuideId()));
        // The v2 preference is not set here, so the started activity must open the classic
        // PlayerActivity.
        assertTrue(Screens.open(shadowOf(home).getNextStartedActivity()) instanceof PlayerActivity);
        mRig.await("followed", () -> follows().contains("s1003") && PlaybackRig.session().getPreset());
    }

    @Test
    public void playsACustomUrlAndKeepsItAsAPreset() {
        mServer.server().setStreamBurstSeconds(8);
        // A stream on the rule's server, typed into the add-custom-URL dialog and confirmed with
        // its positive button.
        String url = mServer.server().getBaseUrl() + "/stream/e1003.mp3";
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        activity.showAddCustomUrlAlert();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_custom_url_id)).setText(url);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        mRig.await("the URL plays its song", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && PlaybackRig.session().getSecondaryAudioTitle() != null);
        // A custom URL plays under the URL itself as its title, while the song and 64 bitrate come
        // from the stream.
        assertEquals(url, PlaybackRig.session().getPrimaryAudioTitle());
        assertEquals("City Newsroom", PlaybackRig.session().getSecondaryAudioTitle());
        assertEquals(64, PlaybackRig.session().getBitrate());
        // Saving is proven when one follow id maps, in the server's catalog, to a custom preset
        // whose first field is this URL.
        mRig.await("kept as a preset", () -> follows().stream()
                .anyMatch(id -> url.equals(mServer.server().getCatalog().customPreset(id)[0])));

        // Played by its preset id, as the favourites do: it is described by its saved name and kept in the recents.
        String preset = follows().get(0);
        // Takes the first follow as the preset id and tunes it as a guide item.
        AudioSessionController.getInstance().tuneGuideItem(preset, new TuneConfig());
        mRig.await("the preset plays", () -> PlaybackTest.isState(TuneInAudioState.Playing) && preset.equals(PlaybackRig.session().getUniqueId()));
        assertEquals(url, PlaybackRig.session().getPrimaryAudioTitle());
        // A new RecentsController reads the saved recents, so this checks they hold the preset's
        // id.
        mRig.await("in the recents", () -> new RecentsController(TuneIn.get()).getRecents().stream()
                .anyMatch(recent -> preset.equals(recent.getGuideId())));
    }
}
