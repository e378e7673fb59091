package tunein.library.opml;

import java.util.List;

import tunein.base.network.response.ErrorInfo;

/**
 * Supplies a catalog level's rows from the app itself instead of from an OPML URL.
 */
public abstract class OpmlCatalogProvider {

    /**
     * Receives the rows, or the reason there are none.
     */
    public interface OpmlCatalogResultHandler {
        void onCatalogLoaded(List<GroupAdapter.Item> items);

        void onCatalogFailed(ErrorInfo error);
    }

    public abstract void provideCatalog(OpmlCatalogResultHandler resultHandler);

    /**
     * Adds the rows to items and returns true when the provider answers with them at once. A
     * failure, or an answer that comes later, returns false.
     */
    public boolean Read(final List<GroupAdapter.Item> items) {
        final boolean[] loaded = new boolean[1];
        provideCatalog(new OpmlCatalogResultHandler() {
            @Override
            public void onCatalogLoaded(List<GroupAdapter.Item> result) {
                items.addAll(result);
                loaded[0] = true;
            }

            @Override
            public void onCatalogFailed(ErrorInfo error) {
                loaded[0] = false;
            }
        });
        return loaded[0];
    }

    /**
     * How long, in ms, the provided rows stay valid; 0 keeps them until invalidated.
     */
    public long getTimeout() {
        return 0;
    }
}
