/**
 * Stand-in base of the leanback fragments here that show an adapter's items: one view per item
 * made by the adapter's Presenter, in a single scrolling column. Clicking an item goes to the
 * item-clicked listener.
 */
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

abstract class ItemColumnFragment extends Fragment {
    private ObjectAdapter mItemsAdapter;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private LinearLayout mItemsView;

    private final ObjectAdapter.DataObserver mItemsObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            showItems();
        }
    };

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    /** Shows the given adapter's items and follows its changes from now on. */
    void setItemsAdapter(ObjectAdapter adapter) {
        if (adapter != mItemsAdapter) {
            if (mItemsAdapter != null) {
                mItemsAdapter.unregisterObserver(mItemsObserver);
            }
            mItemsAdapter = adapter;
            if (mItemsAdapter != null) {
                mItemsAdapter.registerObserver(mItemsObserver);
            }
        }
        showItems();
    }

    /** Adds the scrolling column of items to root, taking the height left. */
    void addItemsView(LinearLayout root) {
        ScrollView scrollView = new ScrollView(getActivity());
        mItemsView = new LinearLayout(getActivity());
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mItemsView);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mItemsView = null;
    }

    @Override
    public void onDestroy() {
        setItemsAdapter(null);
        super.onDestroy();
    }

    void showItems() {
        if (mItemsView == null) {
            return;
        }
        mItemsView.removeAllViews();
        if (mItemsAdapter == null) {
            return;
        }
        for (int i = 0; i < mItemsAdapter.size(); i++) {
            final Object item = mItemsAdapter.get(i);
            Presenter presenter = mItemsAdapter.getPresenter(item);
            final Presenter.ViewHolder viewHolder = presenter.onCreateViewHolder(mItemsView);
            presenter.onBindViewHolder(viewHolder, item);
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemViewClickedListener != null) {
                        // The row view holder and the row are passed as null, unlike leanback's
                        // own fragments, which pass the row the clicked item sits in.
                        mOnItemViewClickedListener.onItemClicked(viewHolder, item, null, null);
                    }
                }
            });
            mItemsView.addView(viewHolder.view);
        }
    }
}
