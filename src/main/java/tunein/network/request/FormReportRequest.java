/*
 * Reuses the request that FormPostRequest builds. When retry is off, it swaps in a retry policy
 * with zero retries and Volley's default timeout and backoff. The map constructor always retries;
 * only the encoded-body constructor lets the caller choose.
 */
package tunein.network.request;

import com.android.volley.DefaultRetryPolicy;

import java.util.Map;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.volley.BasicRequest;
import tunein.base.network.response.ResponseHandler;

/**
 * A report posted as a form. A report sent with retry off is tried once only.
 */
public class FormReportRequest<T> extends FormPostRequest<T> {
    private final boolean mRetry;

    public FormReportRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, Map<String, String> params) {
        super(url, trackingCategory, parser, params);
        mRetry = true;
    }

    public FormReportRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> parser, String body, boolean retry) {
        super(url, trackingCategory, parser, body);
        mRetry = retry;
    }

    @Override
    public BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler) {
        BasicRequest<T> request = super.createVolleyRequest(responseHandler);
        if (!mRetry) {
            // With 0 retries there is a single attempt: after a timeout the request fails without
            // Volley resending the report.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        return request;
    }
}
