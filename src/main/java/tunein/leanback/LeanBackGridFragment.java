package tunein.leanback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.VerticalGridFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tunein.library.R;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlItemHeader;

/**
 * TV grid of one OPML list as cards: the list its activity was opened for (extras key_title and
 * key_url, see LeanbackUtils.browse), or the browse root on the TV home.
 */
public class LeanBackGridFragment extends VerticalGridFragment {

    private ArrayObjectAdapter mAdapter;

    /**
     * Replaces the cards; headers and disabled items are left out.
     */
    private void onDataLoaded(List<GroupAdapter.Item> data) {
        mAdapter.clear();
        for (GroupAdapter.Item item : data) {
            if (!(item instanceof OpmlItemHeader) && item.isEnabled()) {
                mAdapter.add(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        String url = intent.getStringExtra("key_url");
        String title = intent.getStringExtra("key_title");
        if (TextUtils.isEmpty(url)) {
            url = Opml.getBrowseRootUrl();
            title = getString(R.string.app_name);
        }
        setTitle(title);

        mAdapter = new ArrayObjectAdapter(new CardPresenter());
        setAdapter(mAdapter);
        setOnItemViewClickedListener(new ItemClickListener());

        new GridOpmlController(this).loadData(url);
    }

    /**
     * Passes the loaded items back to the fragment; the list's head is not shown as a card.
     */
    private static class GridOpmlController extends OpmlController<LeanBackGridFragment> {

        private GridOpmlController(LeanBackGridFragment parent) {
            super(parent);
        }

        @Override
        protected boolean addHeader(String title, String subtitle, String imageUrl, String logoUrl,
                                    ArrayList<GroupAdapter.Item> items) {
            return false;
        }

        @Override
        protected void onDataLoaded(List<GroupAdapter.Item> data, LeanBackGridFragment target) {
            target.onDataLoaded(data);
        }
    }
}
