/** Stand-in for leanback-v17's ArrayObjectAdapter: an ObjectAdapter backed by a list. */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public class ArrayObjectAdapter extends ObjectAdapter {
    private final List<Object> mItems = new ArrayList<>();

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.get(position);
    }

    public void add(Object item) {
        mItems.add(item);
        // Reports a whole-list change here; the leanback class reports one inserted item.
        notifyChanged();
    }

    public void clear() {
        if (mItems.isEmpty()) {
            return;
        }
        mItems.clear();
        notifyChanged();
    }
}
