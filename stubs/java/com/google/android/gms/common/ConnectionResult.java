/** Stand-in for Google Play services' ConnectionResult: the outcome of a client connection; never resolvable. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender.SendIntentException;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    public int getErrorCode() {
        return SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws SendIntentException {
    }
}
