package tunein.library.opml;

/**
 * The adapter for catalog rows: one view type per OpmlItem row kind.
 */
public class OpmlGroupAdapter extends GroupAdapter {
    @Override
    public int getViewTypeCount() {
        return OpmlItem.viewTypeFeedTile + 1;
    }
}
