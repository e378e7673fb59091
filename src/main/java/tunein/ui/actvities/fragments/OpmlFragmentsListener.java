package tunein.ui.actvities.fragments;

import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlItem;

/**
 * Implemented by the host of an OpmlFragment: handles a tapped item and keeps catalog snapshots.
 */
public interface OpmlFragmentsListener {
    /**
     * @return true when the host handled the item.
     */
    boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item);

    OpmlCatalog.Snapshot getCatalogSnapshot(String name);
}
