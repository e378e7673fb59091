/*
 * Reads and writes analytics preferences through static getters and setters, each pair sharing one
 * private key constant. Item tokens go through TuneIn.readPreference and writePreference, while
 * the report URL, the metrics flag and interval, and the ComScore flag use
 * SettingsFactory.getMainSettings() with a default supplied at read time. Two getters post-process
 * stored values: the interval is raised to a floor, and an empty report URL falls back to the
 * production endpoint.
 */
package tunein.analytics;

import android.text.TextUtils;

import tunein.library.common.TuneIn;
import tunein.settings.SettingsFactory;

public class AnalyticsSettings {

    /**
     * Floor applied on read by getMetricsReportingIntervalSeconds; the 900-second default, fifteen
     * minutes, is used when nothing is stored.
     */
    public static final int MIN_METRIC_REPORT_INTERVAL_SECONDS = 60;
    public static final int DEFAULT_METRIC_REPORT_INTERVAL_SECONDS = 900;

    public static final String REPORT_ENDPOINT_PROD = "https://reports.radiotime.com";
    public static final String REPORT_ENDPOINT_STAGE = "https://stage-opml.beltadex.com";

    /**
     * Item token keys, read and written only through TuneIn.readPreference and writePreference.
     */
    private static final String ITEM_TOKEN_ALARM = "analytics.itemToken.alarm";
    private static final String ITEM_TOKEN_AUTO_RESTART = "analytics.itemToken.autoRestart";
    private static final String ITEM_TOKEN_RELATED = "analytics.itemToken.related";
    private static final String ITEM_TOKEN_RECENTS = "analytics.itemToken.recents";
    private static final String ITEM_TOKEN_FAVORITES = "analytics.itemToken.favorites";
    private static final String ITEM_TOKEN_WIDGET = "analytics.itemToken.widget";
    private static final String ITEM_TOKEN_MANUAL_RESTART = "analytics.itemToken.manualRestart";
    private static final String ITEM_TOKEN_INSTALL_REFERRAL = "analytics.itemToken.installReferral";
    private static final String ITEM_TOKEN_DEEP_LINK = "analytics.itemToken.deepLink";
    private static final String ITEM_TOKEN_DOWNLOAD = "analytics.itemToken.download";

    /**
     * These keys go through SettingsFactory.getMainSettings() instead.
     */
    private static final String REPORT_BASE_URL = "analytics.reportBaseUrl";
    private static final String METRICS_REPORTING_ENABLED = "analytics.metrics.enabled";
    private static final String METRICS_REPORTING_INTERVAL_SECONDS = "analytics.metrics.interval";

    /**
     * Key for the ComScore switch that ComscoreTracker.init checks before starting the SDK.
     */
    private static final String COMSCORE_ENABLED = "comscore";

    /**
     * Returns the stored token as-is; no default is passed here, so the result for an unset key is
     * whatever TuneIn.readPreference yields.
     */
    public static String getItemTokenAlarm() {
        return TuneIn.readPreference(ITEM_TOKEN_ALARM);
    }

    public static String getItemTokenAutoRestart() {
        return TuneIn.readPreference(ITEM_TOKEN_AUTO_RESTART);
    }

    public static String getItemTokenDeepLink() {
        return TuneIn.readPreference(ITEM_TOKEN_DEEP_LINK);
    }

    public static String getItemTokenDownload() {
        return TuneIn.readPreference(ITEM_TOKEN_DOWNLOAD);
    }

    public static String getItemTokenFavorites() {
        return TuneIn.readPreference(ITEM_TOKEN_FAVORITES);
    }

    public static String getItemTokenInstallReferral() {
        return TuneIn.readPreference(ITEM_TOKEN_INSTALL_REFERRAL);
    }

    public static String getItemTokenManualRestart() {
        return TuneIn.readPreference(ITEM_TOKEN_MANUAL_RESTART);
    }

    public static String getItemTokenRecents() {
        return TuneIn.readPreference(ITEM_TOKEN_RECENTS);
    }

    public static String getItemTokenRelated() {
        return TuneIn.readPreference(ITEM_TOKEN_RELATED);
    }

    public static String getItemTokenWidget() {
        return TuneIn.readPreference(ITEM_TOKEN_WIDGET);
    }

