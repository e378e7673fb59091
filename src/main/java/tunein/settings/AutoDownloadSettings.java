/*
 * Static getters and setters for auto-download options, each forwarding one fixed key to the
 * cached main settings from SettingsFactory. SettingsFactory.init must have run first, or every
 * call fails on a null instance. Defaults are supplied at read time only, and nothing reaches the
 * store until a setter is called.
 */
package tunein.settings;

public class AutoDownloadSettings {
    public static boolean getAutoDownloadEnabled() {
        // Auto-download stays off until explicitly enabled; a missing key reads as false.
        return SettingsFactory.getMainSettings().readPreference("auto_download_enabled_key", false);
    }

    public static boolean getAutoDownloadFeatureAvailable() {
        return SettingsFactory.getMainSettings().readPreference("auto_download_feature_available_key", false);
    }

    public static boolean getAutoDownloadIncludeRecents() {
        // Unlike most flags here, recents are included by default.
        return SettingsFactory.getMainSettings().readPreference("auto_download_include_recents_key", true);
    }

    public static String getAutoDownloadItemToken() {
        // With a null default, a missing token reads as null. Through the provider-backed store an
        // empty stored string also comes back as null, because empty values fall back to the
        // default.
        return SettingsFactory.getMainSettings().readPreference("auto_download_item_token_key", null);
    }

    public static int getAutoDownloadMaxRetryCount() {
        return SettingsFactory.getMainSettings().readPreference("auto_download_max_retry_count_key", 0);
    }

    /**
     * One retained topic per program unless configured otherwise.
     */
    public static int getAutoDownloadRetainedTopicsPerProgram() {
        return SettingsFactory.getMainSettings().readPreference("auto_download_retained_topics_per_program_key", 1);
    }

    /**
     * The current retry count and its maximum are separate keys, both starting at 0; nothing here
     * compares them.
     */
    public static int getAutoDownloadRetryCount() {
        return SettingsFactory.getMainSettings().readPreference("auto_download_retry_count_key", 0);
    }

    public static long getAutoDownloadRetryIntervalInSeconds() {
        // The default retry interval is 3600 seconds, one hour.
        return SettingsFactory.getMainSettings().readPreference("auto_download_retry_interval_in_seconds_key", 3600L);
    }

    public static String getAutoDownloadToken() {
        return SettingsFactory.getMainSettings().readPreference("auto_download_token_key", null);
    }

    /**
     * Defaults to true, so the not-scheduled check stays on until turned off. Its setter is
     * setCheckAutoDownloadNotScheduled, which writes the same key.
     */
    public static boolean getCheckAutoDownloadsNotScheduled() {
        return SettingsFactory.getMainSettings().readPreference("check_auto_download_not_scheduled_key", true);
    }

    public static void setAutoDownloadEnabled(boolean newEnabledValue) {
        SettingsFactory.getMainSettings().writePreference("auto_download_enabled_key", newEnabledValue);
    }

    public static void setAutoDownloadFeatureAvailable(boolean enabled) {
        SettingsFactory.getMainSettings().writePreference("auto_download_feature_available_key", enabled);
    }

    public static void setAutoDownloadIncludeRecents(boolean includeRecents) {
        SettingsFactory.getMainSettings().writePreference("auto_download_include_recents_key", includeRecents);
    }

    public static void setAutoDownloadItemToken(String autoDownloadItemToken) {
        SettingsFactory.getMainSettings().writePreference("auto_download_item_token_key", autoDownloadItemToken);
    }

    public static void setAutoDownloadMaxRetryCount(int autoDownloadMaxRetryCount) {
        SettingsFactory.getMainSettings().writePreference("auto_download_max_retry_count_key", autoDownloadMaxRetryCount);
    }

    public static void setAutoDownloadRetainedTopicsPerProgram(int retainedTopicsPerProgram) {
        SettingsFactory.getMainSettings().writePreference("auto_download_retained_topics_per_program_key", retainedTopicsPerProgram);
    }

    public static void setAutoDownloadRetryCount(int autoDownloadRetryCount) {
        SettingsFactory.getMainSettings().writePreference("auto_download_retry_count_key", autoDownloadRetryCount);
    }

    public static void setAutoDownloadRetryIntervalInSeconds(long autoDownloadRetryIntervalInSeconds) {
        SettingsFactory.getMainSettings().writePreference("auto_download_retry_interval_in_seconds_key", autoDownloadRetryIntervalInSeconds);
    }

    public static void setAutoDownloadToken(String autoDownloadToken) {
        SettingsFactory.getMainSettings().writePreference("auto_download_token_key", autoDownloadToken);
    }

    public static void setCheckAutoDownloadNotScheduled(boolean newValue) {
        SettingsFactory.getMainSettings().writePreference("check_auto_download_not_scheduled_key", newValue);
    }
}
