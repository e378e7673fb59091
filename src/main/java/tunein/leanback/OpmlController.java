package tunein.leanback;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tunein.base.network.INetworkProvider;
import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.base.network.parser.StringResponseParser;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.OpmlCatalog;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.player.TuneInGuideCategory;

/**
 * Loads an OPML list from a URL in the background and hands its items to a target (a TV screen),
 * if the target is still there.
 */
public abstract class OpmlController<T> {
    private static final String LOG_TAG = LogHelper.getTag(OpmlController.class);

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

    /**
     * A list whose head does not say status 200 is a failure: it is logged and nothing is handed
     * on.
     */
    public void loadData(String url) {
        BasicRequest<List<GroupAdapter.Item>> request = new BasicRequest<>(url, RequestTrackingCategory.LEGACY_OPML, new OpmlListParser());
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request, new INetworkProvider.INetworkProviderObserver<List<GroupAdapter.Item>>() {
            @Override
            public void onResponseSuccess(Response<List<GroupAdapter.Item>> response) {
                T target = mTarget.get();
                if (target == null) {
                    return;
                }
                onDataLoaded(response.getResponseData(), target);
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                LogHelper.d(LOG_TAG, "OPML list failed: " + errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * The head may add a header item; the body's outlines become the items after it.
     */
    private class OpmlListParser extends NetworkResponseParserAdapter<List<GroupAdapter.Item>, String> {
        OpmlListParser() {
            super(new StringResponseParser());
        }

        @Override
        protected List<GroupAdapter.Item> convert(String response) {
            try {
                JSONObject catalog = new JSONObject(response);
                JSONObject head = catalog.getJSONObject("head");
                if (!"200".equals(head.optString("status"))) {
                    throw new IllegalStateException("OPML status " + head.optString("status") + ": " + head.optString("fault"));
                }
                ArrayList<GroupAdapter.Item> items = new ArrayList<>();
                addHeader(head.optString("title"), head.optString("subtitle"), head.optString("image"), head.optString("logo"), items);
                OpmlCatalog.parseDirectory(items, catalog.optJSONArray("body"), false, TuneInGuideCategory.None);
                return items;
            } catch (JSONException e) {
                throw new IllegalStateException("OPML parse exception", e);
            }
        }
    }
}
