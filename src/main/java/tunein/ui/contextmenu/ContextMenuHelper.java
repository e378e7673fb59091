package tunein.ui.contextmenu;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;

import tunein.library.opml.OpmlItem;

/**
 * Helpers for context menus opened on OPML list rows.
 */
public class ContextMenuHelper {

    /**
     * The OPML item of the row the menu was opened on, or null.
     */
    public static OpmlItem extractContextOpmlItem(MenuItem item) {
        ContextMenuInfo menuInfo = item.getMenuInfo();
        if (!(menuInfo instanceof AdapterContextMenuInfo) || ((AdapterContextMenuInfo) menuInfo).targetView == null) {
            return null;
        }
        ViewParent parent = ((AdapterContextMenuInfo) menuInfo).targetView.getParent();
        return parent instanceof View ? getOpmlItem((View) parent, menuInfo) : null;
    }

    /**
     * The OPML item of the row of the list view that menuInfo names, or null.
     */
    public static OpmlItem getOpmlItem(View view, ContextMenuInfo menuInfo) {
        if (!(view instanceof AdapterView) || !(menuInfo instanceof AdapterContextMenuInfo)) {
            return null;
        }
        Object row = ((AdapterView<?>) view).getItemAtPosition(((AdapterContextMenuInfo) menuInfo).position);
        return row instanceof OpmlItem ? (OpmlItem) row : null;
    }
}
