/*
 * Fetches the app config from the server's Config endpoint, then either stores its "config"
 * section into the app's settings or hands one named section to a listener. fetch builds the URL
 * through Opml.getOptionsUrl, and the network observer routes the answer to onLoaded or onFailed;
 * onFailed re-runs fetch while retries remain. On the app path, onLoaded merges partner overrides,
 * writes each known key through storeConfig and records the response, the REMOTE state, the time
 * and the app version. It then pushes the ad config and notifies the lifecycle and the events.
 * shouldFetchAppConfigRemote reads the stored state, time and ttl to decide whether a new fetch is
 * due.
 */
package tunein.library.opml;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import tunein.ads.LotameSettings;
import tunein.analytics.AnalyticsSettings;
import tunein.base.network.response.ErrorInfo;
import tunein.intents.CampaignInstallTrackingReceiver;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.lifecycle.AppLifecycleEvents;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AppConfigRequestFactory;
import tunein.network.response.OpmlResponseObserver;
import tunein.prompts.RatingsManager;
import tunein.settings.AutoDownloadSettings;
import tunein.settings.EchoSettings;
import tunein.settings.OptionsSettings;
import tunein.settings.PlayerSettings;
import tunein.settings.SubscriptionSettings;
import tunein.startupflow.StartupFlowFragmentSequenceManager;
import tunein.unlock.UnlockSettings;
import tunein.utils.ABTestSettingsController;

/**
 * One fetch of the app config (the options) from the server.
 */
public class OptionsQuery {
    private static final String LOG_TAG = LogHelper.getTag(OptionsQuery.class);
    /** The section of the config that holds the app's settings. */
    private static final String CONFIG_SECTION = "config";
    /** The source of the refresh that NetworkChangeReceiver starts. */
    private static final String SOURCE_NETWORK_CHANGE = "networkChangeReceiver";

    /**
     * Receives the settings of one config section, by key.
     */
    public interface OnCompleteListener {
        void onComplete(Map<String, String> mapSettings);
    }

    /** Why the config is fetched ("startup", "networkChangeReceiver", ...); sent as its source. */
    private final String mDeviceId;
    /**
     * Receives REMOTE or FAILED for an app-config fetch; it is null for a section fetch.
     */
    private final OptionsQueryEvents mEvents;
    /** How many more times a failed fetch is tried again. */
    private int mRetry;
    /**
     * The outline key whose settings go to the listener; null on the app-config path.
     */
    private final String mSectionKey;
    /**
     * When this is non-null the query is a section fetch. onLoaded and onFailed check it first and
     * then write no settings and change no stored state.
     */
    private final OnCompleteListener mOnCompleteListener;

    /**
     * deviceId is sent as the source parameter, for example "networkChangeReceiver". With retry
     * set to 2 there are up to three attempts in all.
     */
    public OptionsQuery(String deviceId, OptionsQueryEvents events, int retry, boolean force) {
        mDeviceId = deviceId;
        mEvents = events;
        mRetry = retry;
        mSectionKey = null;
        mOnCompleteListener = null;
    }

    /**
     * Fetches the config and hands the settings of one of its sections to the listener.
     */
    public OptionsQuery(String sectionKey, OnCompleteListener listener) {
        mDeviceId = null;
        mEvents = null;
        // With no retries, a section fetch is tried once, and a failure hands the listener an
        // empty map.
        mRetry = 0;
        mSectionKey = sectionKey;
        mOnCompleteListener = listener;
    }

    /**
     * Fetches the config; the answer comes on the main thread. A fetch for the app stores the
     * config section into the settings and reports REMOTE, or FAILED when no config came.
     */
    public void fetch() {
        // This is true only until a config is stored, because onLoaded then sets REMOTE; while
        // true the URL carries firstLaunch=true.
        boolean isFirstLaunch = OptionsSettings.getLastFetchedAppConfigState() == Opml.ConfigState.NONE;
        String referrer = TuneIn.readPreference(CampaignInstallTrackingReceiver.KEY_CAMPAIGN_INSTALL_REFERRER);
        // mDeviceId becomes the "source" parameter. For a section fetch it is null, so the
        // parameter is left out.
        String url = Opml.getOptionsUrl(isFirstLaunch, TuneIn.getAdId(), referrer, mDeviceId);
        // Each retry comes back through here and builds a new request, re-reading the stored state
        // and the referrer.
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(new AppConfigRequestFactory().buildRequest(url, false), new OpmlResponseObserver() {
            @Override
            public void onOpmlResponseSuccess(OpmlResponseObject responseObject) {
                onLoaded(responseObject);
            }

            @Override
            public void onOpmlResponseError(OpmlResponseObject responseObject) {
                // The server answered but reported an error; this counts as a failure and uses up
                // retries like a network error.
                onFailed(responseObject.getErrorMessage());
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                onFailed(errorInfo.getErrorMessage());
            }
        });
    }

