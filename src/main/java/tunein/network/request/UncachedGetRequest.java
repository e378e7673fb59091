/*
 * Builds a plain GET BasicApiRequest on each send and turns off Volley's cache for it, so the
 * reply is neither served from the cache nor stored in it. AppConfigRequest builds on this class.
 */
package tunein.network.request;

import com.android.volley.Request;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.volley.BasicApiRequest;

/**
 * A GET that always goes to the server, never to the cache.
 */
public class UncachedGetRequest<T> extends BaseRequest<T> {

    public UncachedGetRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser) {
        super(url, trackingCategory, parser);
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        BasicApiRequest<T> request = new BasicApiRequest<>(Request.Method.GET, mUrl, mTrackingCategory, responseHandler);
        // Volley reads this flag when the request is queued, so it has to be set here, before the
        // request is returned.
        request.setShouldCache(false);
        return request;
    }
}
