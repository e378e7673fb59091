package tunein.network.request.volley;

import com.android.volley.AuthFailureError;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import tunein.base.network.response.ResponseHandler;
import tunein.network.request.RequestTrackingCategory;

/**
 * A Volley request that posts form fields, given either as a map or as an already encoded body.
 * Posts never come from the cache.
 */
public class FormRequest<T> extends BasicApiRequest<T> {
    private final Map<String, String> mParams;
    private final String mBody;

    public FormRequest(int method, String url, RequestTrackingCategory trackingCategory, Map<String, String> params, String body, ResponseHandler<T> responseHandler) {
        super(method, url, trackingCategory, responseHandler);
        mParams = params;
        mBody = body;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody != null) {
            return mBody.getBytes(StandardCharsets.UTF_8);
        }
        return super.getBody();
    }
}
