/** Stand-in for Google Play services' GoogleAuthUtil: hands out the OAuth token of the signed-in Google account; no network. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "google-token-";

    /** The token is the account's own, so the same account always gets the same token. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account");
        }
        return TOKEN_PREFIX + accountName;
    }
}
