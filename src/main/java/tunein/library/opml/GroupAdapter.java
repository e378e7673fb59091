/*
 * A BaseAdapter whose rows are Item objects that report their own view type, build their own view
 * and say whether they can be selected. The adapter holds no row logic: each call is forwarded, by
 * position, to the item at that position.
 */
package tunein.library.opml;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows that draw themselves; each row's type picks its view type.
 */
public abstract class GroupAdapter extends BaseAdapter {

    /**
     * One row of the list.
     */
    public interface Item {
        int getType();

        View getView(View convertView, ViewGroup parent);

        boolean isEnabled();
    }

    private List<Item> mItems = new ArrayList<>();

    public void setItems(List<Item> items) {
        // A null list becomes an empty one, so getCount returns 0. A given list is kept as is
        // rather than copied, so later changes to it show in the adapter.
        mItems = items == null ? new ArrayList<Item>() : items;
    }

    /**
     * True when at least one row can be selected.
     */
    public boolean findEnabledItem() {
        for (Item item : mItems) {
            if (item.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).getView(convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, so an item can be shown but
        // not selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).isEnabled();
    }
}
