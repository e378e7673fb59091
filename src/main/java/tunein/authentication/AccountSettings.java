/*
 * Stores the signed-in account in the main settings: a logged-in flag, the sign-in source with its
 * username and password, the guide id, display name and profile and header image URLs. Every
 * accessor is static and reads or writes one preference key per call, so the class itself holds no
 * state.
 */
package tunein.authentication;

import tunein.settings.Settings;
import tunein.settings.SettingsFactory;

/**
 * The signed-in account: login state, how it signed in, its credentials, guide id, display name
 * and images.
 */
public class AccountSettings {
    /**
     * Keys of the main settings store; renaming one leaves values saved under the old key unread.
     */
    private static final String KEY_LOGGED_IN = "account.isUserLoggedIn";
    private static final String KEY_SOURCE = "account.source";
    private static final String KEY_USERNAME = "account.username";
    private static final String KEY_PASSWORD = "account.password";
    private static final String KEY_GUIDE_ID = "account.guideId";
    private static final String KEY_DISPLAY_NAME = "account.displayName";
    private static final String KEY_PROFILE_IMAGE = "account.profileImage";
    private static final String KEY_HEADER_IMAGE = "account.headerImage";

    /** How the account signed in. */
    public enum AccountSource {
        EMAIL,
        FACEBOOK,
        GOOGLE
    }

    /**
     * Looked up on every access rather than held, so reads and writes follow whatever
     * SettingsFactory returns at that moment.
     */
    private static Settings settings() {
        return SettingsFactory.getMainSettings();
    }

    public static boolean isUserLoggedIn() {
        return settings().readPreference(KEY_LOGGED_IN, false);
    }

    public static void setIsUserLoggedIn(boolean loggedIn) {
        settings().writePreference(KEY_LOGGED_IN, loggedIn);
    }

    public static void setLoggedInData(AccountSource source, String username, String password) {
        // The source is saved by enum constant name, so renaming a constant changes what is
        // stored; none of these three writes touches the logged-in flag.
        settings().writePreference(KEY_SOURCE, source.name());
        settings().writePreference(KEY_USERNAME, username);
        settings().writePreference(KEY_PASSWORD, password);
    }

    public static String getUsername() {
        // String getters fall back to an empty string when nothing is stored.
        return settings().readPreference(KEY_USERNAME, "");
    }

    public static String getGuideId() {
        return settings().readPreference(KEY_GUIDE_ID, "");
    }

    public static void setGuideId(String guideId) {
        settings().writePreference(KEY_GUIDE_ID, guideId);
    }

    public static String getDisplayName() {
        return settings().readPreference(KEY_DISPLAY_NAME, "");
    }

    public static void setDisplayName(String displayName) {
        settings().writePreference(KEY_DISPLAY_NAME, displayName);
    }

    public static String getProfileImage() {
        return settings().readPreference(KEY_PROFILE_IMAGE, "");
    }

    public static void setProfileImage(String url) {
        settings().writePreference(KEY_PROFILE_IMAGE, url);
    }

    public static String getHeaderImage() {
        return settings().readPreference(KEY_HEADER_IMAGE, "");
    }

    public static void setHeaderImage(String url) {
        settings().writePreference(KEY_HEADER_IMAGE, url);
    }
}
