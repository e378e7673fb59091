/*
 * Wraps a URL, tracking category and response parser in a request whose Volley form is built as an
 * HTTP GET BasicApiRequest.
 */
package tunein.network.request;

import com.android.volley.Request;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.volley.BasicApiRequest;

public class BasicRequest<T> extends BaseRequest<T> {

    public BasicRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> networkParser) {
        super(url, trackingCategory, networkParser);
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        // The constructor's parser is not handed to the Volley request here; only the URL,
        // tracking category and handler are.
        return new BasicApiRequest<>(Request.Method.GET, mUrl, mTrackingCategory, responseHandler);
    }
}
