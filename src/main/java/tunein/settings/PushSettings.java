/*
 * Wraps the main settings store with typed getters and setters for push registration state, each
 * under its own push.* key. The status records which flow is in progress, registration or
 * unregistration, as markFlowComplete reads it. When a flow ends, the status and the retry count
 * go back to 0. clearPushNotificationsState also wipes the token, the registered flag and the
 * version, but keeps the initial opt-in mark.
 */
package tunein.settings;

import android.content.Context;

/**
 * Push-notification registration state: token, registered flag, status, retries, version and
 * the initial opt-in mark.
 */
public class PushSettings {
    private static final String KEY_TOKEN = "push.token";
    private static final String KEY_REGISTERED = "push.registered";
    private static final String KEY_STATUS = "push.status";
    private static final String KEY_RETRIES = "push.retries";
    private static final String KEY_VERSION = "push.registrationVersion";
    private static final String KEY_INITIAL_OPT_IN = "push.initialOptIn";

    private static Settings settings() {
        return SettingsFactory.getMainSettings();
    }

    public static String getPushNotificationToken(Context context) {
        // Null until a token is written, and null again after a clear.
        return settings().readPreference(KEY_TOKEN, (String) null);
    }

    public static void setPushNotificationToken(Context context, String token) {
        settings().writePreference(KEY_TOKEN, token);
    }

    public static boolean isPushRegistered() {
        return settings().readPreference(KEY_REGISTERED, false);
    }

    public static int getPushNotificationRetries() {
        return settings().readPreference(KEY_RETRIES, 0);
    }

    public static void setPushNotificationRetries(int retries) {
        settings().writePreference(KEY_RETRIES, retries);
    }

    public static int getPushNotificationStatus() {
        return settings().readPreference(KEY_STATUS, 0);
    }

    public static void setPushNotificationStatus(int status) {
        settings().writePreference(KEY_STATUS, status);
    }

    public static boolean getPushNotificationInitialOptIn() {
        return settings().readPreference(KEY_INITIAL_OPT_IN, false);
    }

    /**
     * Only ever set to true here, and the clear below leaves it untouched.
     */
    public static void setPushNotificationInitialOptIn() {
        settings().writePreference(KEY_INITIAL_OPT_IN, true);
    }

    public static String getPushNotificationRegistrationVersion() {
        return settings().readPreference(KEY_VERSION, (String) null);
    }

    public static void setPushNotificationRegistrationVersion(String version) {
        settings().writePreference(KEY_VERSION, version);
    }

    /** Ends a registration (status 1) as registered, or an unregistration (status 2) as cleared. */
    public static void markFlowComplete() {
        // Status 2 means unregistering, so ending it drops all state, including the registered
        // flag. Null is passed because the clear does not read its context.
        if (getPushNotificationStatus() == 2) {
            clearPushNotificationsState(null);
            return;
        }
        // Any other status, 0 included, is treated as a finished registration.
        settings().writePreference(KEY_REGISTERED, true);
        setPushNotificationStatus(0);
        setPushNotificationRetries(0);
    }

    public static void clearPushNotificationsState(Context context) {
        settings().writePreference(KEY_TOKEN, (String) null);
        settings().writePreference(KEY_REGISTERED, false);
        settings().writePreference(KEY_VERSION, (String) null);
        // Resetting the status and retries here leaves no flow in progress after a clear.
        setPushNotificationStatus(0);
        setPushNotificationRetries(0);
    }
}
