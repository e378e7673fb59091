package tunein.network.request.volley;

import java.nio.charset.StandardCharsets;

import tunein.base.network.response.ResponseHandler;
import tunein.network.request.RequestTrackingCategory;

/**
 * A Volley request that sends a fixed JSON text as its body. Posts never come from the cache.
 */
public class StringBodyRequest<T> extends BasicApiRequest<T> {
    private final String mBody;

    public StringBodyRequest(int method, String url, RequestTrackingCategory trackingCategory, String body, ResponseHandler<T> responseHandler) {
        super(method, url, trackingCategory, responseHandler);
        mBody = body;
        if (method != Method.GET) {
            setShouldCache(false);
        }
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
