package tunein.network.request;

import com.android.volley.Request;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.library.opml.Opml;
import tunein.network.request.volley.BasicApiRequest;

/**
 * Fetches the app config, never from the cache. A signed request carries the device's standard
 * query parameters.
 */
public class AppConfigRequest<T> extends BaseRequest<T> {
    private final boolean mSignRequest;

    public AppConfigRequest(String url, boolean signRequest, NetworkResponseParser<T> parser) {
        super(url, null, parser);
        mSignRequest = signRequest;
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        String url = mSignRequest ? Opml.getCorrectUrlImpl(mUrl, false, false) : mUrl;
        BasicApiRequest<T> request = new BasicApiRequest<>(Request.Method.GET, url, mTrackingCategory, responseHandler);
        request.setShouldCache(false);
        return request;
    }
}
