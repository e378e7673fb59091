/*
 * Static accessors for app-config and related options. Depending on the key, values go through the
 * cached main settings, the uncached main settings or TuneIn's own preference helpers. The
 * config-state pair stores an enum ordinal and turns it back into a ConfigState, using the last
 * remote fetch time as a fallback when no valid ordinal is stored. createProvider hands out the
 * nested SettingsProvider as an OptionsSettingsProvider.
 */
package tunein.settings;

import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;

public class OptionsSettings {
    public static OptionsSettingsProvider createProvider() {
        // Returns a new provider on each call.
        return new OptionsSettings.SettingsProvider();
    }

    public static String getAppConfigResponse() {
        // Both the read and the write of this key use the uncached instance, so the full config
        // response is never held in the cache map.
        return SettingsFactory.getMainSettingsNonCached().readPreference("appConfigAllData", null);
    }

    public static String getContentConfig() {
        // The empty-string default means callers get "" rather than null when nothing is stored.
        return SettingsFactory.getMainSettings().readPreference("contentConfigKey", "");
    }

    public static Opml.ConfigState getLastFetchedAppConfigState() {
        // -1 marks "not stored". A stored 2 maps to values()[2] when at least three states exist,
        // while -1 or any out-of-range number falls through.
        int preference = TuneIn.readPreference("lastFetchedAppConfigState", -1);
        if (preference >= 0 && preference < Opml.ConfigState.values().length) {
            return Opml.ConfigState.values()[preference];
        }
        // Without a valid stored state, a recorded remote fetch time above 0 is reported as
        // REMOTE; otherwise the result is NONE.
        if (getLastFetchedRemoteAppConfig() > 0) {
            return Opml.ConfigState.REMOTE;
        }
        return Opml.ConfigState.NONE;
    }

    public static long getLastFetchedRemoteAppConfig() {
        return SettingsFactory.getMainSettings().readPreference("settings.lastRemoteTime", 0L);
    }

    public static String getLastFetchedRemoteVersion() {
        return SettingsFactory.getMainSettings().readPreference("settings.lastRemoteVersion", null);
    }

    public static long getLastNetworkChangeAppConfigFailed() {
        return TuneIn.readPreference("lastNetworkChangeAppConfigFailed", 0L);
    }

    public static String getLastUsedDeepLink() {
        return SettingsFactory.getMainSettings().readPreference("keyLastUsedDeepLink", "");
    }

    public static String getSourceConfig() {
        return SettingsFactory.getMainSettings().readPreference("sourceConfigKey", "");
    }

    public static int getTtlDurationAppConfig() {
        return SettingsFactory.getMainSettings().readPreference("settings.ttl", 0);
    }

    public static String getUpsellPersona() {
        return SettingsFactory.getMainSettings().readPreference("upsellPersona", "");
    }

    public static boolean isFirstLaunchInOpmlConfig() {
        return TuneIn.readPreference("isFirstLaunchOpml", false);
    }

    public static void setAppConfigResponse(String configAllData) {
        SettingsFactory.getMainSettingsNonCached().writePreference("appConfigAllData", configAllData);
    }

    public static void setContentConfig(String newContentConfig) {
        SettingsFactory.getMainSettings().writePreference("contentConfigKey", newContentConfig);
    }

    public static void setFirstLaunchInOpmlConfig(boolean newIsFirstLaunchInOpmlConfig) {
        TuneIn.writePreference("isFirstLaunchOpml", newIsFirstLaunchInOpmlConfig);
    }

    public static void setLastFetchedAppConfigState(Opml.ConfigState state) {
        // Storing ordinal() ties saved values to the declaration order of ConfigState, so
        // reordering its constants changes what existing saved values mean.
        TuneIn.writePreference("lastFetchedAppConfigState", state.ordinal());
    }

    public static void setLastFetchedRemoteAppConfig(long time) {
        SettingsFactory.getMainSettings().writePreference("settings.lastRemoteTime", time);
    }

    public static void setLastFetchedRemoteVersion(String version) {
        SettingsFactory.getMainSettings().writePreference("settings.lastRemoteVersion", version);
    }

    public static void setLastNetworkChangeAppConfigFailed(long newTime) {
        TuneIn.writePreference("lastNetworkChangeAppConfigFailed", newTime);
    }

    public static void setLastUsedDeepLink(String deepLink) {
        SettingsFactory.getMainSettings().writePreference("keyLastUsedDeepLink", deepLink);
    }

    public static void setSourceConfig(String newSourceConfig) {
        SettingsFactory.getMainSettings().writePreference("sourceConfigKey", newSourceConfig);
    }

    public static void setTtlDurationAppConfig(int ttlDuration) {
        SettingsFactory.getMainSettings().writePreference("settings.ttl", ttlDuration);
    }

    public static void setUpsellPersona(String upsellPersona) {
        SettingsFactory.getMainSettings().writePreference("upsellPersona", upsellPersona);
    }

    /** The provider over these static accessors. */
    public static class SettingsProvider implements OptionsSettingsProvider {
    }
}
