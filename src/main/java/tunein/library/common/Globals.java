/*
 * Static access point for the app's persisted settings: most methods read or write one key through
 * TuneIn.readPreference/writePreference, or through a settings object from SettingsFactory, and
 * return a hard-coded default when nothing is stored. appInit must run first to fill the
 * process-wide user agent, logo size and emulator flag; before that, those getters return "", 0
 * and false. Environment selection works through string resources: a stored platform label is
 * compared case-insensitively with label resources and mapped to a matching cast id, OPML URL or
 * web URL, with the production value as the fallback. A few getters also correct or persist state
 * while reading, such as the buffer minimum, the OPML default and the UTC offset check.
 */
package tunein.library.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Date;
import java.util.TimeZone;

import tunein.analytics.CrashReporter;
import tunein.library.R;
import tunein.library.opml.Opml;
import tunein.library.opml.OptionsLoader;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.settings.PlayerSettings;
import tunein.settings.SettingsFactory;
import tunein.utils.ExternalPropertiesUtil;

@Deprecated
public class Globals {

    private static final String LOG_TAG = Globals.class.getSimpleName();

    /**
     * Compile-time constant that isDev returns, so isDev is false in this build.
     */
    private static final boolean DEBUG = false;

    /**
     * Filled only by appInit from DeviceManager.isEmulator(); it reads false until appInit has
     * run.
     */
    private static boolean emulator = false;
    
    /**
     * Preference key names. Each string is the storage key passed to
     * readPreference/writePreference, so renaming one leaves values saved under the old key
     * unreachable and the getter falls back to its default.
     */
    protected static final String valueNameTalkBack = "talkBack";
    protected static final String valueNameCrashReporting = "crashReporting";
    protected static final String valueNameHasUserTuned = "hasUserTuned";
    protected static final String valueNamePremiumInDrawer = "showPremiumInDrawer";
    protected static final String valueNameOverrideCanSubscribe = "overrideCanSubscribe";
    protected static final String valueNameLastAlarmVolume = "lastAlarmVolume";
    protected static final String valueNameLastAlarmDuration = "lastAlarmDuration";
    protected static final String valueNameLastAlarmRepeat = "lastAlarmRepeat";
    protected static final String valueNameLastScheduledRecordingRepeat = "lastScheduledRecordingRepeat";
    protected static final String valueNameLastScheduledRecordingDuration = "lastScheduledRecordingDuration";
    protected static final String valueNameAppCreationDate = "appCreationDate";
    /**
     * Unlike the neighbouring keys this one is private, so it is written and read only through
     * setServiceCreateDate and getServiceCreationDate.
     */
    private static final String valueNameServiceCreationDate = "serviceCreationDate";
    /**
     * The four widget keys are prefixes: the widget id is appended before use, so widget 7 stores
     * its measured cell width under "widgetCellWidth7", and each widget keeps its own values.
     */
    protected static final String valueNamePreviousWidgetHeight = "previousWidgetHeight";
    protected static final String valueNamePreviousWidgetWidth = "previousWidgetWidth";
    protected static final String valueNameWidgetHostCellHeight = "widgetCellHeight";
    protected static final String valueNameWidgetHostCellWidth = "widgetCellWidth";
    protected static final String valueNameGaTrackerSampleRate = "gaTrackerSampleRate";
    protected static final String valueNameReportingInterval = "reportingInterval";
    protected static final String valueNameBannerAdsEnabled = "bannerAdsEnabled";
    protected static final String valueNameAudioAdsEnabled = "audioAdsEnabled";
    protected static final String valueNameAudioAdsInterval = "audioAdsInterval";
    protected static final String valueNameAudioAdsLastPlayedTimestamp = "audioAdsLastPlayedTimestamp";
    protected static final String valueNameAdsWordReportingAllowed = "adsWordsReportingEnabled";
    protected static final String valueNameAdsWordConversionValue = "adsWordsConversionValue";
    protected static final String valueNameAdsTargetOverrideStations = "adsTargetOverrideStations";
    protected static final String valueNameFacebookAllowed = "fbAllowed";
    protected static final String valueNameTwitterAllowed = "twitterAllowed";
    protected static final String valueNowPlayingUrl = "nowPlayingUrl";
    protected static final String valueFMBaseURL = "fmBaseURL";
    protected static final String valueFMRefreshFrequency = "fmFeedRefreshFrequency";
    protected static final String valueAutoPlayOnProfile = "autoPlayOnProfile";
    protected static final String valueAbTestIds = "abTestIds";
    protected static final String valueCastRouteId = "cast_id";
    protected static final String valueNameEnableDevPrefs = "enableDevPrefs";
    protected static final String valueRecordingEnabled = "recording_enabled";
    protected static final String valueNameIsAccountRequired = "isAccountRequired";
    protected static final String valueNameChromeCastEnabled = "chromeCastEnabled";
    protected static final String valueNameAdConfigJsonRemote = "adConfigJsonRemote";
    protected static final String valueNameAdsDebugReportingEnabled = "adsDebugReportingEnabled";
    protected static final String valueNameStreamCacheEnabled = "streamCacheEnabled";
    protected static final String valueNameGoogleNowAttemptTime = "googleNowAttemptTime";
    protected static final String valueNameVoiceSearch = "voiceSearch";
    protected static final String valueNameNowPlayingWhyAdsEnabled = "nowPlayingWhyAdsEnabled";
    protected static final String neilsenEnabledPreference = "neilsenEnabled";
    protected static final String valuePersona = "persona";
    protected static final String valueShowDrawerOnFirstLaunch = "showDrawerOnFirstLaunch";
    protected static final String valueNameUtcOffsetMinutes = "utcOffsetMinutes";
    protected static final String valuePowerSaveEnabled = "powersaveEnabled";
    protected static final String valueNameIsUserSkippedAccCreation = "userSkippedAccountCreation";
    protected static final String valueNameShowRegWallDueToLogout = "showRegWallDueToLogout";

