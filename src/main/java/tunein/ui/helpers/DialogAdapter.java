/*
 * Keeps DialogItem rows in the order they are added and leaves enablement and drawing to each row,
 * so a row that reports itself disabled cannot be tapped in the list.
 */
package tunein.ui.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the DialogItem rows of a settings dialog; each row draws itself.
 */
public class DialogAdapter extends BaseAdapter {
    private final List<DialogItem> mItems = new ArrayList<>();

    public void addItem(DialogItem item) {
        mItems.add(item);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows are only ever appended, so ids stay stable.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is handed to the row, which decides whether to reuse it.
        return mItems.get(position).getView(convertView, parent);
    }
}
