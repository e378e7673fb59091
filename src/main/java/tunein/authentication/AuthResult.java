package tunein.authentication;

/**
 * The result of an account check: the server's status and message, and the account's type, text,
 * key, user id and token.
 */
public class AuthResult {
    private final String mStatus;
    private final String mMessage;
    private final String mType;
    private final String mText;
    private final String mKey;
    private final String mUserId;
    private final String mToken;

    public AuthResult(String status, String message, String type, String text, String key, String userId, String token) {
        mStatus = status;
        mMessage = message;
        mType = type;
        mText = text;
        mKey = key;
        mUserId = userId;
        mToken = token;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getText() {
        return mText;
    }

    public String getKey() {
        return mKey;
    }

    public String getUserId() {
        return mUserId;
    }
}
