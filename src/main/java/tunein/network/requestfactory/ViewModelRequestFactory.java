/*
 * Builds the network requests that fetch view-model collections for the root browse list, the home
 * screen, pushed paths and item tokens, plus menu requests. Each request pairs a URL with a
 * tracking category and a Gson parser. Every collection request shares VIEW_MODEL_NETWORK_PARSER,
 * which reads responses as GenericViewModelCollection. An empty or null token or URL falls back to
 * the root browse request.
 */
package tunein.network.requestfactory;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.model.viewmodels.GenericViewModelCollection;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.common.Menu;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;

public class ViewModelRequestFactory extends BaseRequestFactory {
    private static final String BASE = "categories";
    private static final String HOME = "home";
    private static final String ROOT = "root";

    /**
     * Binds the Gson parser to GenericViewModelCollection, so callers receive the result through
     * the IViewModelCollection interface.
     */
    public static class ViewModelDataParser extends GsonResponseParser<IViewModelCollection> {
        public ViewModelDataParser() {
            super(GenericViewModelCollection.class);
        }
    }

    /**
     * One instance is shared by the root, browse, home and push requests.
     */
    public static final ViewModelDataParser VIEW_MODEL_NETWORK_PARSER = new ViewModelDataParser();

    private BaseRequest<IViewModelCollection> buildRootBrowseRequest() {
        String url = buildUriWithPath(BASE, ROOT, getParams()).toString();
        return new BasicRequest<>(url, RequestTrackingCategory.BROWSE_ROOT, VIEW_MODEL_NETWORK_PARSER);
    }

    /**
     * A new single-entry map on each call, carrying viewmodel=true, for the URLs built from path
     * segments.
     */
    private SimpleArrayMap<String, String> getParams() {
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>(1);
        params.put("viewmodel", "true");
        return params;
    }

    /**
     * A non-empty token is used as the whole request URL as given, so no viewmodel parameter is
     * added to it.
     */
    public BaseRequest<IViewModelCollection> buildBrowseRequest(String itemToken) {
        if (TextUtils.isEmpty(itemToken)) {
            return buildRootBrowseRequest();
        }
        return new BasicRequest<>(itemToken, RequestTrackingCategory.BROWSE, VIEW_MODEL_NETWORK_PARSER);
    }

    public BaseRequest<IViewModelCollection> buildHomeRequest() {
        String url = buildUriWithPath(BASE, HOME, getParams()).toString();
        return new BasicRequest<>(url, RequestTrackingCategory.HOME, VIEW_MODEL_NETWORK_PARSER);
    }

    /**
     * There is no empty check here, and each call creates a new parser bound to Menu.
     */
    public BaseRequest<Menu> buildMenuRequest(String itemToken) {
        return new BasicRequest<>(itemToken, RequestTrackingCategory.BROWSE_MENU, new GsonResponseParser<>(Menu.class));
    }

    /**
     * Unlike buildBrowseRequest, a non-empty value here is treated as a path segment under
     * categories, and the parameter is overwritten with the built URL.
     */
    public BaseRequest<IViewModelCollection> buildPushRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return buildRootBrowseRequest();
        }
        url = buildUriWithPath(BASE, url, getParams()).toString();
        return new BasicRequest<>(url, RequestTrackingCategory.BROWSE, VIEW_MODEL_NETWORK_PARSER);
    }
}
