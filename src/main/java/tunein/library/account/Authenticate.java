package tunein.library.account;

import com.google.gson.JsonObject;

import tunein.authentication.AccountSettings;
import tunein.authentication.AuthResult;
import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AccountRequestFactory;

/**
 * Signs in to the app's account with one provider; the outcome comes back through the two
 * callbacks on the main thread.
 */
public abstract class Authenticate {
    public static final String PROVIDER_PASSWORD = "password";

    private final String mProvider;

    public Authenticate(String provider) {
        mProvider = provider;
    }

    protected abstract void onAuthenticationError(AuthenticateError authenticateErrorCode, String message, String rawResponse);

    protected abstract void onAuthenticationSuccess(String guideId, String userName);

    /**
     * Signs in with an e-mail (or user name) and password. On success the account's guide id and
     * display name are kept in AccountSettings; the caller stores the login itself.
     */
    public void email(String userName, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("provider", mProvider);
        account.addProperty("username", userName);
        account.addProperty("password", password);

        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(new AccountRequestFactory().buildVerifyAccountRequest(account.toString()),
                new INetworkProvider.INetworkProviderObserver<AuthResult>() {
                    @Override
                    public void onResponseSuccess(Response<AuthResult> response) {
                        AuthResult result = response.getResponseData();
                        if (!"200".equals(result.getStatus())) {
                            onAuthenticationError(getError(result.getStatus()), result.getMessage(), null);
                            return;
                        }
                        AccountSettings.setGuideId(result.getUserId());
                        AccountSettings.setDisplayName(result.getText());
                        onAuthenticationSuccess(result.getUserId(), result.getKey());
                    }

                    @Override
                    public void onResponseError(ErrorInfo errorInfo) {
                        onAuthenticationError(AuthenticateError.NETWORK_ERROR, errorInfo.getErrorMessage(), null);
                    }
                });
    }

    /**
     * The server answers a wrong user name or password with status 401 and a locked account with
     * 403.
     */
    private static AuthenticateError getError(String status) {
        if ("401".equals(status)) {
            return AuthenticateError.INVALID_CREDENTIALS;
        }
        if ("403".equals(status)) {
            return AuthenticateError.ACCOUNT_LOCKED;
        }
        return AuthenticateError.UNKNOWN;
    }
}
