package tunein.library.account;

/**
 * The reply to a password reset: the account it was sent for.
 */
public class SendPasswordResetResponse {
    private final String mUsername;

    public SendPasswordResetResponse(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
