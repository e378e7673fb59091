package tunein.network.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.Map;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.volley.FormRequest;

/**
 * A report posted as a form. A report sent with retry off is tried once only.
 */
public class FormReportRequest<T> extends BaseRequest<T> {
    private final Map<String, String> mParams;
    private final String mBody;
    private final boolean mRetry;

    public FormReportRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, Map<String, String> params) {
        super(url, trackingCategory, parser);
        mParams = params;
        mBody = null;
        mRetry = true;
    }

    public FormReportRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, String body, boolean retry) {
        super(url, trackingCategory, parser);
        mParams = null;
        mBody = body;
        mRetry = retry;
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        FormRequest<T> request = new FormRequest<>(Request.Method.POST, mUrl, mTrackingCategory, mParams, mBody, responseHandler);
        if (!mRetry) {
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        return request;
    }
}
