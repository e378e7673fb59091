/**
 * Stand-in for leanback-v17's VerticalGridFragment: a plain fragment showing its title above its
 * adapter's items, one view per item made by the adapter's Presenter, in a single scrolling
 * column. Clicking an item goes to the item-clicked listener.
 */
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalGridFragment extends ItemColumnFragment {
    private CharSequence mTitle;
    private TextView mTitleView;

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        setItemsAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(getActivity());
        mTitleView.setText(mTitle);
        root.addView(mTitleView);
        addItemsView(root);
        showItems();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTitleView = null;
    }
}
