package tunein.library.opml;

import java.util.List;

/**
 * Receives the progress of an OpmlCatalog's loads and the rows the user taps.
 */
public interface BrowserEventListener {
    void onBrowseStarted(OpmlCatalog catalog, List<GroupAdapter.Item> items, String title, int level, int catalogId);

    void onBrowseCompleted(OpmlCatalog catalog, List<GroupAdapter.Item> items, String title, int level, int catalogId, boolean containsAudio, boolean clear);

    void onBrowseError(OpmlCatalog catalog, int level, int catalogId);

    /**
     * Returns true when the tap was handled and the catalog should not open the item.
     */
    boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item);
}
