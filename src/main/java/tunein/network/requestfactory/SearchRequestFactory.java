/*
 * Builds view-model search requests. The query-only overload wraps the query in a one-entry map
 * and delegates to the map overload, which adds fixed parameters before building the URL.
 */
package tunein.network.requestfactory;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import tunein.base.network.request.BaseRequest;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;

/**
 * Builds search requests, answered with a view-model collection.
 */
public class SearchRequestFactory extends BaseRequestFactory {
    private static final String ENDPOINT = "search";

    public BaseRequest<IViewModelCollection> buildSearchRequest(String query, String itemToken) {
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("query", query);
        return buildSearchRequest(params, itemToken);
    }

    /**
     * Searches by the given attributes, each sent as a query parameter.
     */
    public BaseRequest<IViewModelCollection> buildSearchRequest(SimpleArrayMap<String, String> attributes, String itemToken) {
        // Working on a copy leaves the caller's map untouched by the puts below.
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>(attributes);
        // Because this is put after the copy, it overrides any viewmodel entry the caller passed.
        // A non-empty itemToken likewise overrides the caller's entry.
        params.put("viewmodel", "true");
        // A null or empty token adds nothing, so any itemToken already in the attributes is kept.
        if (!TextUtils.isEmpty(itemToken)) {
            params.put("itemToken", itemToken);
        }
        String url = buildUri(ENDPOINT, params).toString();
        return new BasicRequest<>(url, RequestTrackingCategory.SEARCH, ViewModelRequestFactory.VIEW_MODEL_NETWORK_PARSER);
    }
}
