package tunein.ads;

import android.text.TextUtils;

import java.util.List;

import tunein.settings.Settings;
import tunein.settings.SettingsFactory;

/**
 * Whether Lotame audiences are fetched, and the audiences last fetched.
 */
public class LotameSettings {
    private static final String KEY_LOTAME_ENABLED = "lotame.enabled";
    private static final String KEY_LOTAME_AUDIENCES = "lotame.audiences";

    private static Settings getSettings() {
        return SettingsFactory.getMainSettings();
    }

    public static boolean isEnabled() {
        return getSettings().readPreference(KEY_LOTAME_ENABLED, false);
    }

    /**
     * Kept comma-separated; null clears them.
     */
    public static void setAudiences(List<String> audiences) {
        getSettings().writePreference(KEY_LOTAME_AUDIENCES, audiences == null ? "" : TextUtils.join(",", audiences));
    }
}
