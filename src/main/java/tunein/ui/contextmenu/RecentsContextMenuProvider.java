package tunein.ui.contextmenu;

import android.content.Context;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

/**
 * Context menu for the rows of the recents list: play an item again, or remove it from recents.
 */
public class RecentsContextMenuProvider implements IContextMenuProvider {
    protected final Context ctx;

    public RecentsContextMenuProvider(Context context) {
        ctx = context;
    }

    public boolean initContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean handleContextItemSelection(MenuItem item) {
        throw new UnsupportedOperationException("not written yet");
    }
}
