package tunein.network.request.volley;

import tunein.base.network.request.volley.BasicRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.RequestTrackingCategory;

/**
 * A Volley request to the app's APIs, tracked under its category's name.
 */
public class BasicApiRequest<T> extends BasicRequest<T> {

    public BasicApiRequest(int method, String url, RequestTrackingCategory trackingCategory, ResponseHandler<T> responseHandler) {
        super(method, url, trackingCategory == null ? null : trackingCategory.name(), responseHandler);
    }
}
