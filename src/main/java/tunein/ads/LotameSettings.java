/*
 * Reads and writes the Lotame flag, the audience URL and the audience list in the app's main
 * settings. The list is stored as one comma-joined string, so an empty list and null both read
 * back as null.
 */
package tunein.ads;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import tunein.settings.Settings;
import tunein.settings.SettingsFactory;

/**
 * Whether Lotame audiences are fetched, where from, and the audiences last fetched.
 */
public class LotameSettings {
    private static final String KEY_LOTAME_ENABLED = "lotame.enabled";
    private static final String KEY_LOTAME_AUDIENCE_URL = "lotame.audienceUrl";
    private static final String KEY_LOTAME_AUDIENCES = "lotame.audiences";

    private static Settings getSettings() {
        return SettingsFactory.getMainSettings();
    }

    public static boolean isEnabled() {
        // Defaults to false when never written.
        return getSettings().readPreference(KEY_LOTAME_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        getSettings().writePreference(KEY_LOTAME_ENABLED, enabled);
    }

    public static String getAudienceUrl() {
        return getSettings().readPreference(KEY_LOTAME_AUDIENCE_URL);
    }

    public static void setAudienceUrl(String url) {
        getSettings().writePreference(KEY_LOTAME_AUDIENCE_URL, url);
    }

    /**
     * Null when none are known.
     */
    public static List<String> getAudiences() {
        String audiences = getSettings().readPreference(KEY_LOTAME_AUDIENCES, "");
        if (TextUtils.isEmpty(audiences)) {
            return null;
        }
        // Example: a stored "abc,def" yields [abc, def]; Arrays.asList gives a fixed-size list, so
        // callers cannot add to it or remove from it.
        return Arrays.asList(TextUtils.split(audiences, ","));
    }

    /**
     * Kept comma-separated; null clears them.
     */
    public static void setAudiences(List<String> audiences) {
        // An empty list joins to "", the same value that null writes, so getAudiences returns null
        // for both.
        getSettings().writePreference(KEY_LOTAME_AUDIENCES, audiences == null ? "" : TextUtils.join(",", audiences));
    }
}
