/** Stand-in for Google Play services' Status: a status code and message; never has a resolution. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender.SendIntentException;

/**
 * Has no equals method, so two statuses with the same code and message are not equal. Play
 * services' Status compares them by value.
 */
public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status(CommonStatusCodes.SUCCESS);

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws SendIntentException {
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
