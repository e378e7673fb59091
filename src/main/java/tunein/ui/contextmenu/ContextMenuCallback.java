package tunein.ui.contextmenu;

import tunein.library.opml.OpmlItem;

/**
 * Told when a context menu command browses to (opens or plays) an item.
 */
public interface ContextMenuCallback {
    void onBrowseContextItem(OpmlItem item);
}
