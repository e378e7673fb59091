/*
 * Holds a JSON text. When the request is run, it hands that text to a StringBodyRequest as a POST
 * body, with this request's URL and tracking category. The parser goes to the base request, and
 * the JSON is sent exactly as given.
 */
package tunein.network.request;

import com.android.volley.Request;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.volley.StringBodyRequest;

/**
 * Posts an account as JSON.
 */
public class AccountPostRequest<T> extends BaseRequest<T> {
    private final String mAccountJson;

    public AccountPostRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, String accountJson) {
        super(url, trackingCategory, parser);
        mAccountJson = accountJson;
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        // A new Volley request is built on each call, and each one carries the same stored body.
        return new StringBodyRequest<>(Request.Method.POST, mUrl, mTrackingCategory, mAccountJson, responseHandler);
    }
}