    // regwall
    protected static final String valueNameRegWallState = "regWallState";
    protected static final String valueNameRegWallType = "regWallType";
      
    /**
     * Built once by appInit; it stays "" until then.
     */
    private static String userAgent = "";
    
    /**
     * Pixel height of one list row, set by appInit from R.dimen.list_item_height; it stays 0 if
     * appInit ran with a null context or never ran.
     */
    private static int logoSize = 0;

    /**
     * Must run before getUserAgent, getLogoSize or isEmulator give meaningful values, because
     * those only return the fields set here.
     */
    protected static void appInit(Context context) {
        emulator = DeviceManager.isEmulator();
        
        // With a null context the app-name prefix is "", but the version, SDK level and model are
        // still appended, so the agent looks like "<versionName> (Android 30; MODEL; Java)"; with
        // a context it becomes "AppName/<versionName> (Android 30; MODEL; Java)".
        userAgent =  (context == null) ? "" : context.getResources().getString(R.string.app_name) + "/";
        userAgent += TuneIn.getAppVersionName() + " (Android " + android.os.Build.VERSION.SDK_INT+"; " + android.os.Build.MODEL+"; Java)";
        // Resources need a context, so without one logoSize keeps its previous value, initially 0.
        if (context != null) {
            logoSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
        }
    }
    
    public static boolean isDev() {
        return DEBUG;
    }
    
    public static boolean isEmulator() {
        return emulator;
    }
    
    public static boolean isTalkBack() {
        // Defaults to true when the key has never been written.
        return TuneIn.readPreference(valueNameTalkBack, true);
    }
    
    public static void setTalkBack(boolean value) {
        TuneIn.writePreference(valueNameTalkBack, value);
    }

    public static boolean isAdsWordsReportingAllowed() {
        return TuneIn.readPreference(valueNameAdsWordReportingAllowed, false);
    }

    public static void setAdsWordsReportingAllowed(boolean reportingAllowed) {
        TuneIn.writePreference(valueNameAdsWordReportingAllowed, reportingAllowed);
    }

    public static String getAdsWordsConversionValue() {
        // Stored and returned as a string; "0.0" when never set. Callers must parse it themselves.
        return TuneIn.readPreference(valueNameAdsWordConversionValue, "0.0");
    }

    public static void setAdsWordsConversionValue(String conversionValue) {
        TuneIn.writePreference(valueNameAdsWordConversionValue, conversionValue);
    }

