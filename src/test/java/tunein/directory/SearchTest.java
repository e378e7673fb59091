/*
 * Drives TuneInSearchActivity through search intents and its toolbar SearchView against the
 * ApiServerRule server. The first test checks results for an intent query, then for a typed query
 * that is not submitted, then that a blank query clears the list and sends no search request; a
 * play-from-search intent then has to tune a station and finish the screen. The second test puts
 * the device in TV mode and expects the screen to hand over to the TV search during creation.
 */
package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tunein.directory.DirectoryTestSupport.titles;
import static tunein.directory.DirectoryTestSupport.viewModelList;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.leanback.LeanBackSearchActivity;
import tunein.library.R;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;
import tunein.ui.actvities.TuneInSearchActivity;

/** Job 5: search as you type, and play from search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    @Test
    public void searchesOnEachKeystrokeAndPlaysFromSearch() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor");
        TuneInSearchActivity activity = Robolectric.buildActivity(TuneInSearchActivity.class, search).setup().get();
        // The intent's query is searched on launch; viewModelList waits for its results and lays
        // them out.
        RecyclerView list = viewModelList(activity);
        assertTrue(titles(list).contains("Harbor Jazz FM"));
        assertTrue(titles(list).contains("City News Radio"));

        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.design_toolbar)).getMenu()
                .findItem(R.id.action_bar_search).getActionView();
        // submit is false, so this acts as typing, not a submitted search; the new results have to
        // replace the old ones in the same list.
        searchView.setQuery("talk", false);
        ApiServerRule.waitFor(() -> titles(list).contains("Talk of the Town"), 10000);
        assertFalse(titles(list).contains("Harbor Jazz FM"));

        // A blank query sends nothing and shows the hint again.
        mServer.server().clearRecorded();
        searchView.setQuery("   ", false);
        // Three spaces count as blank, so the list's adapter is removed rather than refilled.
        ApiServerRule.waitFor(() -> list.getAdapter() == null, 5000);
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_hint).getVisibility());
        assertFalse(mServer.server().getRecorded("request").toString().contains("/search"));

        Intent playFromSearch = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "baroque");
        TuneInSearchActivity player = Robolectric.buildActivity(TuneInSearchActivity.class, playFromSearch).setup().get();
        // This StartedServices instance is used only for its until poll; a recorded Tune.ashx
        // request for s1003 shows the baroque query picked a station and tuned it.
        assertTrue(new StartedServices().until(
                () -> mServer.server().getRecorded("request").toString().contains("/Tune.ashx?id=s1003"), 15000));
        assertTrue(player.isFinishing());
    }

    /** On a TV, the search screen opened with no extras hands over to the TV search. */
    @Test
    public void aSearchWithNoExtrasOnATvOpensTheTvSearch() {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Only create() runs, so the hand-over and the finish both have to happen during creation.
        TuneInSearchActivity activity = Robolectric.buildActivity(TuneInSearchActivity.class, new Intent(Intent.ACTION_SEARCH)).create().get();
        assertEquals(LeanBackSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
