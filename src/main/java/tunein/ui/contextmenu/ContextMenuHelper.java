package tunein.ui.contextmenu;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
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
        if (!(menuInfo instanceof AdapterContextMenuInfo)) {
            return null;
        }
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        if (info.targetView == null) {
            return null;
        }
        ViewParent parent = info.targetView.getParent();
        if (!(parent instanceof AdapterView)) {
            return null;
        }
        Object row = ((AdapterView<?>) parent).getItemAtPosition(info.position);
        return row instanceof OpmlItem ? (OpmlItem) row : null;
    }
}
