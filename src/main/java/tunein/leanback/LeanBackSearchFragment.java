/*
 * Runs leanback search by turning each non-empty query change into an OPML search request shown as
 * cards. The result provider gives the framework mAdapter and passes the search URL to the
 * controller's loadData. The controller returns results through onDataLoaded, which rebuilds the
 * adapter. Both mController and mAdapter are created in onCreate, so they exist before any query
 * text reaches the provider.
 */
package tunein.leanback;

import android.os.Bundle;
import android.support.v17.leanback.app.SearchFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlItemHeader;

public class LeanBackSearchFragment extends SearchFragment {

  private ArrayObjectAdapter mAdapter;
  private SearchOpmlController mController;

  private SearchResultProvider getSearchProvider() {
    return new SearchResultProvider() {

      @Override public ObjectAdapter getResultsAdapter() {
        return mAdapter;
      }

      @Override public boolean onQueryTextChange(String newQuery) {

        // An empty query keeps the current results and reports the change as unhandled.
        if (TextUtils.isEmpty(newQuery)) {
          return false;
        }

        String url = Opml.getResultSearchUrl(newQuery);

        mController.loadData(url);

        return true;
      }

      @Override public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because every text change has already started a load.
        return false;
      }
    };
  }

  private void onDataLoaded(List<GroupAdapter.Item> data) {

    // Each load replaces all results. Headers and disabled items are dropped, so only selectable
    // cards remain.
    mAdapter.clear();

    for (GroupAdapter.Item item : data) {
      if (!(item instanceof OpmlItemHeader) && item.isEnabled()) {
        mAdapter.add(item);
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSearchResultProvider(getSearchProvider());
    setOnItemViewClickedListener(new ItemClickListener());

    mController = new SearchOpmlController(this);
    mAdapter = new ArrayObjectAdapter(new CardPresenter());
  }

  private static class SearchOpmlController extends OpmlController<LeanBackSearchFragment> {

    private SearchOpmlController(LeanBackSearchFragment parent) {
      super(parent);
    }

    @Override protected boolean addHeader
        (String title, String subtitle, String imageUrl, String logoUrl,
            ArrayList<GroupAdapter.Item> items) {
      return false;
    }

    @Override protected void onDataLoaded
        (List<GroupAdapter.Item> data, LeanBackSearchFragment target) {
      // The fragment's private onDataLoaded is reachable here because this nested class shares its
      // enclosing class's access.
      target.onDataLoaded(data);
    }
  }
}
