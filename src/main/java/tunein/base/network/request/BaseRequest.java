/*
 * Holds what every request shares: its URL, tracking category, response parser and an optional
 * tag. Subclasses turn this data into an executable Volley request through createVolleyRequest,
 * wiring in the handler that receives the parsed result.
 */
package tunein.base.network.request;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.volley.BasicRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.RequestTrackingCategory;

/**
 * Base request functionality for all requests.
 */
public abstract class BaseRequest<T> {
    private final NetworkResponseParser<T> mResponseParser;
    protected final RequestTrackingCategory mTrackingCategory;
    /**
     * The only mutable field, set after construction with setTag.
     */
    private Object mTag;
    protected final String mUrl;

    public BaseRequest(String url, RequestTrackingCategory trackingCategory, NetworkResponseParser<T> nrParser) {
        mUrl = url;
        mResponseParser = nrParser;
        mTrackingCategory = trackingCategory;
    }

    /**
     * Each subclass picks the HTTP method and request body here, and the handler passed in
     * receives the parsed result.
     */
    public abstract BasicRequest<T> createVolleyRequest(ResponseHandler<T> responseHandler);

    public NetworkResponseParser<T> getResponseParser() {
        return mResponseParser;
    }

    public Object getTag() {
        return mTag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