    /**
     * Checks whether stationId is in the comma-separated list saved by
     * setAdsTargetOverrideStations. Example: with "s1,S2" saved, "s2" returns true because the
     * comparison ignores case. Entries are not trimmed, so with "s1, s2" saved, "s2" does not
     * match " s2". An empty or null id, or an empty list, gives false.
     */
    public static boolean isAdsTargetOverrideStation(String stationId) {
        boolean result = false;

        if (!TextUtils.isEmpty(stationId)) {
            String stationList = TuneIn.readPreference(valueNameAdsTargetOverrideStations, null);
            if (!TextUtils.isEmpty(stationList)) {
                String[] stationArr = stationList.split(",");
                for (String station : stationArr) {
                    // Stops at the first match; duplicates in the list do not change the result.
                    if (stationId.equalsIgnoreCase(station)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static void setAdsTargetOverrideStations(String stationList) {
        TuneIn.writePreference(valueNameAdsTargetOverrideStations, stationList);
    }

    /**
     * Writes the same value to both the preference and the external properties under the key named
     * by R.string.key_settings_cast_platform, so the two stores agree.
     */
    public static void setCastDefaultId(String defaultCastRouteCode) {
        Resources res = TuneIn.get().getResources();
        TuneIn.writePreference(R.string.key_settings_cast_platform, defaultCastRouteCode);
        ExternalPropertiesUtil.setProperty(res.getString(R.string.key_settings_cast_platform), defaultCastRouteCode);
    }

    /**
     * Returns the cast application id for the cast platform stored in the userPreference.
     * @return cast application id as string.
     */
    public static String getCastIdFromPreferenceKey() {

        Resources res = TuneIn.get().getResources();
        // Can be null or empty when no platform was chosen. String.equalsIgnoreCase returns false
        // for null, so every comparison below fails and the production branch is taken.
        String castPlatform = TuneIn.readPreference(res.getString(R.string.key_settings_cast_platform));
        String edgeString = res.getString(R.string.settings_dev_edge_cast);
        String stageString = res.getString(R.string.settings_dev_stage_cast);
        String qaString = res.getString(R.string.settings_dev_qa_cast);
        String ceString = res.getString(R.string.settings_dev_ce_cast);
        String itgString = res.getString(R.string.settings_dev_itg_cast);

        String castId;

        // Branch order matters only if two label resources were equal; the first match wins.
        if (qaString.equalsIgnoreCase(castPlatform)) {
            castId = res.getString(R.string.value_cast_id_qa);
        } else if (stageString.equalsIgnoreCase(castPlatform)) {
            castId = res.getString(R.string.value_cast_id_stage);
        } else if (edgeString.equalsIgnoreCase(castPlatform)) {
            castId = res.getString(R.string.value_cast_id_edge);
        } else if (ceString.equalsIgnoreCase(castPlatform)) {
            castId = res.getString(R.string.value_cast_id_ce);
        } else if (itgString.equalsIgnoreCase(castPlatform)) {
            // The ITG and production platforms each have two ids, chosen by canRecord(): the "pro"
            // id when recording is allowed, otherwise the free one.
            castId = canRecord() ? res.getString(R.string.value_cast_id_itg_pro) : res.getString(R.string.value_cast_id_itg_free);
        } else {
            castId = canRecord() ? res.getString(R.string.value_cast_id_pro) : res.getString(R.string.value_cast_id);
        }
        return castId;
    }

    /**
     * Returns the legacy TuneIn opml url stored in the userPreference.
     * @return tunein opml url as string.
     */
    public static String getOpmlUrlFromPreferenceKey() {

        Resources res = TuneIn.get().getResources();
        String defaultUrlPreference  = res.getString(R.string.key_settings_dev_default_platform_url);
        String defaultPlatformUrl = res.getString(R.string.settings_dev_production_url);
        // An empty value means no environment has been chosen yet.
        String opmlDefaultUrl = TuneIn.readPreference(defaultUrlPreference);

        // On first use the default comes from the external properties, falling back to the
        // production label. It is then persisted, so later reads skip this lookup.
        if (TextUtils.isEmpty(opmlDefaultUrl)) {
            opmlDefaultUrl = ExternalPropertiesUtil.getProperty(defaultUrlPreference, defaultPlatformUrl);
            TuneIn.writePreference(defaultUrlPreference, opmlDefaultUrl);
        }
        // Maps the stored label, not the raw URL, to the actual OPML endpoint resource.
        return getOpmlUrlFromPreferenceVal(opmlDefaultUrl);
    }

    /**
     * Translates an environment label into its OPML URL resource by case-insensitive comparison. A
     * label matching none of dev, stage or preprod, including null, yields the production URL
     * value_opml_url.
     */
    private static String getOpmlUrlFromPreferenceVal(String opmlDefaultUrl) {
        Resources res = TuneIn.get().getResources();
        String preprodString = res.getString(R.string.settings_dev_preproduction_url);
        String stageString = res.getString(R.string.settings_dev_stage_url);
        String devUrlString = res.getString(R.string.settings_dev_url);

        String opmlUrl = "";

        if (devUrlString.equalsIgnoreCase(opmlDefaultUrl)) {
            opmlUrl = res.getString(R.string.value_opml_url_dev);
        } else if (stageString.equalsIgnoreCase(opmlDefaultUrl)) {
            opmlUrl = res.getString(R.string.value_opml_url_stage);
        } else if (preprodString.equalsIgnoreCase(opmlDefaultUrl)) {
            opmlUrl = res.getString(R.string.value_opml_url_preprod);
        } else {
            opmlUrl = res.getString(R.string.value_opml_url);
        }
        return opmlUrl;
    }

    /**
     * Returns the TuneIn url for the platform stored in the userPreference.
     * @return tunein url as string.
     */
    public static String getTuneInUrlFromPreferenceKey() {

        // Unlike getOpmlUrlFromPreferenceKey, this reads the same label key without the first-use
        // fallback. A missing value therefore falls through to the production URL and is not
        // persisted.
        Resources res = TuneIn.get().getResources();
        String url = res.getString(R.string.key_settings_dev_default_platform_url);
        String opmlDefaultUrl = TuneIn.readPreference(url);
        String preprodString = res.getString(R.string.settings_dev_preproduction_url);
        String stageString = res.getString(R.string.settings_dev_stage_url);
        String devUrlString = res.getString(R.string.settings_dev_url);

        String tuneInUrl = "";

        // Uses the same dev/stage/preprod order as the OPML mapping, so both URLs always point to
        // the same environment for a given label.
        if (devUrlString.equalsIgnoreCase(opmlDefaultUrl)) {
            tuneInUrl = res.getString(R.string.value_tunein_url_dev);
        } else if (stageString.equalsIgnoreCase(opmlDefaultUrl)) {
            tuneInUrl = res.getString(R.string.value_tunein_url_stage);
        } else if (preprodString.equalsIgnoreCase(opmlDefaultUrl)) {
            tuneInUrl = res.getString(R.string.value_tunein_url_preprod);
        } else {
            tuneInUrl = res.getString(R.string.value_tunein_url);
        }
        return tuneInUrl;
    }

    public static boolean isUseQAGA() {
        return TuneIn.readPreference(R.string.settings_dev_use_qa_ga, false);
    }


    public static void setUseQAGA(boolean val) {
        TuneIn.writePreference(R.string.settings_dev_use_qa_ga, val);
    }

    public static void setEnableDevPrefs(boolean val) {
        TuneIn.writePreference(valueNameEnableDevPrefs, val);
    }

    public static boolean getEnableDevPrefs() {
        return TuneIn.readPreference(valueNameEnableDevPrefs, false);
    }

    /**
     * Order matters: the preference and the external property are both written first, and only
     * then are Opml.initUrlsFromSettings and the options refresh triggered, so anything those
     * calls read from settings already sees the new label.
     */
    public static void setOpmlDefaultUrl(String url) {

        Resources res = TuneIn.get().getResources();
        String defaultUrlPreference = res.getString(R.string.key_settings_dev_default_platform_url);
        // Uses the resource-id overload while the external property uses the resolved key string;
        // both refer to the same key R.string.key_settings_dev_default_platform_url.
        TuneIn.writePreference(R.string.key_settings_dev_default_platform_url, url);
        ExternalPropertiesUtil.setProperty(defaultUrlPreference, url);
        Opml.initUrlsFromSettings();
        OptionsLoader.getInstance().forceRefreshOnEnvironmentChange("settingsUpdate");
    }

    public static String getFMBaseURL() {
        // Empty or missing values fall back to R.string.value_fm_url; the fallback is returned but
        // not written back.
        String url = TuneIn.readPreference(valueFMBaseURL);
        if (TextUtils.isEmpty(url)) {
            url = TuneIn.get().getResources().getString(R.string.value_fm_url);
        }
        return url;
    }

    public static void setFMBaseURL(String val) {
        TuneIn.writePreference(valueFMBaseURL, val);
    }

    public static void setFMFeedRefreshFrequency(int val) {
        TuneIn.writePreference(valueFMRefreshFrequency, val);
    }

    private static final int DEFAULT_FM_FEED_REFRESH_FREQ = 60;

    public static int getFMFeedRefreshFrequency() {
        // Returns 60 when nothing is stored.
        return TuneIn.readPreference(valueFMRefreshFrequency, DEFAULT_FM_FEED_REFRESH_FREQ);
    }

    public static void setRegWallState(int val) {
        TuneIn.writePreference(valueNameRegWallState, val);
    }

    public static int getRegWallState() {
        // Returns 0 when the state was never set.
        return TuneIn.readPreference(valueNameRegWallState, 0);
    }

    public static void setRegWallType(String val) {
        TuneIn.writePreference(valueNameRegWallType, val);
    }
    
    public static boolean hasUserTuned() {
        return TuneIn.readPreference(valueNameHasUserTuned, false);
    }
    
    public static void setHasUserTuned(boolean val) {
        TuneIn.writePreference(valueNameHasUserTuned, val);
    }
    
    public static boolean shouldShowPremiumInDrawer() {
        return TuneIn.readPreference(valueNamePremiumInDrawer, false);
    }
    
    public static void setShowPremiumInDrawer(boolean value) {
        TuneIn.writePreference(valueNamePremiumInDrawer, value);
    }
    
    public static boolean overrideCanSubscribe() {
        return TuneIn.readPreference(valueNameOverrideCanSubscribe, false);
    }
    
    public static void setOverrideCanSubscribe(boolean val) {
        TuneIn.writePreference(valueNameOverrideCanSubscribe, val);
    }
    
    public static boolean isCrashReporting() {
        // Defaults to true, so crash reporting is on until explicitly disabled.
        return TuneIn.readPreference(valueNameCrashReporting, true);
    }
    
    public static void enableCrashReporting(boolean val) {
        TuneIn.writePreference(valueNameCrashReporting, val);
    }
    
    public static int getMaxServiceResponseSize() {
        // 500 * 1024 = 512000; a constant, not a stored setting.
        return 500 * 1024; //500K max
    }
    
    public static int getNetworkTimeout() {
        // 20 * 1000 = 20000, the timeout in milliseconds.
        return 20 * 1000; // 20 seconds
    }

    public static void setLastAlarmVolume(int val) {
        TuneIn.writePreference(valueNameLastAlarmVolume, val);
    }
    
    public static int getLastAlarmVolume() {
        // The alarm and scheduled-recording getters return -1 when nothing has been saved, which
        // callers can treat as "no previous choice".
        return TuneIn.readPreference(valueNameLastAlarmVolume, -1);
    }
    
    public static void setLastAlarmDuration(long val) {
        TuneIn.writePreference(valueNameLastAlarmDuration, val);
    }
    
    public static long getLastAlarmDuration() {
        return TuneIn.readPreference(valueNameLastAlarmDuration, -1L);
    }
    
    public static void setLastAlarmRepeat(int val) {
        TuneIn.writePreference(valueNameLastAlarmRepeat, val);
    }
    
    public static int getLastAlarmRepeat() {
        return TuneIn.readPreference(valueNameLastAlarmRepeat, -1);
    }
    
    public static void setLastScheduledRecordingRepeat(int val) {
        TuneIn.writePreference(valueNameLastScheduledRecordingRepeat, val);
    }
    
    public static int getLastScheduledRecordingRepeat() {
        return TuneIn.readPreference(valueNameLastScheduledRecordingRepeat, -1);
    }
    
    public static void setLastScheduledRecordingDuration(long val) {
        TuneIn.writePreference(valueNameLastScheduledRecordingDuration, val);
    }
    
    public static long getLastScheduledRecordingDuration() {
        return TuneIn.readPreference(valueNameLastScheduledRecordingDuration, -1L);
    }
    
    /**
     * Current wall-clock time, clamped to at least 1. Stored creation dates therefore stay
     * nonzero, and 0, the getters' default, keeps meaning "never recorded", even if the clock
     * reads 0 or a negative value.
     */
    private static long createDateMillis() {
        long stamp = System.currentTimeMillis();
        return stamp > 0 ? stamp : 1;
    }
    
    /**
     * Stamps the current time; the overload below lets callers store an explicit time instead.
     */
    public static void setAppCreateDate() {
        setAppCreateDate(createDateMillis());
    }
    
    public static void setAppCreateDate(long millis) {
        TuneIn.writePreference(valueNameAppCreationDate, millis);
    }
    
    public static long getAppCreationDate() {
        // 0 means setAppCreateDate has never run.
        return TuneIn.readPreference(valueNameAppCreationDate, 0L);
    }

    public static void setServiceCreateDate() {
        TuneIn.writePreference(valueNameServiceCreationDate, createDateMillis());
    }

    public static long getServiceCreationDate() {
        return TuneIn.readPreference(valueNameServiceCreationDate, 0L);
    }

    public static void setNowPlayingUrl(String url) {
        TuneIn.writePreference(valueNowPlayingUrl, url);
    }
    
    public static String getNowPlayingUrl() {
        // Same fallback pattern as getFMBaseURL: an empty stored value yields
        // R.string.value_now_playing_url without persisting it.
        String url = TuneIn.readPreference(valueNowPlayingUrl);
        if (TextUtils.isEmpty(url)) {
            url = TuneIn.get().getResources().getString(R.string.value_now_playing_url);
        }
        return url;
    }
    
    /**
     * Learns the host's cell size from two differing reports for the same widget. Example: a first
     * call with width 2 stores 2 as the previous width. A later call with width 4 stores |4-2| = 2
     * as the cell width. After that the width branch is skipped, because getWidgetHostCellWidth is
     * nonzero. A repeat report of 2 writes nothing. Width and height are handled independently.
     */
    public static void recordWidgetSize(int appWidgetId, int widthInCells, int heightInCells) {
        if (getWidgetHostCellWidth(appWidgetId) == 0) {
            int previousWidth = TuneIn.readPreference(valueNamePreviousWidgetWidth + appWidgetId, 0);
            // A stored previous size of 0 means none was recorded yet, so this report becomes the
            // baseline instead of producing a difference.
            if (previousWidth != 0) {
                if (previousWidth != widthInCells) {
                    // Math.abs makes the result positive whether the widget grew or shrank.
                    TuneIn.writePreference(valueNameWidgetHostCellWidth + appWidgetId, Math.abs(widthInCells - previousWidth));
                }
            } else {
                TuneIn.writePreference(valueNamePreviousWidgetWidth + appWidgetId, widthInCells);
            }
        }
        // Same procedure as for width, using the height keys.
        if (getWidgetHostCellHeight(appWidgetId) == 0) {
            int previousHeight = TuneIn.readPreference(valueNamePreviousWidgetHeight + appWidgetId, 0);
            if (previousHeight != 0) {
                if (previousHeight != heightInCells) {
                    TuneIn.writePreference(valueNameWidgetHostCellHeight + appWidgetId, Math.abs(heightInCells - previousHeight));
                }
            } else {
                TuneIn.writePreference(valueNamePreviousWidgetHeight + appWidgetId, heightInCells);
            }
        }
    }
    
    /**
     * Zeroing both the baseline and the learned value makes the next recordWidgetSize call start
     * over from a fresh baseline; the height reset below does the same for height.
     */
    public static void resetWidgetHostCellWidth(int appWidgetId) {
        TuneIn.writePreference(valueNamePreviousWidgetWidth + appWidgetId, 0);
        TuneIn.writePreference(valueNameWidgetHostCellWidth + appWidgetId, 0);
    }
    
    public static void resetWidgetHostCellHeight(int appWidgetId) {
        TuneIn.writePreference(valueNamePreviousWidgetHeight + appWidgetId, 0);
        TuneIn.writePreference(valueNameWidgetHostCellHeight + appWidgetId, 0);
    }
    
    public static int getWidgetHostCellWidth(int appWidgetId) {
        return TuneIn.readPreference(valueNameWidgetHostCellWidth + appWidgetId, 0);
    }
    
    public static int getWidgetHostCellHeight(int appWidgetId) {
        return TuneIn.readPreference(valueNameWidgetHostCellHeight + appWidgetId, 0);
    }

    /**
     * Stored as a raw string without validation; parsing happens in getGaTrackerSampleRate.
     */
    public static void setGaTrackerSampleRate(String sampleRateStr) {
        TuneIn.writePreference(valueNameGaTrackerSampleRate, sampleRateStr);
    }

    /**
     * Returns google analytics tracker sample rate.
     */
    public static Double getGaTrackerSampleRate() {
        // A stored value that Double.parseDouble rejects, for example "abc", or a null from
        // storage, is logged through CrashReporter and replaced by 20.0, the same as the stored
        // default, so callers always get a number.
        try {
            String s = TuneIn.readPreference(valueNameGaTrackerSampleRate, "20.0");
            return Double.parseDouble(s);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return 20.0d;
        }
    }

    public static boolean isAccountRequired() {
        return TuneIn.readPreference(valueNameIsAccountRequired, false);
    }

    public static void accountRequired(boolean flag) {
        TuneIn.writePreference(valueNameIsAccountRequired, flag);
    }
    
    public static void setListenTimeReportingInterval(long interval) {
        TuneIn.writePreference(valueNameReportingInterval, interval);
    }
    public static long getListenTimeReportingInterval() {
        // Returns 1800 when no interval has been stored.
        return TuneIn.readPreference(valueNameReportingInterval, 1800L);
    }
    
    public static void setBannerAdsEnabled(boolean value) {
        TuneIn.writePreference(valueNameBannerAdsEnabled, value);
    }
    
    public static boolean isBannerAdsEnabled() {
        return TuneIn.readPreference(valueNameBannerAdsEnabled, false);
    }

    public static void setAudioAdsEnabled(boolean value) {
        TuneIn.writePreference(valueNameAudioAdsEnabled, value);
    }

    public static boolean isAudioAdsEnabled() {
        return TuneIn.readPreference(valueNameAudioAdsEnabled, false);
    }
    
    public static void setAudioAdsInterval(int seconds) {
        TuneIn.writePreference(valueNameAudioAdsInterval, seconds);
    }
    
    public static int getAudioAdsInterval() {
        //Getting audio ads interval in seconds
        int defaultInterval = 60 * 5;
        return TuneIn.readPreference(valueNameAudioAdsInterval, defaultInterval);
    }
    
    public static void setAudioAdsLastPlayedTimestamp(long timestamp) {
        TuneIn.writePreference(valueNameAudioAdsLastPlayedTimestamp, timestamp);
    }

    public static boolean getShowDrawerOnFirstLaunch() {
        // Kept in the post-logout settings store from SettingsFactory rather than the main
        // preferences, as is the flag behind getShowRegWallDueToLogout below.
        return SettingsFactory.getPostLogoutSettings().readPreference(valueShowDrawerOnFirstLaunch, true);
    }

    public static void setShowDrawerOnFirstLaunch(boolean value) {
        SettingsFactory.getPostLogoutSettings().writePreference(valueShowDrawerOnFirstLaunch, value);
    }
    
    public static long getAudioAdsLastPlayedTimestamp() {
        // -1 means no audio ad has been recorded as played.
        return TuneIn.readPreference(valueNameAudioAdsLastPlayedTimestamp, -1L);
    }
    public static String getUserAgent() {
        return userAgent;
    }
    
    /**
     * The default applies only while nothing is stored: it follows isProVersion() until
     * setRecordingEnabled writes an explicit value, which then wins in both directions.
     */
    public static boolean canRecord() {
        // enabling recording for pro users only
        return TuneIn.readPreference(valueRecordingEnabled, TuneIn.get().isProVersion());
    }
    
    public static void setRecordingEnabled(boolean enabled) {
        TuneIn.writePreference(valueRecordingEnabled, enabled);
    }

    /**
     * @return minimum size of buffer before playback starts in milliseconds
     */
    public static int getBufferSizeBeforePlay() {
        // The value is stored in milliseconds, while setBufferSizeBeforePlay takes seconds and
        // multiplies by 1000.
        int bufferSizeMilliSecs = TuneIn.readPreference(R.string.key_settings_bufferbeforeplay, 5000);

        // Example: a stored 3000 is rewritten as 5000 through setBufferSizeBeforePlay(5) and 5000
        // is returned, so the stored value is corrected as a side effect of reading.
        if (bufferSizeMilliSecs < 5000) {
            // values below 5 seconds are reset to the 5 second minimum
            setBufferSizeBeforePlay(5);
            bufferSizeMilliSecs = 5000;
        }

        return bufferSizeMilliSecs;
    }

    public static int getBufferSizeBeforePlayInSec() {
        // Integer division; 5000 gives 5, and 7500 gives 7.
        return getBufferSizeBeforePlay() / 1000;
    }

    public static int getBufferSize() {
        // When unset, the default comes from PlayerSettings rather than a literal.
        return TuneIn.readPreference(R.string.key_settings_buffer_size, PlayerSettings.getBufferSizeSecondsDefault());
    }

    /** sets the amount of audio data in seconds to be buffered before playback starts. */
    public static void setBufferSizeBeforePlay(int bufferBeforePlaySecs) {
        TuneIn.writePreference(R.string.key_settings_bufferbeforeplay, bufferBeforePlaySecs * 1000);
    }
    

    public static void setBufferSize(int bufferSize) {
        TuneIn.writePreference(R.string.key_settings_buffer_size, bufferSize);
    }
    
    public static void setAutoRestartPlayer(boolean value) {
        TuneIn.writePreference(R.string.key_settings_autorestart_player, value);
    }
    
    public static boolean shouldAutoRestartPlayer() {
        // As with getBufferSize, the default comes from PlayerSettings.
        return TuneIn.readPreference(R.string.key_settings_autorestart_player, PlayerSettings.getAutoRestartPlayerDefault());
    }

    public static boolean shouldPauseInsteadOfDucking() {
        // Defaults to true when the setting has never been written.
        return TuneIn.readPreference(R.string.key_settings_pause_on_duck, true);
    }

    public static int getLogoSize() {
        return  logoSize;
    }

    public static boolean shouldAlwaysOpenAppInCarMode() {
        return TuneIn.readPreference(R.string.key_settings_playback_open_tunein_in_carmode, false);
    }

    public static void fbAllowed(boolean allowed) {
        TuneIn.writePreference(valueNameFacebookAllowed, allowed);
    }

    public static void twitterAllowed(boolean allowed) {
        TuneIn.writePreference(valueNameTwitterAllowed, allowed);
    }

    public static void setChromeCastEnabled(boolean enable) {
        TuneIn.writePreference(valueNameChromeCastEnabled, enable);
    }

    public static boolean isChromeCastEnabled() {
        return TuneIn.readPreference(valueNameChromeCastEnabled, true);
    }

    public static void setAdConfigJsonRemote(String jsonRemote) {
        // Uses the non-cached main settings for both writing and reading this JSON, unlike most
        // keys here, which go through TuneIn.
        SettingsFactory.getMainSettingsNonCached().writePreference(valueNameAdConfigJsonRemote, jsonRemote);
    }

    public static String getAdConfigJsonRemote() {
        return SettingsFactory.getMainSettingsNonCached().readPreference(valueNameAdConfigJsonRemote, null);
    }

    public static void setAdsDebugReportingEnabled(boolean adsReportingEnabled) {
        // Persisted as an int: 1 for enabled, 0 for disabled. getAdsDebugReportingEnabled returns
        // -1 when the value was never set, so callers can tell three states apart.
        SettingsFactory.getMainSettingsNonCached().writePreference(valueNameAdsDebugReportingEnabled, adsReportingEnabled ? 1 : 0);
    }

    public static int getAdsDebugReportingEnabled() {
        return SettingsFactory.getMainSettingsNonCached().readPreference(valueNameAdsDebugReportingEnabled, -1);
    }

    public static void setAlwaysSendPrerollRequest(boolean enabled) {
        // After the write, AppLifecycleEvents.onConfigurationUpdated is called with the
        // application object, so listeners react to the new value.
        TuneIn.writePreference(R.string.settings_dev_always_send_preroll_request, enabled);
        // prompt to recreate
        AppLifecycleEvents.onConfigurationUpdated(TuneIn.get());
    }

    public static boolean alwaysSendPrerollRequest() {
        return TuneIn.readPreference(R.string.settings_dev_always_send_preroll_request, false);
    }

    public static boolean getStreamCacheEnabled() {
        return TuneIn.readPreference(valueNameStreamCacheEnabled, false);
    }

    public static void setStreamCacheEnabled(boolean isEnabled) {
        TuneIn.writePreference(valueNameStreamCacheEnabled, isEnabled);
    }

    public static void setLastNowAttempt(long time) {
        TuneIn.writePreference(valueNameGoogleNowAttemptTime, time);
    }

    public static long getLastNowAttempt() {
        return TuneIn.readPreference(valueNameGoogleNowAttemptTime, 0L);
    }

    public static String getAbTestIds() {
        return TuneIn.readPreference(valueAbTestIds, null);
    }

    public static void setAbTestIds(String abTestIds) {
        TuneIn.writePreference(valueAbTestIds, abTestIds);
    }

    public static String getLastCastRouteId() {
        return TuneIn.readPreference(valueCastRouteId, null);
    }

    public static void setLastCastRouteId(String castRouteId) {
        TuneIn.writePreference(valueCastRouteId, castRouteId);
    }

    public static void setAutoPlayOnProfile(boolean value) {
        TuneIn.writePreference(valueAutoPlayOnProfile, value);
    }

    public static boolean shouldAutoPlayOnProfile() {
        return TuneIn.readPreference(valueAutoPlayOnProfile, true);
    }

    public static String getNowAuthCode() {
        // Read and written under a literal key instead of a named constant; both methods must use
        // the same string. The default is "".
        return TuneIn.readPreference("googleNowAuthCode", "");
    }

    public static void setNowAuthCode(String authCode) {
        TuneIn.writePreference("googleNowAuthCode", authCode);
    }

    public static void setVoiceSearch(boolean useVoiceSearch) {
        TuneIn.writePreference(valueNameVoiceSearch, useVoiceSearch);
    }

    public static boolean isVoiceSearch() {
        return TuneIn.readPreference(valueNameVoiceSearch, true);
    }

    public static boolean getNeilsenEnabled() {
        return TuneIn.readPreference(neilsenEnabledPreference, false);
    }

    public static void setNeilsenEnabled(Boolean neilsenEnabled) {
        // Takes a boxed Boolean; calling booleanValue() on null throws NullPointerException, so
        // callers must pass a non-null value.
        TuneIn.writePreference(neilsenEnabledPreference, neilsenEnabled.booleanValue());
    }

    public static boolean isNowPlayingWhyAdsEnabled() {
        return TuneIn.readPreference(valueNameNowPlayingWhyAdsEnabled, false);
    }

    public static void setNowPlayingWhyAdsEnabled(boolean nowPlayingWhyAdsEnabled) {
        TuneIn.writePreference(valueNameNowPlayingWhyAdsEnabled, nowPlayingWhyAdsEnabled);
    }

    public static void setPersona(String persona) {
        TuneIn.writePreference(valuePersona, persona);
    }

    public static String getPersona() { return TuneIn.readPreference(valuePersona, null); }

    public static boolean getShowRegWallDueToLogout() {
        return SettingsFactory.getPostLogoutSettings().readPreference(valueNameShowRegWallDueToLogout, false);
    }

    public static void setShowRegWallDueToLogout(boolean value) {
        SettingsFactory.getPostLogoutSettings().writePreference(valueNameShowRegWallDueToLogout, value);
    }

    public static boolean getPowerSaveEnabled() {
        // Reads the cached main settings object from SettingsFactory directly rather than going
        // through TuneIn.
        return SettingsFactory.getMainSettings().readPreference(valuePowerSaveEnabled, false);
    }

    public static void setPowerSaveEnabled(boolean powerSaveEnabled) {
        SettingsFactory.getMainSettings().writePreference(valuePowerSaveEnabled, powerSaveEnabled);
    }

    /**
     * Converts the default time zone's current offset from milliseconds to minutes; for example,
     * +5:30 gives 19800000 / 60000 = 330. It includes daylight saving time in effect now, so a
     * switch to daylight saving counts as a change.
     */
    private static int getUtcOffset() {
        return TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000);
    }

    /**
     * Compares the current offset with the saved one and saves the new value on a mismatch. The
     * change is therefore reported only once: an immediate second call returns false. With nothing
     * saved, the stored default -1 normally differs, so the first call returns true.
     */
    public static boolean hasUtcOffsetChanged() {
        int utcOffsetSaved = getSavedUtcOffset();
        int utcOffset = getUtcOffset();

        if (utcOffset != utcOffsetSaved) {
            saveUtcOffset(utcOffset);
            return true;
        }

        return false;
    }

    private static int getSavedUtcOffset() {
        return TuneIn.readPreference(valueNameUtcOffsetMinutes, -1);
    }

    private static void saveUtcOffset(int utcOffsetMinutes) {
        TuneIn.writePreference(valueNameUtcOffsetMinutes, utcOffsetMinutes);
    }

    /**
     * Returns the preferred stream.
     */
    public static int getPreferredStream() {
        // Returns 1 when no preference has been saved; the setter below writes under the same
        // resource key.
        return TuneIn.readPreference(R.string.key_settings_preferred_stream, 1);
    }

    public static void setPreferredSteam(int streamValue) {
        TuneIn.writePreference(R.string.key_settings_preferred_stream, streamValue);
    }

    public static boolean isUserSkipedAccountCreation() {
        return TuneIn.readPreference(valueNameIsUserSkippedAccCreation, false);
    }
}
