/*
 * Tests that walk the OPML directory and the player options against the catalog served by the
 * ApiServerRule server, with StartedServices letting playback and other service work run. The
 * browse test clicks from the root list down two levels to a station, follows the profile intent
 * that click starts until the audio session holds that station, then opens an unknown category. A
 * second test fetches the presets reply over HTTP itself and hands it to
 * OpmlCatalog.parseDirectory. The last two tune a station first, because the options screen lists
 * options for the current session.
 */
package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tunein.directory.DirectoryTestSupport.click;
import static tunein.directory.DirectoryTestSupport.names;
import static tunein.directory.DirectoryTestSupport.opmlList;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tunein.activities.PlayerOptionsActivity;
import tunein.activities.ProfileActivity;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemSong;
import tunein.nowplaying.OptionsMenuItem;
import tunein.player.TuneInGuideCategory;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;
import tunein.ui.actvities.OpmlActivity;

import utility.DeviceId;
import utility.ListViewEx;

/** Job 7: OPML catalogs in OpmlActivity, and the playing station's options. */
@RunWith(RobolectricTestRunner.class)
public class OpmlCatalogTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();

    @Test
    public void browsesTheCatalogDownToStations() {
        // setup() runs create, start and resume, so the root request is under way; opmlList then
        // waits up to 10 s for real rows rather than the loading row.
        OpmlActivity activity = Robolectric.buildActivity(OpmlActivity.class).setup().get();
        ListView root = opmlList(activity);
        // assertEquals on lists compares element by element, so a reordered, missing or extra root
        // category fails here.
        assertEquals(Arrays.asList("Local Radio", "Music", "Talk", "Sports"), names(root));
        click(root, "Music");
        // Each click loads a new level asynchronously, so the list is looked up again on every
        // poll instead of reusing root; this wait's result is unchecked, and the station-list
        // assertion below catches a level that never came.
        ApiServerRule.waitFor(() -> names(opmlList(activity)).contains("Jazz"), 10000);
        click(opmlList(activity), "Jazz");
        ApiServerRule.waitFor(() -> names(opmlList(activity)).contains("Harbor Jazz FM"), 10000);
        assertEquals(Arrays.asList("Harbor Jazz FM"), names(opmlList(activity)));

        // The station's row opens its profile, which plays it: its button strip starts with Play.
        shadowOf(activity).clearNextStartedActivities();
        click(opmlList(activity), "Harbor Jazz FM");
        // Reads the intent this click started; the queue was cleared just before, so no earlier
        // navigation can be picked up.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        // The autoPlay extra has to be set for the profile built from this same intent to play the
        // station.
        assertTrue(profile.getBooleanExtra("autoPlay", false));
        Robolectric.buildActivity(ProfileActivity.class, profile).setup();
        // Polls for up to 15 s until a session exists and its unique id is s1001; the null check
        // keeps getUniqueId from being called before any session exists.
        assertTrue(mServices.until(() -> AudioSessionController.getInstance().getAudioSession() != null
                && "s1001".equals(AudioSessionController.getInstance().getAudioSession().getUniqueId()), 15000));

        // An id the directory does not know gives the server's error as the only row.
        Intent unknown = new Intent().putExtra("guide_URL", Opml.getBrowseCategoryUrl("nosuch"));
        OpmlActivity error = Robolectric.buildActivity(OpmlActivity.class, unknown).setup().get();
        // shownList rejects only the loading row type, so an error row counts as shown and
        // opmlList returns as soon as it arrives.
        ListView rows = opmlList(error);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(((OpmlItem) rows.getAdapter().getItem(0)).getError() != null);
    }

    /**
     * The followed songs among the presets, read as a level of the Songs category reads them, are
     * song rows with their artist and title (no screen of the app opens such a level yet).
     */
    @Test
    public void followedSongsReadInTheSongsCategoryAreSongRows() throws Exception {
        // Follows a song under this device's key so the presets reply lists it; the id puts the
        // title before the artist, and the assertions below expect them split apart.
        mServer.server().getCatalog().follow("device:" + new DeviceId(TuneIn.get()).get(), "song:Blue Harbor - Quayside Trio");
        String reply;
        // Fetches the presets URL directly, not through a screen, and reads the whole UTF-8 reply
        // before parsing.
        try (InputStream in = new URL(Opml.getBrowsePresetsUrl(true)).openStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<GroupAdapter.Item> rows = new ArrayList<>();
        // Only the body array is parsed, read as a level of the Songs category; parsed rows are
        // appended to the rows list.
        OpmlCatalog.parseDirectory(rows, new JSONObject(reply).getJSONArray("body"), false, TuneInGuideCategory.Songs);
        // The song is read from index 1; getSong gives the artist and title split out of the
        // followed id, here Quayside Trio and Blue Harbor.
        OpmlItemSong song = ((OpmlItem) rows.get(1)).getSong();
        assertEquals("Quayside Trio", song.getArtist());
        assertEquals("Blue Harbor", song.getTitle());
    }

    @Test
    public void showsThePlayingStationsOptions() {
        // Tunes station s1005 straight through the controller so a session exists before the
        // options screen opens; the wait below blocks until it does.
        AudioSessionController.getInstance().tuneGuideItem("s1005", new TuneConfig());
        assertTrue(mServices.until(() -> AudioSessionController.getInstance().getAudioSession() != null, 15000));

        PlayerOptionsActivity activity = Robolectric.buildActivity(PlayerOptionsActivity.class).setup().get();
        ListView options = (ListView) activity.findViewById(R.id.player_options_list);
        List<String> rows = new ArrayList<>();
        // The rows list is cleared and rebuilt on each poll so repeated reads do not pile up;
        // polling stops once Match Day Review, which comes with the loaded options, is present,
        // and the full-list assertion covers a timeout.
        mServices.until(() -> {
            rows.clear();
            for (int i = 0; options.getAdapter() != null && i < options.getAdapter().getCount(); i++) {
                rows.add(((OptionsMenuItem) options.getAdapter().getItem(i)).getItem().getName());
            }
            return rows.contains("Match Day Review");
        }, 15000);
        assertEquals(Arrays.asList("Genre: Sports Talk", "Match Day Review", "Playlist", "View profile"), rows);
        // Rows were read in adapter order, so the index in rows is the adapter position to click.
        options.performItemClick(options, rows.indexOf("Match Day Review"), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpmlActivity.class.getName(), started.getComponent().getClassName());
        // The program row opens a browse screen whose guide_URL carries the program id p2003.
        assertTrue(started.getStringExtra("guide_URL").contains("Browse.ashx?id=p2003"));
    }

    @Test
    public void aRefreshWhileTheOptionsLoadListsEachOptionOnce() {
        AudioSessionController.getInstance().tuneGuideItem("s1005", new TuneConfig());
        assertTrue(mServices.until(() -> AudioSessionController.getInstance().getAudioSession() != null, 15000));

        PlayerOptionsActivity activity = Robolectric.buildActivity(PlayerOptionsActivity.class).setup().get();
        ListViewEx options = (ListViewEx) activity.findViewById(R.id.player_options_list);
        // Pulled to refresh, and the session updated before the options have come.
        activity.onRefresh(options);
        // A pull-to-refresh and a session update both arrive before the first options reply, so
        // three option loads overlap.
        activity.onAudioSessionUpdated(AudioSessionController.getInstance().getAudioSession());
        // Waits until the server has recorded at least three Options.ashx requests, one for each
        // load above.
        mServices.until(() -> mServer.server().getRecorded("request").stream().filter(r -> r.contains("/Options.ashx")).count() >= 3, 15000);
        // The condition never holds, so this waits the whole second, giving late replies time to
        // reach the adapter before the rows are read.
        ApiServerRule.waitFor(() -> false, 1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            rows.add(((OptionsMenuItem) options.getAdapter().getItem(i)).getItem().getName());
        }
        // The same four rows as a single load: overlapping replies must not add a second copy of
        // any option.
        assertEquals(Arrays.asList("Genre: Sports Talk", "Match Day Review", "Playlist", "View profile"), rows);
    }
}
