/**
 * Stand-in for leanback-v17's VerticalGridFragment: a plain fragment showing its title above its
 * adapter's items, one view per item made by the adapter's Presenter, in a single scrolling
 * column. Clicking an item goes to the item-clicked listener.
 */
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class VerticalGridFragment extends Fragment {
    private ObjectAdapter mAdapter;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private CharSequence mTitle;
    private TextView mTitleView;
    private LinearLayout mGridView;

    private final ObjectAdapter.DataObserver mObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            showItems();
        }
    };

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mObserver);
        }
        showItems();
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(getActivity());
        mTitleView.setText(mTitle);
        root.addView(mTitleView);
        ScrollView scrollView = new ScrollView(getActivity());
        mGridView = new LinearLayout(getActivity());
        mGridView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mGridView);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        showItems();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTitleView = null;
        mGridView = null;
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mObserver);
        }
        super.onDestroy();
    }

    private void showItems() {
        if (mGridView == null) {
            return;
        }
        mGridView.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.size(); i++) {
            final Object item = mAdapter.get(i);
            Presenter presenter = mAdapter.getPresenter(item);
            final Presenter.ViewHolder viewHolder = presenter.onCreateViewHolder(mGridView);
            presenter.onBindViewHolder(viewHolder, item);
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemViewClickedListener != null) {
                        mOnItemViewClickedListener.onItemClicked(viewHolder, item, null, null);
                    }
                }
            });
            mGridView.addView(viewHolder.view);
        }
    }
}
