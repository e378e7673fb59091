package tunein.leanback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tunein.library.opml.GroupAdapter;

/**
 * Loads an OPML list from a URL in the background and hands its items to a target (a TV screen),
 * if the target is still there.
 */
public abstract class OpmlController<T> {
    private final WeakReference<T> mTarget;

    public OpmlController(T target) {
        mTarget = new WeakReference<>(target);
    }

    /**
     * Lets the controller put a header item for the list's head (title, subtitle, images) into
     * items; returns true when it did.
     */
    protected abstract boolean addHeader(String title, String subtitle, String imageUrl, String logoUrl,
                                         ArrayList<GroupAdapter.Item> items);

    protected abstract void onDataLoaded(List<GroupAdapter.Item> data, T target);

    public void loadData(String url) {
        throw new UnsupportedOperationException("not written yet");
    }
}
