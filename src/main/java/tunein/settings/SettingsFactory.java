/*
 * Holds the process-wide Settings instances: an uncached provider-backed store for the default
 * file, a cached wrapper over it, and a cached store over the file kept after logout. init must
 * run before any getter or invalidateCache, since all three fields start null.
 */
package tunein.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

public class SettingsFactory {
    public static final String LOG_TAG = LogHelper.getTag(SettingsFactory.class);
    private static Settings sMainSettings;
    private static CachedSettings sMainSettingsCached;
    private static CachedSettings sPostLogoutSettingsCached;

    public static void deleteMainSettings() {
        // Clears the default SharedPreferences with a synchronous commit, then drops both caches
        // so later reads go back to the store.
        PreferenceManager.getDefaultSharedPreferences(TuneIn.get()).edit().clear().commit();
        invalidateCache();
    }

    public static Settings getMainSettings() {
        return sMainSettingsCached;
    }

    public static Settings getMainSettingsNonCached() {
        return sMainSettings;
    }

    public static Settings getPostLogoutSettings() {
        return sPostLogoutSettingsCached;
    }

    public static void init(Context context) {
        sMainSettings = new AppSettings(context, SettingsProvider.PREFS_FILE_NAME_DEFAULT);
        sMainSettingsCached = new CachedSettings(sMainSettings);
        // The post-logout store gets its own AppSettings instance, and no uncached accessor is
        // offered for it.
        sPostLogoutSettingsCached = new CachedSettings(new AppSettings(context, SettingsProvider.PREFS_FILE_NAME_KEEP_AFTER_LOGOUT));
    }

    public static void invalidateCache() {
        LogHelper.d(LOG_TAG, "Invalidating settings caches");
        sMainSettingsCached.invalidateAll();
        sPostLogoutSettingsCached.invalidateAll();
    }
}
