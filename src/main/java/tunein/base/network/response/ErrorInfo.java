package tunein.base.network.response;

/**
 * A failed request: the HTTP status code (0 when there was no response) and a message.
 */
public class ErrorInfo {
    private final int mErrorCode;
    private final String mErrorMessage;

    public ErrorInfo(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
