package tunein.library.account;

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
     * Signs in with an e-mail (or user name) and password.
     */
    public void email(String userName, String password) {
        throw new UnsupportedOperationException("not written yet");
    }
}
