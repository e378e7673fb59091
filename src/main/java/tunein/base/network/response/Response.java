/*
 * Pairs response data with its cache expiration time as an immutable value; ResponseHandler builds
 * one per successful result and gives that same object to every observer.
 */
package tunein.base.network.response;

/**
 * Response wrapper
 */
public class Response<T> {

    private final long mCacheExpirationTime;
    private final T mResponseData;

    /**
     * Constructor
     */
    public Response(T responseData, long cacheExpirationTime) {
        mResponseData = responseData;
        mCacheExpirationTime = cacheExpirationTime;
    }

    /**
     * Return cache expiration time
     */
    public long getCacheExpirationTime() {
        return mCacheExpirationTime;
    }

    /**
     * Return response data
     */
    public T getResponseData() {
        return mResponseData;
    }
}
