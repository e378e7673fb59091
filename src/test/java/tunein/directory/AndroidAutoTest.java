/*
 * Drives the media browser service directly, with no client bound to it. children builds a result
 * object through its hidden constructor by reflection, asks for a node's children and reads their
 * titles back from the OPML database cache rather than from the result. Tunes come out as started
 * services whose action ends in TUNE; nextTune drains them from the application's queue, and tuned
 * sends one command and returns the tune it caused, or null. The tests check which callers get a
 * root, browse order, next and previous at both ends of a category, search, and skipping from a
 * station tuned elsewhere.
 */
package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.browse.MediaBrowser.MediaItem;
import android.os.Process;
import android.service.media.MediaBrowserService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.data.common.OpmlDatabaseHelper;
import tunein.services.MediaBrowser;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;

import utility.GuideItemUtils;

/** Job 9: the Android Auto media browser: browse, search, next and previous. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();

    /**
     * The database the service caches loaded children in; children reads the titles from here.
     */
    private final OpmlDatabaseHelper mCache = new OpmlDatabaseHelper(RuntimeEnvironment.getApplication());

    /** Asks the service for a node's children and waits until they are cached; returns their titles. */
    private List<String> children(MediaBrowser browser, String parent) throws Exception {
        // The result constructor is not public; it takes the service and an object, here the
        // parent id.
        Constructor<?> result = MediaBrowserService.Result.class.getDeclaredConstructor(MediaBrowserService.class, Object.class);
        result.setAccessible(true);
        browser.onLoadChildren(parent, (MediaBrowserService.Result<List<MediaItem>>) result.newInstance(browser, parent));
        // The wait's outcome is not checked: a cache still empty after ten seconds yields an empty
        // list, and the title comparison fails instead.
        ApiServerRule.waitFor(() -> !mCache.getResults(parent).isEmpty(), 10000);
        List<String> titles = new ArrayList<>();
        for (MediaItem item : mCache.getResults(parent)) titles.add(item.getDescription().getTitle().toString());
        return titles;
    }

    /** The guide id of the tune the browser asked for since the last call, or null. */
    private String nextTune() {
        Intent intent;
        // Each intent the loop passes is taken off the queue, so a later call only sees services
        // started after this one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getAction().endsWith("TUNE")) return intent.getStringExtra("guideId");
        }
        return null;
    }

    private String tuned(MediaBrowser browser, String action, String guideId) {
        browser.onStartCommand(new Intent(action).putExtra("guideId", guideId), 0, 1);
        // The fixed 300 ms gives the command time to start its tune service before the queue is
        // read.
        ApiServerRule.waitFor(() -> false, 300);
        return nextTune();
    }

    @Test
    public void browsesSearchesAndSkips() throws Exception {
        MediaBrowser browser = Robolectric.buildService(MediaBrowser.class).create().get();
        // An unknown package with an arbitrary uid gets no root; the app's own package with its
        // own uid gets one.
        assertNull(browser.onGetRoot("com.example.unknown", 12345, null));
        assertNotNull(browser.onGetRoot(RuntimeEnvironment.getApplication().getPackageName(), Process.myUid(), null));

        assertEquals(Arrays.asList("Local Radio", "Music", "Talk", "Sports"), children(browser, "browse"));
        assertEquals(Arrays.asList("Harbor Jazz FM", "City News Radio"), children(browser, "c100"));
        // The next category's rows follow in the cache; next and previous stay within c100.
        assertEquals(Arrays.asList("Jazz", "Classical", "Rock"), children(browser, "c200"));

        // s1001, then s1002, then null past the end, back to s1001, then null before the start:
        // next and previous walk c100's order and stop at its ends.
        assertEquals("s1001", tuned(browser, "tunein.services.MediaBrowser.PLAY_GUIDE_ID", "s1001"));
        assertEquals("s1002", tuned(browser, "tunein.services.MediaBrowser.NEXT", null));
        assertNull(tuned(browser, "tunein.services.MediaBrowser.NEXT", null)); // past the last station
        assertEquals("s1001", tuned(browser, "tunein.services.MediaBrowser.PREVIOUS", null));
        assertNull(tuned(browser, "tunein.services.MediaBrowser.PREVIOUS", null)); // before the first

        browser.onStartCommand(new Intent("tunein.services.MediaBrowser.SEARCH").putExtra("searchTerm", "baroque"), 0, 1);
        String[] searched = new String[1];
        // The one-element array lets the lambda keep the tune it found, since a lambda cannot
        // assign a local variable.
        assertTrue(ApiServerRule.waitFor(() -> (searched[0] = nextTune()) != null, 10000));
        assertEquals("s1003", searched[0]);
    }

    /** A station started on the phone is where next and previous go from. */
    @Test
    public void skipsFromTheStationPlayingNow() throws Exception {
        MediaBrowser browser = Robolectric.buildService(MediaBrowser.class).create().get();
        children(browser, "browse");
        children(browser, "c100");
        // Tuning through the audio session stands for a station started on the phone rather than
        // through the browser.
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        assertTrue(playing("s1001"));
        AudioSessionController.getInstance().tuneGuideItem("s1002", new TuneConfig());
        assertTrue(playing("s1002"));
        browser.onStartCommand(new Intent("tunein.services.MediaBrowser.PREVIOUS"), 0, 1);
        // Previous from s1002 lands on s1001, so skipping starts from the station playing now.
        assertTrue(playing("s1001"));
    }

    private boolean playing(String guideId) {
        // Compares against the tune id of the current audio session, waiting up to 15 seconds
        // through the services rule.
        return mServices.until(() -> guideId.equals(GuideItemUtils.getTuneId(AudioSessionController.getInstance().getAudioSession())), 15000);
    }
}
