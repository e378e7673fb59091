/*
 * Wraps the ErrorInfo of a failed request for RequestListener.onRequestError. RequestListener
 * builds one from each error it receives.
 */
package tunein.network;

import tunein.base.network.response.ErrorInfo;

/**
 * Why a request failed.
 */
public class RequestError {
    private final ErrorInfo mErrorInfo;

    public RequestError(ErrorInfo errorInfo) {
        mErrorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }
}