    private void onLoaded(OpmlResponseObject response) {
        // A section fetch hands over the section even when it is empty. No settings are written
        // and the stored state stays as it was.
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete(getSection(response, mSectionKey));
            return;
        }
        Map<String, String> config = getSection(response, CONFIG_SECTION);
        // A response with no settings in its "config" section is treated as a failure. It is
        // retried, then reported as FAILED, and the settings stored before are kept.
        if (config.isEmpty()) {
            onFailed("No config section in the response");
            return;
        }
        // The overrides are merged after the server values, so on a shared key the override wins.
        // For example, server ttl "3600" with override ttl "60" stores 60.
        Map<String, String> overrides = ABTestSettingsController.getAllPartnerSettingsOverride();
        if (overrides != null) {
            config.putAll(overrides);
        }
        // storeConfig has to run before applyConfig below, because it stores "adsConfig", which
        // getAdConfigJsonRemote reads back.
        storeConfig(config);
        OptionsSettings.setAppConfigResponse(new Gson().toJson(response));
        // REMOTE stops later fetches from sending firstLaunch and makes shouldFetchAppConfigRemote
        // use its age check. The time stored next is the point that check measures from.
        OptionsSettings.setLastFetchedAppConfigState(Opml.ConfigState.REMOTE);
        OptionsSettings.setLastFetchedRemoteAppConfig(System.currentTimeMillis());
        OptionsSettings.setLastFetchedRemoteVersion(TuneIn.getAppVersionName());
        // The ad provider takes the loaded ad config and flags now, as the audio service's config
        // receiver does, which exists only once something has played.
        TuneIn.get().getAdProviderHelper().applyConfig(Globals.getAdConfigJsonRemote());
        // This runs after every setting is written, so anything reacting to it reads the new
        // values.
        AppLifecycleEvents.onConfigurationUpdated(TuneIn.get());
        if (mEvents != null) {
            mEvents.onOptionsState(this, OptionsQueryEvents.OptionsState.REMOTE);
        }
    }

    private void onFailed(String message) {
        LogHelper.d(LOG_TAG, "Config fetch failed: %s", message);
        // Each failure uses up one retry and starts a whole new fetch, and the listener and events
        // hear only the final outcome. With retry 1, a first failure sets it to 0 and fetches
        // again, and a second failure is reported.
        if (mRetry > 0) {
            mRetry--;
            fetch();
            return;
        }
        if (mOnCompleteListener != null) {
            // This is the same empty map that a missing section gives in onLoaded, so the listener
            // cannot tell the two cases apart.
            mOnCompleteListener.onComplete(new HashMap<String, String>());
            return;
        }
        // Only a refresh whose source is the network-change receiver records the failure time.
        if (SOURCE_NETWORK_CHANGE.equals(mDeviceId)) {
            OptionsSettings.setLastNetworkChangeAppConfigFailed(System.currentTimeMillis());
        }
        if (mEvents != null) {
            // FAILED is reported only once all retries are spent.
            mEvents.onOptionsState(this, OptionsQueryEvents.OptionsState.FAILED);
        }
    }

    /**
     * The settings of one section (an outline keyed by the section name, holding key and text
     * outlines); empty when the config has no such section.
     */
    private static Map<String, String> getSection(OpmlResponseObject response, String sectionKey) {
        // A new map is built on every call, so callers may change it, as onLoaded does with
        // putAll.
        Map<String, String> settings = new HashMap<>();
        if (response.body == null) {
            return settings;
        }
        for (OpmlResponseObject.Element section : response.body) {
            // Sections are matched by key. Several sections with the same key merge, and a later
            // setting overwrites an earlier one that has the same key.
            if (!sectionKey.equals(section.key) || section.children == null) {
                continue;
            }
            for (OpmlResponseObject.Element setting : section.children) {
                if (setting.key != null) {
                    // Settings without a key are skipped, and missing text is stored as "". No
                    // value in the map is ever null, so in storeConfig a non-null get means the
                    // key was present.
                    settings.put(setting.key, setting.text == null ? "" : setting.text);
                }
            }
        }
        return settings;
    }

    /**
     * Stores each config key that is present into the setting the app reads; absent keys keep
     * what the settings hold.
     */
    private static void storeConfig(Map<String, String> config) {
        // A key that is present with empty text is still written: "ttl" with "" stores 0 through
        // toInt, and a boolean key with "" stores false.
        String value;
        if ((value = config.get("ttl")) != null) OptionsSettings.setTtlDurationAppConfig(toInt(value));
        if ((value = config.get("isFirstLaunch")) != null) OptionsSettings.setFirstLaunchInOpmlConfig(toBoolean(value));
        if ((value = config.get("upsellPersona")) != null) OptionsSettings.setUpsellPersona(value);

        if ((value = config.get("startupFlow")) != null) StartupFlowFragmentSequenceManager.getInstance().setStartupFlowFragmentSequence(value);
        if ((value = config.get("subsequentStartupFlow")) != null) StartupFlowFragmentSequenceManager.getInstance().setSubsequentStartupFlowFragmentSequence(value);
        if ((value = config.get("abTestIds")) != null) Globals.setAbTestIds(value);
        if ((value = config.get("persona")) != null) Globals.setPersona(value);
        if ((value = config.get("crashReporting")) != null) Globals.enableCrashReporting(toBoolean(value));
        if ((value = config.get("gaSampleRate")) != null) Globals.setGaTrackerSampleRate(value);
        if ((value = config.get("regWallType")) != null) Globals.setRegWallType(value);
        if ((value = config.get("showPremiumInDrawer")) != null) Globals.setShowPremiumInDrawer(toBoolean(value));
        if ((value = config.get("autoPlayOnProfile")) != null) Globals.setAutoPlayOnProfile(toBoolean(value));
        if ((value = config.get("chromecastEnabled")) != null) Globals.setChromeCastEnabled(toBoolean(value));
        if ((value = config.get("nielsenEnabled")) != null) Globals.setNeilsenEnabled(toBoolean(value));
        if ((value = config.get("nowPlayingWhyAdsEnabled")) != null) Globals.setNowPlayingWhyAdsEnabled(toBoolean(value));
        if ((value = config.get("listenTimeReportingInterval")) != null) Globals.setListenTimeReportingInterval(toInt(value));
        if ((value = config.get("fmFeedRefreshFrequency")) != null) Globals.setFMFeedRefreshFrequency(toInt(value));
        if ((value = config.get("adsConfig")) != null) Globals.setAdConfigJsonRemote(value);
        if ((value = config.get("adsTargetOverrideStations")) != null) Globals.setAdsTargetOverrideStations(value);
        if ((value = config.get("lotameEnabled")) != null) LotameSettings.setEnabled(toBoolean(value));
        if ((value = config.get("lotameAudienceUrl")) != null) LotameSettings.setAudienceUrl(value);
        if ((value = config.get("adWordsReportingAllowed")) != null) Globals.setAdsWordsReportingAllowed(toBoolean(value));
        if ((value = config.get("adWordsConversionValue")) != null) Globals.setAdsWordsConversionValue(value);
        if ((value = config.get("bannerAdsEnabled")) != null) Globals.setBannerAdsEnabled(toBoolean(value));
        if ((value = config.get("audioAdsEnabled")) != null) Globals.setAudioAdsEnabled(toBoolean(value));
        if ((value = config.get("audioAdsInterval")) != null) Globals.setAudioAdsInterval(toInt(value));
        if ((value = config.get("nowPlayingUrl")) != null) Globals.setNowPlayingUrl(value);
        if ((value = config.get("recordingEnabled")) != null) Globals.setRecordingEnabled(toBoolean(value));
        if ((value = config.get("streamCacheEnabled")) != null) Globals.setStreamCacheEnabled(toBoolean(value));
        if ((value = config.get("unlockEnabled")) != null) UnlockSettings.setUnlockEnabled(toBoolean(value));

        if ((value = config.get("comScoreEnabled")) != null) AnalyticsSettings.setComScoreAllowed(toBoolean(value));
        if ((value = config.get("metricsEnabled")) != null) AnalyticsSettings.setMetricsReportingEnabled(toBoolean(value));
        if ((value = config.get("metricsInterval")) != null) AnalyticsSettings.setMetricsReportingIntervalSeconds(toInt(value));
        if ((value = config.get("reportBaseUrl")) != null) AnalyticsSettings.setReportBaseUrl(value);
        if ((value = config.get("itemToken.alarm")) != null) AnalyticsSettings.setItemTokenAlarm(value);
        if ((value = config.get("itemToken.autoRestart")) != null) AnalyticsSettings.setItemTokenAutoRestart(value);
        if ((value = config.get("itemToken.deepLink")) != null) AnalyticsSettings.setItemTokenDeepLink(value);
        if ((value = config.get("itemToken.download")) != null) AnalyticsSettings.setItemTokenDownload(value);
        if ((value = config.get("itemToken.favorites")) != null) AnalyticsSettings.setItemTokenFavorites(value);
        if ((value = config.get("itemToken.installReferral")) != null) AnalyticsSettings.setItemTokenInstallReferral(value);
        if ((value = config.get("itemToken.manualRestart")) != null) AnalyticsSettings.setItemTokenManualRestart(value);
        if ((value = config.get("itemToken.recents")) != null) AnalyticsSettings.setItemTokenRecents(value);
        if ((value = config.get("itemToken.related")) != null) AnalyticsSettings.setItemTokenRelated(value);
        if ((value = config.get("itemToken.widget")) != null) AnalyticsSettings.setItemTokenWidget(value);

        if ((value = config.get("subscriptionsEnabled")) != null) SubscriptionSettings.setSubscriptionsEnabled(toBoolean(value));
        if ((value = config.get("upsellUrl")) != null) SubscriptionSettings.setUpsellUrl(value);
        if ((value = config.get("showUpsellOnLaunch")) != null) SubscriptionSettings.setShowUpsellOnLaunch(toBoolean(value));
        if ((value = config.get("upsellTemplate")) != null) SubscriptionSettings.setUpsellTemplate(value);
        if ((value = config.get("upsellLaunchTemplate")) != null) SubscriptionSettings.setUpsellLaunchTemplate(value);
        if ((value = config.get("showUpsellOnAdClose")) != null) SubscriptionSettings.setShowUpsellOnAdClose(toBoolean(value));
        if ((value = config.get("showRegwallPostSubscription")) != null) SubscriptionSettings.setShowRegwallPostSubscription(toBoolean(value));
        // The SKUs are written together whenever "sku" is present. Absent alt, tertiary or yearly
        // keys are passed as null.
        if (config.containsKey("sku")) {
            SubscriptionSettings.setSkus(TuneIn.get(), config.get("sku"), config.get("skuAlt"), config.get("skuTertiary"), config.get("skuYearly"));
        }

        if ((value = config.get("autoDownloadAvailable")) != null) AutoDownloadSettings.setAutoDownloadFeatureAvailable(toBoolean(value));
        if ((value = config.get("autoDownloadItemToken")) != null) AutoDownloadSettings.setAutoDownloadItemToken(value);
        if ((value = config.get("autoDownloadMaxRetryCount")) != null) AutoDownloadSettings.setAutoDownloadMaxRetryCount(toInt(value));
        if ((value = config.get("autoDownloadRetainedTopicsPerProgram")) != null) AutoDownloadSettings.setAutoDownloadRetainedTopicsPerProgram(toInt(value));
        if ((value = config.get("autoDownloadRetryIntervalSeconds")) != null) AutoDownloadSettings.setAutoDownloadRetryIntervalInSeconds(toInt(value));

        if ((value = config.get("autoRestartPlayerDefault")) != null) PlayerSettings.setAutoRestartPlayerDefault(toBoolean(value));
        if ((value = config.get("bufferSizeDefault")) != null) PlayerSettings.setBufferSizeSecondsDefault(toInt(value));
        if ((value = config.get("skippablePrerollsEnabled")) != null) PlayerSettings.setSkippablePrerollsEnabled(toBoolean(value));
        if ((value = config.get("eosFlushEnabled")) != null) PlayerSettings.setEosFlushEnabled(toBoolean(value));
        if ((value = config.get("echoButtonTopRight")) != null) PlayerSettings.setUseEchoButtonTopRight(toBoolean(value));

        if ((value = config.get("echoShareEnabled")) != null) EchoSettings.setEchoShareEnabled(toBoolean(value));
        if ((value = config.get("echoCountPollingInterval")) != null) EchoSettings.setEchoCountPollingInterval(toInt(value));
        if ((value = config.get("echoStreamPollingInterval")) != null) EchoSettings.setEchoStreamPollingInterval(toInt(value));

        if ((value = config.get("ratingsPromptEnabled")) != null) RatingsManager.getInstance().setRatingsPromptConfigEnabled(toBoolean(value));
        if ((value = config.get("ratingsPromptValue")) != null) RatingsManager.getInstance().setRatingsPromptValue(value);
        // init runs on every store, after both ratings values, even when the config carries
        // neither of them.
        RatingsManager.getInstance().init();
    }

    private static boolean toBoolean(String value) {
        // Only "true", in any case, gives true; "1" or "yes" give false.
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 0 when the value is not a number.
     */
    private static int toInt(String value) {
        try {
            // Trimming accepts values such as " 30 ". Values such as "30s", "", or numbers beyond
            // the int range throw and give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when no config was ever fetched, or the last one is older than its time to live (in
     * seconds).
     */
    public boolean shouldFetchAppConfigRemote() {
        // When no config was ever stored, a fetch is always due, whatever the ttl.
        if (OptionsSettings.getLastFetchedAppConfigState() == Opml.ConfigState.NONE) {
            return true;
        }
        // The age is measured from the time onLoaded stored with the last remote config.
        long ageMs = System.currentTimeMillis() - OptionsSettings.getLastFetchedRemoteAppConfig();
        // The ttl is in seconds and is multiplied by 1000L so the product is a long. For example,
        // a ttl of 3600 makes a fetch due after 3,600,000 ms. A stored ttl of 0 makes any
        // non-negative age due.
        return ageMs >= OptionsSettings.getTtlDurationAppConfig() * 1000L;
    }
}
