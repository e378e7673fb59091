package tunein.library.account;

import android.app.Activity;

import tunein.model.common.Platform;
import tunein.network.response.HttpResponse;

/**
 * Account calls whose outcome comes back to onSuccess, or to continueOnFailure with the error
 * type and the server's reply (null when there was none).
 */
public class AccountRequests {

    /**
     * Mails the account's owner a link to reset the password.
     */
    public abstract static class SendPasswordReset {
        public abstract void onSuccess(SendPasswordResetResponse data);

        /**
         * Returns whether the caller wants the request to carry on after the failure.
         */
        public abstract boolean continueOnFailure(int errorType, HttpResponse response);

        public void sendForgotPassword(String email, Activity activity) {
            throw new UnsupportedOperationException("not written yet");
        }
    }

    /**
     * Signs in with a third-party platform's user id and access token.
     */
    public abstract static class OauthLogin {
        public abstract void onSuccess(OauthLoginResponse data);

        public abstract boolean continueOnFailure(int errorType, HttpResponse response);

        public void oauthLogin(Platform platform, String platformUserId, String accessToken) {
            throw new UnsupportedOperationException("not written yet");
        }
    }
}
