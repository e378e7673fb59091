/*
 * Holds an access token, its refresh token and an absolute expiry in epoch milliseconds, and turns
 * an offset in seconds, given as text, into such an expiry.
 */
package tunein.model.user;

import android.text.TextUtils;

import tunein.log.LogHelper;

public class OAuthToken {
    private static final String LOG_TAG = LogHelper.getTag(OAuthToken.class);

    private final long mExpirationTime; // in milliseconds
    private final String mRefreshToken;
    private final String mToken;

    public OAuthToken(String authToken, String refreshToken, long expirationTime) {
        mToken = authToken;
        mRefreshToken = refreshToken;
        mExpirationTime = expirationTime;
    }

    /**
     * Reads the offset as whole seconds and adds it to startTime in milliseconds: start 1000 with
     * "60" gives 61000. A null or empty offset returns startTime unchanged. So does a non-numeric
     * one, which is also logged.
     */
    static long getExpirationFromOffset(long startTime, String offset) {
        long expTime = startTime;

        if (!TextUtils.isEmpty(offset)) {
            try {
                expTime += Long.parseLong(offset) * 1000;
            } catch (NumberFormatException e) {
                LogHelper.w(LOG_TAG, "Invalid offset: " + offset, e);
            }
        }

        return expTime;
    }

    public static long getExpirationFromOffset(String offset) {
        return getExpirationFromOffset(System.currentTimeMillis(), offset);
    }

    public long getExpirationTime() {
        return mExpirationTime;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getToken() {
        return mToken;
    }
}