    /**
     * Reads the stored interval, defaulting to 900, then takes the larger of it and 60: a stored
     * 30 gives 60, a stored 1800 gives 1800, and nothing stored gives 900.
     */
    public static int getMetricsReportingIntervalSeconds() {
        return Math.max(SettingsFactory.getMainSettings().readPreference(METRICS_REPORTING_INTERVAL_SECONDS, DEFAULT_METRIC_REPORT_INTERVAL_SECONDS), MIN_METRIC_REPORT_INTERVAL_SECONDS);
    }

    /**
     * Null and empty are treated alike: if the stored URL is unset or "", REPORT_ENDPOINT_PROD is
     * returned.
     */
    public static String getReportBaseUrl() {
        String setting = getReportBaseUrlRaw();
        return TextUtils.isEmpty(setting) ? getReportBaseUrlDefault() : setting;
    }

    private static String getReportBaseUrlDefault() {
        return REPORT_ENDPOINT_PROD;
    }

    /**
     * Passes null as the default, unlike getReportBaseUrl, so a caller can see whether an override
     * is actually stored.
     */
    public static String getReportBaseUrlRaw() {
        return SettingsFactory.getMainSettings().readPreference(REPORT_BASE_URL, null);
    }

    /**
     * Defaults to true, so ComScore counts as allowed until false is written through
     * setComScoreAllowed.
     */
    public static boolean isComScoreAllowed() {
        return SettingsFactory.getMainSettings().readPreference(COMSCORE_ENABLED, true);
    }

    /**
     * Defaults to false: metrics reporting stays off until explicitly enabled.
     */
    public static boolean isMetricsReportingEnabled() {
        return SettingsFactory.getMainSettings().readPreference(METRICS_REPORTING_ENABLED, false);
    }

    public static void setComScoreAllowed(boolean enabled) {
        SettingsFactory.getMainSettings().writePreference(COMSCORE_ENABLED, enabled);
    }

    /**
     * Token setters store the value unchanged, with no validation or trimming.
     */
    public static void setItemTokenAlarm(String token) {
        TuneIn.writePreference(ITEM_TOKEN_ALARM, token);
    }

    public static void setItemTokenAutoRestart(String token) {
        TuneIn.writePreference(ITEM_TOKEN_AUTO_RESTART, token);
    }

    public static void setItemTokenDeepLink(String token) {
        TuneIn.writePreference(ITEM_TOKEN_DEEP_LINK, token);
    }

    public static void setItemTokenDownload(String token) {
        TuneIn.writePreference(ITEM_TOKEN_DOWNLOAD, token);
    }

    public static void setItemTokenFavorites(String token) {
        TuneIn.writePreference(ITEM_TOKEN_FAVORITES, token);
    }

    public static void setItemTokenInstallReferral(String token) {
        TuneIn.writePreference(ITEM_TOKEN_INSTALL_REFERRAL, token);
    }

    public static void setItemTokenManualRestart(String token) {
        TuneIn.writePreference(ITEM_TOKEN_MANUAL_RESTART, token);
    }

    public static void setItemTokenRecents(String token) {
        TuneIn.writePreference(ITEM_TOKEN_RECENTS, token);
    }

    public static void setItemTokenRelated(String token) {
        TuneIn.writePreference(ITEM_TOKEN_RELATED, token);
    }

    public static void setItemTokenWidget(String token) {
        TuneIn.writePreference(ITEM_TOKEN_WIDGET, token);
    }

    public static void setMetricsReportingEnabled(boolean enabled) {
        SettingsFactory.getMainSettings().writePreference(METRICS_REPORTING_ENABLED, enabled);
    }

    /**
     * Stores the value unclamped; the minimum is applied only on read, so writing 10 reads back as
     * 60.
     */
    public static void setMetricsReportingIntervalSeconds(int seconds) {
        SettingsFactory.getMainSettings().writePreference(METRICS_REPORTING_INTERVAL_SECONDS, seconds);
    }

    /**
     * Writing an empty string makes getReportBaseUrl fall back to REPORT_ENDPOINT_PROD.
     */
    public static void setReportBaseUrl(String url) {
        SettingsFactory.getMainSettings().writePreference(REPORT_BASE_URL, url);
    }
}
