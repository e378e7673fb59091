package tunein.base.network.response;

/**
 * A request's parsed result and whether the call succeeded.
 */
public class NetworkResponse<T> {
    private final T mData;
    private final boolean mSuccessful;

    public NetworkResponse(T data, boolean successful) {
        mData = data;
        mSuccessful = successful;
    }

    public T getData() {
        return mData;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
