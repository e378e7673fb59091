/*
 * Turns the raw timestamps gathered by BasicRequest into stage durations in milliseconds, using
 * null where a stage did not happen. It also carries the request's outcome: cached flag, byte
 * count, status code, success and error text.
 */
package tunein.base.network.request.volley;

/**
 * Volley request metrics.
 */
public class RequestMetrics {
    private final boolean mCached;
    private final String mErrorMessage;
    private final Long mNetworkMs;
    private final Long mParseMs;
    private final Long mQueueMs;
    private final int mResponseBytes;
    private final int mResponseCode;
    private final boolean mSuccess;
    private final String mTrackingCategory;

    public RequestMetrics(boolean cached, String trackingCategory, long createTimestamp, long unqueueTimestamp, long networkCompleteTimestamp, long parseCompleteTimestamp, int responseBytes, boolean success, int responseCode, String errorMessage) {
        mTrackingCategory = trackingCategory;
        mCached = cached;
        // A zero dequeue stamp means the network queue was never reached, so queue time is null.
        // For example, created at 1000 and dequeued at 1050 gives 50.
        mQueueMs = unqueueTimestamp > 0 ? Long.valueOf(unqueueTimestamp - createTimestamp) : null;
        // Cached results skip the network, so no network time is reported for them. Not cached,
        // dequeued at 1050 and network done at 1250 gives 200.
        mNetworkMs = networkCompleteTimestamp <= 0 || cached ? null : Long.valueOf(networkCompleteTimestamp - unqueueTimestamp);
        Long parseMs;
        // Parse time runs from the network finish, or from creation for cached results. Network
        // done at 1250 and parse done at 1270 gives 20, while a cached result created at 1000 and
        // parsed at 1030 gives 30.
        if (parseCompleteTimestamp <= 0) {
            parseMs = null;
        } else if (cached) {
            parseMs = Long.valueOf(parseCompleteTimestamp - createTimestamp);
        } else {
            parseMs = Long.valueOf(parseCompleteTimestamp - networkCompleteTimestamp);
        }
        mParseMs = parseMs;
        mResponseBytes = responseBytes;
        mSuccess = success;
        mResponseCode = responseCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public Long getNetworkMs() {
        return mNetworkMs;
    }

    public Long getParseMs() {
        return mParseMs;
    }

    public int getResponseBytes() {
        return mResponseBytes;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getTrackingCategory() {
        return mTrackingCategory;
    }

    public boolean isCached() {
        return mCached;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
