/** Stand-in for the Branch SDK's BranchError: an error code and message. */
package io.branch.referral;

public class BranchError {
    private final int mErrorCode;
    private final String mMessage;

    public BranchError(String message, int errorCode) {
        mMessage = message;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
