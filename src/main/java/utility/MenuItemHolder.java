/*
 * Caches MenuItem lookups by id in front of a Menu, and can preload a list of ids in the
 * constructor.
 */
package utility;

import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

public class MenuItemHolder {

    private SparseArray<MenuItem> mMenuItemsById = new SparseArray();
    private Menu mMenu = null;

    public MenuItemHolder(Menu menu) {
        this(menu, (int[]) null);
    }

    public MenuItemHolder(Menu menu, int[] menuItemIds) {
        if (menu == null) {
            throw new IllegalArgumentException("menu");
        }
        mMenu = menu;
        if (menuItemIds != null) {
            for (int id : menuItemIds) {
                MenuItem item = menu.findItem(id);
                mMenuItemsById.put(id, item);
            }
        }
    }

    public MenuItem findItem(int id) {
        MenuItem item = mMenuItemsById.get(id);
        // Misses, ids preloaded as null among them, fall back to the menu; only items that are
        // found get cached, so an absent id is looked up every time.
        if (item == null) {
            item = mMenu.findItem(id);
            if (item != null) {
                mMenuItemsById.put(id, item);
            }
        }
        return item;
    }
}
