/*
 * Offers Play and Delete for recents rows that carry a guide id, and acts on the choice. Play
 * starts playback of that guide id through PlaybackHelper. Delete removes the guide id from
 * recents through a new RecentsController. Menu ids are ContextMenuCommand ordinals, and the
 * handler compares them one by one.
 */
package tunein.ui.contextmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import tunein.helpers.PlaybackHelper;
import tunein.library.R;
import tunein.library.opml.OpmlItem;
import tunein.recents.RecentsController;

/**
 * Context menu for the rows of the recents list: play an item again, or remove it from recents.
 */
public class RecentsContextMenuProvider implements IContextMenuProvider {
    protected final Context ctx;

    public RecentsContextMenuProvider(Context context) {
        ctx = context;
    }

    /**
     * Offers play and delete for a row that names a guide item.
     */
    public boolean initContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        OpmlItem row = ContextMenuHelper.getOpmlItem(view, menuInfo);
        // Rows without a guide id get no menu, since both commands act on that id.
        if (row == null || TextUtils.isEmpty(row.getGuideId())) {
            return false;
        }
        menu.setHeaderTitle(row.getName());
        menu.add(Menu.NONE, ContextMenuCommand.Play.ordinal(), 0, ctx.getString(R.string.menu_play));
        menu.add(Menu.NONE, ContextMenuCommand.Delete.ordinal(), 1, ctx.getString(R.string.menu_delete));
        return true;
    }

    public boolean handleContextItemSelection(MenuItem item) {
        OpmlItem row = ContextMenuHelper.extractContextOpmlItem(item);
        if (row == null) {
            return false;
        }
        // Ids other than Play and Delete fall through to false.
        if (item.getItemId() == ContextMenuCommand.Play.ordinal()) {
            PlaybackHelper.playItem(ctx, row.getGuideId(), true);
            return true;
        }
        if (item.getItemId() == ContextMenuCommand.Delete.ordinal()) {
            new RecentsController(ctx).removeRecent(row.getGuideId());
            return true;
        }
        return false;
    }
}
