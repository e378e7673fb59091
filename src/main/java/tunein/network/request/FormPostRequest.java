/*
 * Carries either a field map or an already encoded body, never both, and passes them to
 * FormRequest when the Volley request is created. FormRequest sends the body string when it is
 * set; otherwise it sends the body Volley builds from the map.
 */
package tunein.network.request;

import com.android.volley.Request;

import java.util.Map;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.volley.FormRequest;

/**
 * A form POST: the fields come as a map or as an already encoded body.
 */
public class FormPostRequest<T> extends BaseRequest<T> {
    private final Map<String, String> mParams;
    private final String mBody;

    public FormPostRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, Map<String, String> params) {
        super(url, trackingCategory, parser);
        mParams = params;
        // Each constructor leaves exactly one of the two fields non-null.
        mBody = null;
    }

    public FormPostRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, String body) {
        super(url, trackingCategory, parser);
        mParams = null;
        mBody = body;
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        // Both values are passed even though one is null; FormRequest checks the body first.
        return new FormRequest<>(Request.Method.POST, mUrl, mTrackingCategory, mParams, mBody, responseHandler);
    }
}
