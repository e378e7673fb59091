package tunein.library.account;

/**
 * The account a third-party login signed in to.
 */
public class OauthLoginResponse {
    private final String mUsername;

    public OauthLoginResponse(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
