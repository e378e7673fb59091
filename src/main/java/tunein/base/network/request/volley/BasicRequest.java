/*
 * Runs a Volley request that parses responses with the handler's parser and records timings, size,
 * status and errors as the request moves through Volley. The library calls addMarker at each
 * stage, parseNetworkResponse or parseNetworkError once the network stage finishes, and then marks
 * delivery. Each of these writes fields that deliverMetrics reads at delivery to build one
 * RequestMetrics for each observer. Observers therefore need to be added before the response is
 * delivered.
 */
package tunein.base.network.request.volley;

import android.os.SystemClock;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.List;

import tunein.base.network.INetworkProvider.IRequestMetricsObserver;
import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.response.ResponseHandler;

import utility.StringUtils;

/**
 * Volley requests.
 */
public abstract class BasicRequest<T> extends Request<T> {
    private static final String LOG_TAG = BasicRequest.class.getSimpleName();
    private long mCacheExpirationTime;
    private boolean mCached;
    private final long mCreateTime;
    private String mErrorMessage;
    private final List<IRequestMetricsObserver> mMetricsObservers = new ArrayList<>();
    private long mNetworkCompleteTime;
    private long mParseCompleteTime;
    private final NetworkResponseParser<T> mResponseParser;
    private int mResponseBytes;
    private int mResponseCode;
    private final ResponseHandler<T> mResponseHandler;
    private boolean mSuccess;
    private final String mTrackingCategory;
    private long mUnqueueTime;

    /**
     * Builds the metrics object only when someone is listening. Each observer is isolated, so one
     * that throws is logged and the rest still run.
     */
    private void deliverMetrics() {
        if (mMetricsObservers.size() > 0) {
            RequestMetrics metrics = new RequestMetrics(mCached, mTrackingCategory, mCreateTime, mUnqueueTime, mNetworkCompleteTime, mParseCompleteTime, mResponseBytes, mSuccess, mResponseCode, mErrorMessage);
            for (IRequestMetricsObserver observer : mMetricsObservers) {
                try {
                    observer.handleMetrics(metrics);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error handling request metrics", e);
                }
            }
        }
    }

    /**
     * Volley calls this with its stage tags. The network queue take stamps the dequeue time, a
     * cache hit flags the result as cached, and the posting of either a response or an error
     * triggers the metrics delivery.
     */
    public final void addMarker(String tag) {
        super.addMarker(tag);
        if ("network-queue-take".equals(tag)) {
            mUnqueueTime = SystemClock.elapsedRealtime();
        } else if ("cache-hit".equals(tag)) {
            mCached = true;
        } else if ("post-response".equals(tag)) {
            deliverMetrics();
        } else if ("post-error".equals(tag)) {
            deliverMetrics();
        }
    }

    public void addMetricsObserver(IRequestMetricsObserver observer) {
        mMetricsObservers.add(observer);
    }

    /**
     * The creation time stamped here is the base for queue time in RequestMetrics.
     */
    public BasicRequest(int method, String url, String trackingCategory, ResponseHandler<T> responseHandler) {
        super(method, url, responseHandler);
        mResponseParser = responseHandler.getResponseParser();
        mResponseHandler = responseHandler;
        mCreateTime = SystemClock.elapsedRealtime();
        mTrackingCategory = trackingCategory;
    }

    /**
     * Passes along the cache lifetime taken from the response headers, which stays 0 when no
     * headers were parsed.
     */
    protected final void deliverResponse(T response) {
        mResponseHandler.onResponse(response, mCacheExpirationTime);
    }

    protected void observeParseError(Exception ex, NetworkResponse networkResponse) {
    }

    /**
     * Takes the status code only when the server actually answered. The error text is generalized
     * before being stored for the metrics.
     */
    protected final VolleyError parseNetworkError(VolleyError volleyError) {
        mNetworkCompleteTime = SystemClock.elapsedRealtime();
        if (volleyError.networkResponse != null) {
            mResponseCode = volleyError.networkResponse.statusCode;
        }
        mErrorMessage = StringUtils.generalizeNetworkErrorMessage(volleyError.toString());
        return super.parseNetworkError(volleyError);
    }

    /**
     * Always records the parse end time and status code in the finally block, whether parsing
     * succeeds or fails. Any parser exception becomes a ParseError response instead of escaping
     * into Volley.
     */
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            mNetworkCompleteTime = SystemClock.elapsedRealtime();
            mResponseBytes = response.data != null ? response.data.length : 0;
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            if (cacheEntry != null) {
                // The ttl is kept for deliverResponse even when the entry itself is dropped below.
                mCacheExpirationTime = cacheEntry.ttl;
                // A zero ttl means the response must not be cached
                if (cacheEntry.ttl == 0L) {
                    cacheEntry = null;
                }
            }
            // mSuccess is set only after the parser returns, so a parse failure leaves it false
            // for the metrics.
            Response<T> success = Response.success(this.mResponseParser.parse(response), cacheEntry);
            mSuccess = true;
            return success;
        } catch (Exception ex) {
            mErrorMessage = StringUtils.generalizeNetworkErrorMessage(ex.toString());
            observeParseError(ex, response);
            Response<T> error = Response.error(new ParseError(ex));
            return error;
        } finally {
            mParseCompleteTime = SystemClock.elapsedRealtime();
            mResponseCode = response.statusCode;
        }
    }
}
