package tunein.library.account;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.Locale;

import tunein.authentication.AccountSettings;
import tunein.base.network.response.ErrorInfo;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.model.common.OpmlResponseObject;
import tunein.model.common.Platform;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AccountRequestFactory;
import tunein.network.response.HttpResponse;
import tunein.network.response.OpmlResponseObserver;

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
            post(activity, form("c", "resetPassword", "username", email), new AccountObserver() {
                @Override
                void onAccount(OpmlResponseObject.Element account) {
                    onSuccess(new SendPasswordResetResponse(account == null ? null : account.key));
                }

                @Override
                void onFailure(int errorType, HttpResponse response) {
                    continueOnFailure(errorType, response);
                }
            });
        }
    }

    /**
     * Signs in with a third-party platform's user id and access token, joining a new account when
     * the platform's user has none yet. The account is kept in AccountSettings before onSuccess.
     */
    public abstract static class OauthLogin {
        public abstract void onSuccess(OauthLoginResponse data);

        public abstract boolean continueOnFailure(int errorType, HttpResponse response);

        public void oauthLogin(Platform platform, String platformUserId, String accessToken) {
            login(Opml.getLoginAndAutoJoinToAccountViaThirdPartyLoginParams(platformUserId, accessToken, platform.getKey()));
        }

        /**
         * Logs in with a third-party login form as Opml builds it; its provider names the platform.
         */
        public void login(final String params) {
            post(TuneIn.get(), params, new AccountObserver() {
                @Override
                void onAccount(OpmlResponseObject.Element account) {
                    if (account == null) {
                        continueOnFailure(0, null);
                        return;
                    }
                    // The provider keys ("google", "facebook") are the account sources' names.
                    String provider = Uri.parse("?" + params).getQueryParameter("provider");
                    storeAccount(account, AccountSettings.AccountSource.valueOf(provider.toUpperCase(Locale.US)), null);
                    onSuccess(new OauthLoginResponse(account.key));
                }

                @Override
                void onFailure(int errorType, HttpResponse response) {
                    continueOnFailure(errorType, response);
                }
            });
        }
    }

    /**
     * Creates an account with a user name, e-mail and password, and signs in to it; the account
     * is kept in AccountSettings before onSuccess.
     */
    public abstract static class SignUp {
        public abstract void onSuccess(String username);

        public abstract boolean continueOnFailure(int errorType, HttpResponse response);

        public void signUp(String username, String email, final String password) {
            post(TuneIn.get(), form("c", "join", "username", username, "email", email, "password", password), new AccountObserver() {
                @Override
                void onAccount(OpmlResponseObject.Element account) {
                    if (account == null) {
                        continueOnFailure(0, null);
                        return;
                    }
                    storeAccount(account, AccountSettings.AccountSource.EMAIL, password);
                    onSuccess(account.key);
                }

                @Override
                void onFailure(int errorType, HttpResponse response) {
                    continueOnFailure(errorType, response);
                }
            });
        }
    }

    /**
     * Keeps a signed-in account from the server's account outline: its text is the display name,
     * its key the user name and its first child the user's guide id.
     */
    private static void storeAccount(OpmlResponseObject.Element account, AccountSettings.AccountSource source, String password) {
        AccountSettings.setIsUserLoggedIn(true);
        AccountSettings.setLoggedInData(source, account.key, password);
        AccountSettings.setDisplayName(account.text);
        if (account.children != null && account.children.length > 0) {
            AccountSettings.setGuideId(account.children[0].text);
        }
    }

    private static String form(String... keysAndValues) {
        Uri.Builder builder = new Uri.Builder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            builder.appendQueryParameter(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build().getEncodedQuery();
    }

    private static void post(Context context, String form, AccountObserver observer) {
        NetworkRequestExecutor.getInstance(context).executeRequest(new AccountRequestFactory().buildAccountFormRequest(form), observer);
    }

    /**
     * Splits an account reply into the account outline (null when the reply has none) and the
     * failures: the reply's status with its fault as the alert, or the network error with no
     * reply.
     */
    private abstract static class AccountObserver extends OpmlResponseObserver {
        abstract void onAccount(OpmlResponseObject.Element account);

        abstract void onFailure(int errorType, HttpResponse response);

        @Override
        public void onOpmlResponseSuccess(OpmlResponseObject responseObject) {
            onAccount(responseObject.body == null || responseObject.body.length == 0 ? null : responseObject.body[0]);
        }

        @Override
        public void onOpmlResponseError(OpmlResponseObject responseObject) {
            int status = 0;
            try {
                status = responseObject.head == null ? 0 : Integer.parseInt(responseObject.head.status);
            } catch (NumberFormatException e) {
                // no numeric status: the error type stays 0
            }
            onFailure(status, new HttpResponse(new String[]{responseObject.getErrorMessage()}));
        }

        @Override
        public void onResponseError(ErrorInfo errorInfo) {
            onFailure(errorInfo.getErrorCode(), null);
        }
    }
}
