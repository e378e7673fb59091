package tunein.model.common;

/**
 * The third-party platforms a user can sign in with.
 */
public enum Platform {
    Google("google"),
    Facebook("facebook");

    private final String mKey;

    Platform(String key) {
        mKey = key;
    }

    /**
     * The provider key sent with a third-party login.
     */
    public String getKey() {
        return mKey;
    }
}
