package tunein.base.network.response;

/**
 * The outcome of an API call that returns nothing but success or an error description.
 */
public class BaseResponse {
    private final boolean mSuccess;
    private final String mErrorDescription;

    public BaseResponse(boolean success, String errorDescription) {
        mSuccess = success;
        mErrorDescription = errorDescription;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
