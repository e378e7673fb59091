/*
 * Opens view-model pages on the test server's category URLs and checks the rows their list shows,
 * using the row and title helpers shared by these tests. The cases are opening a category and
 * playing a station, the retry message for a category the server does not know, paging in threes
 * with refresh going back to the first page, a next page that fails while the server is stopped
 * and loads once it is back, and a profile's expander that shows more rows. open without a path
 * builds an intent with no URL extra, which gives the root browse rows.
 */
package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tunein.directory.DirectoryTestSupport.row;
import static tunein.directory.DirectoryTestSupport.titles;
import static tunein.directory.DirectoryTestSupport.viewModelList;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tunein.activities.ProfileActivity;
import tunein.fragments.browse.ViewModelFragment;
import tunein.library.R;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;
import tunein.ui.actvities.ViewModelActivity;

/** Job 4: browsing view-model pages, their cell actions, paging, refresh and expanders. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();

    private ViewModelActivity open(String path) {
        // A null path leaves out guide_URL; any other path is joined to the server's base URL.
        Intent intent = path == null ? new Intent() : new Intent().putExtra("guide_URL", mServer.server().getBaseUrl() + path);
        return Robolectric.buildActivity(ViewModelActivity.class, intent).setup().get();
    }

    @Test
    public void browsesCategoriesAndPlaysAStation() {
        ViewModelActivity root = open(null);
        RecyclerView list = viewModelList(root);
        assertTrue(titles(list).containsAll(Arrays.asList("Local Radio", "Music", "Talk", "Sports")));

        row(list, "Music").performClick();
        Intent music = shadowOf(root).getNextStartedActivity();
        assertEquals(ViewModelActivity.class.getName(), music.getComponent().getClassName());
        // Music's page lists its own title row first, then its three genres.
        assertEquals(Arrays.asList("Music", "Jazz", "Classical", "Rock"),
                titles(viewModelList(Robolectric.buildActivity(ViewModelActivity.class, music).setup().get())));

        ViewModelActivity local = open("/categories/c100?viewModel=true");
        row(viewModelList(local), "Harbor Jazz FM").performClick();
        // Clicking a station starts the player screen, matched by a part of its class name.
        assertTrue(shadowOf(local).getNextStartedActivity().getComponent().getClassName().contains("Player"));
        // The tune request is waited for through the services rule, up to 15 seconds.
        assertTrue(mServices.until(
                () -> mServer.server().getRecorded("request").toString().contains("/Tune.ashx?id=s1001"), 15000));

        // An unknown category: the page fails and the no-connection message offers a retry.
        ViewModelActivity unknown = open("/categories/nosuch?viewModel=true");
        ApiServerRule.waitFor(() -> unknown.findViewById(R.id.retry_button).isShown(), 10000);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.no_connection_message).getVisibility());
    }

    @Test
    public void loadsTheNextPagePastThreeQuartersAndRefreshesFromTheFirst() {
        // Pages of three: the header, three rows and the footer; binding the footer passes 75%.
        ViewModelActivity browse = open("/categories/root?viewModel=true&pageSize=3");
        RecyclerView list = viewModelList(browse);
        ApiServerRule.waitFor(() -> titles(list).contains("Sports"), 10000);
        // The Browse header plus four rows means both pages were merged; the second page was asked
        // for with itemToken=2.
        assertEquals(Arrays.asList("Browse", "Local Radio", "Music", "Talk", "Sports"), titles(list));
        assertTrue(mServer.server().getRecorded("request").toString().contains("itemToken=2"));

        ViewModelFragment fragment = (ViewModelFragment) browse.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onRefresh();
        ApiServerRule.waitFor(() -> !titles(list).contains("Sports"), 10000);
        // Refresh reloads only the first page, so Sports, which came with the second page, is
        // gone.
        assertEquals(Arrays.asList("Browse", "Local Radio", "Music", "Talk"), titles(list));
    }

    @Test
    public void aFailedNextPageKeepsTheRowsAndTheNextPageLoadsLater() throws Exception {
        ViewModelActivity browse = open("/categories/root?viewModel=true&pageSize=3");
        RecyclerView list = (RecyclerView) browse.findViewById(R.id.view_model_list);
        // Waiting for the adapter's rows makes sure the first page is shown before the server
        // stops.
        ApiServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        // The server is gone when the next page is asked for.
        mServer.server().stop();
        // Laying out binds rows down to the footer, which asks for the next page while the server
        // is stopped.
        DirectoryTestSupport.layout(list);
        ApiServerRule.waitFor(() -> browse.findViewById(R.id.no_connection_banner).isShown(), 10000);
        // The failed page leaves the first page's rows in place.
        assertEquals(Arrays.asList("Browse", "Local Radio", "Music", "Talk"), titles(list));

        // Back again, scrolling on asks for the next page once more.
        mServer.server().start();
        // The app is pointed at the restarted server again before the next page is asked for.
        ApiServerRule.pointAppAt(mServer.server());
        ViewModelFragment fragment = (ViewModelFragment) browse.getSupportFragmentManager().findFragmentById(R.id.container);
        // The next page is asked for directly, as scrolling on would.
        fragment.loadNextPage();
        ApiServerRule.waitFor(() -> titles(list).contains("Sports"), 10000);
        assertEquals(Arrays.asList("Browse", "Local Radio", "Music", "Talk", "Sports"), titles(list));
    }

    @Test
    public void expanderShowsTheRowsItNames() {
        Intent intent = new Intent().putExtra("guide_id", "p2001");
        ProfileActivity program = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        RecyclerView list = viewModelList(program);
        assertTrue(titles(list).contains("Monday edition"));
        // Tuesday's episode stays hidden until the Episodes expander is opened.
        assertTrue(!titles(list).contains("Tuesday edition"));

        // The expander is the more button inside the Episodes row, not the row itself.
        row(list, "Episodes").findViewById(R.id.view_model_cell_more).performClick();
        assertTrue(titles(list).contains("Tuesday edition"));
    }
}
