/*
 * Backs an Android list of options-menu entries, handing view creation, view type and enabled
 * state to each entry's OpmlItem. setItems stores the caller's list. Every position-based method
 * bounds-checks against it and falls back to null, -1 or false, and a null list counts as empty.
 */
package tunein.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tunein.library.opml.OpmlItem;

public class OptionsMenuAdapter extends BaseAdapter
{
    private List<OptionsMenuItem> mItems = null;
    
    /**
     * Reported by getViewTypeCount; types from OpmlItem.getType() must fall in 0 to 15 for view
     * recycling.
     */
    int itemTypeCount = 16;

    @Override
    public int getCount()
    {
        if (mItems != null)
        {
            return mItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if ((mItems != null) && (position >= 0) && (position < mItems.size()))
        {
            return mItems.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        if ((mItems != null) && (position >= 0) && (position < mItems.size()))
        {
            OpmlItem item = mItems.get(position).getItem();

            if (item != null)
            {
                return item.getType();
            }
        }

        // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so rows without an item are not recycled.
        return -1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if ((mItems != null) && (position >= 0) && (position < mItems.size()))
        {
            OpmlItem item = mItems.get(position).getItem();

            if (item != null)
            {
                return item.getView(convertView, parent);
            }
        }
        
        return null;
    }

    @Override
    public int getViewTypeCount()
    {
        return Math.max(1, itemTypeCount);
    }

    /**
     * Treats an entry as enabled when it has an item or a catalog, unlike isEnabled, which needs
     * an OpmlItem whose isEnabled() is true.
     */
    public boolean hasEnabledItem()
    {
        if (mItems != null)
        {
            for (OptionsMenuItem omi : mItems)
            {
                if ((omi.getItem() != null) || (omi.getCatalog() != null))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        if ((mItems != null) && (position >= 0) && (position < mItems.size()))
        {
            OpmlItem item = mItems.get(position).getItem();

            if ((item != null) && (item.isEnabled()))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public void setItems(List<OptionsMenuItem> items)
    {
        // Keeps the reference rather than a copy and does not call notifyDataSetChanged itself.
        mItems = items;
    }
}
