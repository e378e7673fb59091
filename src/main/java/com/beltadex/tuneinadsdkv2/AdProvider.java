/*
 * Runs an ad waterfall: it ranks the ad entries that a JSON config allows for the current screen
 * and tries them one at a time, passing each to an adapter chosen by its provider name. The public
 * requestAd and requestCompanionAd set the screen and the ranking filter, and requestAdInternal
 * picks the next ranked entry. The private requestAd(IAdInfo) applies the enable switches, calls
 * the adapter and arms a timeout. Adapters answer through onAdLoaded and onAdFailed; a failure
 * moves on to the next entry, and failure of the last entry arms a refresh that restarts the
 * waterfall. The in-flight entry (mAdInfoRequesting) and the shown ad (mAdInfoLoaded with
 * mAdContextLoaded) are shared state, and the three timers all run on one Handler. The host drives
 * onCreate, onPause, onResume and onDestroy, and onPause drops the listener unless a delayed
 * destroy is still pending.
 */
package com.beltadex.tuneinadsdkv2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mopub.mobileads.MoPubInterstitial;
import com.beltadex.tuneinadsdkv2.activity.BaseUnlockActivity;
import com.beltadex.tuneinadsdkv2.adapter.AdNetworkAdapter;
import com.beltadex.tuneinadsdkv2.adapter.OblenoAudioAdNetworkAdapter;
import com.beltadex.tuneinadsdkv2.adapter.CompanionAdNetworkAdapter;
import com.beltadex.tuneinadsdkv2.adapter.MoPubAdNetworkAdapter;
import com.beltadex.tuneinadsdkv2.adapter.MoPubInterstitialAdNetworkAdapter;
import com.beltadex.tuneinadsdkv2.adapter.TuneInFallbackBannerAdapter;
import com.beltadex.tuneinadsdkv2.model.AdConfig;
import com.beltadex.tuneinadsdkv2.model.AdConfigResponse;
import com.beltadex.tuneinadsdkv2.model.AdConfigResponseRemote;
import com.beltadex.tuneinadsdkv2.model.AdInfo;
import com.beltadex.tuneinadsdkv2.model.AdRanker;
import com.beltadex.tuneinadsdkv2.model.OblenoAudioInfo;
import com.beltadex.tuneinadsdkv2.model.CompanionAdInfo;
import com.beltadex.tuneinadsdkv2.model.Format;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;
import com.beltadex.tuneinadsdkv2.model.ScreenConfig;
import com.beltadex.tuneinadsdkv2.util.AdReporter;
import com.beltadex.tuneinadsdkv2.util.EventReport;
import com.beltadex.tuneinadsdkv2.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Every adapter it builds gets this object as its listener, so all network callbacks arrive here
 * with the uuid of the request they answer and are turned into AdContext events for the client's
 * own IListener.
 */
public class AdProvider implements com.beltadex.tuneinadsdkv2.adapter.IListener {

    private static final String LOG_TAG = "tuneinadsdkv2";

    /**
     * Read in the constructor to choose the raw config resource, so it must be set before an
     * AdProvider is built to change which bundled config loads.
     */
    public static boolean DEBUG = false;

    /**
     * Keeps the debug flags of AdReporter and LogHelper in step with this one.
     */
    public static void setDebugMode(boolean isDebug) {
        DEBUG = isDebug;
        AdReporter.DEBUG = DEBUG;
        LogHelper.DEBUG = DEBUG;
    }

    /**
     * Client callbacks. onAdFailed may get null when a failure is not tied to one request, for
     * example while the provider is disabled or when no adapter is found.
     */
    public interface IListener {
        void onAdLoaded(AdContext adContext);
        void onAdFailed(AdContext adContext);
        void onAdClicked(AdContext adContext);
        void onAdDismissed(AdContext adContext);
        void onAdDestroyed(AdContext adContext);
        void onAdProviderEnabled();
    }

    /**
     * onPause sets this to null unless a delayed destroy is pending. Callbacks after that reach no
     * one until setListener is called again.
     */
    private IListener mListener;

    private Context mApplicationContext;
    /**
     * Held weakly so a finished Activity can be collected. getActivity may therefore return null,
     * and that null is passed on to the adapters.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Bound to the looper of the thread that builds the provider. The refresh, timeout and delayed
     * destroy timers and postRequestNextAd all run their work there.
     */
    private Handler mHandler;

    private AdParamProvider mAdParamProvider;
    private AdConfig mAdConfig;

    /**
     * Maps provider keys to adapters, and several keys may share one instance. The map is built
     * once and kept when a remote config replaces the bundled one.
     */
    private Map<String, AdNetworkAdapter> mAdNetworkAdapterMap;
    /**
     * Adapter of the request in flight or of the ad on show. Both destroyRequestingAd and
     * destroyLoadedAd destroy it and set it to null.
     */
    private AdNetworkAdapter mCurrentAdNetworkAdapter;

    private ScreenConfig mCurrentScreenConfig;
    private AdRanker.RankingFilter mCurrentRankingFilter;
    private String mCurrentScreenName;

    private boolean mEnabled = true;

    /**
     * Entry being fetched right now, or null when nothing is in flight. Adapter callbacks that
     * arrive while it is null are ignored unless the false impression rule in onAdLoaded or
     * onAdFailed applies.
     */
    private IAdInfo mAdInfoRequesting;
    private DestroyLoadedAdRunnable mDestroyLoadedAdRunnable;
    /**
     * Entry and context of the ad on show. Both are set on load and cleared together by
     * destroyLoadedAd.
     */
    private IAdInfo mAdInfoLoaded;
    private AdContext mAdContextLoaded;

    /**
     * Formats that later rankings reject. The set is created lazily, and null means none. It is
     * filled when a disable-on-close ad is dismissed and when an audio stop broadcast arrives.
     */
    private HashSet<String> mDisabledFormats;
    /**
     * Number of 320x50 loads still needed before 300x250 is allowed again. checkBannerRotations
     * counts it down.
     */
    private int mAdRotationsCount;

    private RefreshAdRunnable mRefreshAdRunnable;
    /**
     * Last remote JSON that was applied. initRemote compares against it to skip parsing identical
     * text again.
     */
    private String mAdConfigJsonRemote;

    private NetworkTimeoutRunnable mNetworkTimeoutRunnable;

    /**
     * uuid of the last failure sent to the reporter. If one request fails twice, for example by
     * timeout and then by network error, it is reported once.
     */
    private String mLastReportedErrorUUID;

    private boolean mBannerAdsEnabled = true;
    private boolean mAudioAdsEnabled = true;

    /**
     * When set, a failure ends the request instead of advancing the waterfall, and display loads
     * arm no refresh.
     */
    private boolean mOneTimeMode = false;
    private boolean mPaused = false;
    private boolean mRequestCompanionAfterAudioAd = false;

    /**
     * The bundled config is parsed synchronously, so a config and the adapter map exist before any
     * remote config arrives. At this point mAdParamProvider is still null, and setAdParamProvider
     * later pushes the real one to the adapters.
     */
    public AdProvider(Context applicationContext) {
        mHandler = new Handler();
        mApplicationContext = applicationContext;
        String adConfigJson = readDefaultAdConfigJson();
        initDefault(adConfigJson);
        registerOblenoAudioStatusReceiver();
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Only changes of state act. Going from disabled to enabled tells the listener, and going from
     * enabled to disabled fails with a null uuid, which onAdFailed turns into onAdFailed(null) and
     * a full onDestroy. Setting the same value again does nothing.
     */
    public void setEnabled(boolean enabled) {
        boolean prevDisabled = !mEnabled;
        boolean disabled = !enabled;
        mEnabled = enabled;
        if (prevDisabled & enabled) {
            if (mListener != null) {
                mListener.onAdProviderEnabled();
            }
        } else if (!prevDisabled & disabled) {
            onAdFailed(null, "[tuneinadsdkv2] AdProvider is disabled.");
        }
    }

    /**
     * Adapters built in the constructor received a null param provider, so each existing adapter
     * is updated here as well.
     */
    public void setAdParamProvider(AdParamProvider adParamProvider) {
        mAdParamProvider = adParamProvider;
        if (mAdNetworkAdapterMap != null) {
            for (AdNetworkAdapter adNetworkAdapter : mAdNetworkAdapterMap.values()) {
                adNetworkAdapter.setAdParamProvider(mAdParamProvider);
            }
        }
    }

    public AdParamProvider getAdParamProvider() {
        return mAdParamProvider;
    }

    public void setBannerAdsEnabled(boolean bannerAdsEnabled) {
        mBannerAdsEnabled = bannerAdsEnabled;
    }

    public void setAudioAdsEnabled(boolean audioAdsEnabled) {
        mAudioAdsEnabled = audioAdsEnabled;
    }

    public void setOneTimeMode(boolean oneTimeMode) {
        mOneTimeMode = oneTimeMode;
    }

    /**
     * A recreation caused by an orientation change keeps the disabled formats, and any other
     * creation clears them.
     */
    public void onCreate(boolean triggeredByOrientationChange) {
        if (!triggeredByOrientationChange) {
            clearDisabledFormats();
        }
    }

    public void onPause() {
        onPause(true);
    }

    /**
     * A request in flight is dropped. A loaded ad under refresh-on-new-screen is destroyed, three
     * seconds later when cleanUI is true and at once otherwise. A loaded ad without that setting
     * is only disconnected and paused, so requestAdInternal can reuse it.
     */
    public void onPause(boolean cleanUI) {
        mPaused = true;

        boolean stopped = true;

        if (mAdInfoRequesting != null) {
            destroyRequestingAd();
        } else if (mAdContextLoaded != null && mAdInfoLoaded != null) {
            if (mAdConfig.mRefreshOnNewScreen) {
                if (cleanUI) {
                    startDestroyLoadedAdTimer(3000);
                    stopped = false;
                } else {
                    destroyLoadedAd();
                }
            } else {
                if (mCurrentAdNetworkAdapter != null) {
                    mCurrentAdNetworkAdapter.disconnectAd();
                }
                mAdContextLoaded.onPause();
            }
        }

        // Forgets the screen and filter, so the next request rebuilds both from its own arguments.
        mCurrentScreenConfig = null;
        mCurrentRankingFilter = null;

        cancelRefreshAdTimer();

        // The listener is kept while a delayed destroy is pending, because DestroyLoadedAdRunnable
        // still calls onAdDestroyed through it.
        if (stopped) {
            setListener(null);
        }
    }

    public void onResume() {
        mPaused = false;
    }

    /**
     * Timers are cancelled first so none of them fires into a half torn down provider. After that,
     * every adapter in the map is destroyed, not only the current one.
     */
    public void onDestroy() {
        cancelNetworkTimeoutTimer();
        cancelRefreshAdTimer();
        cancelDestroyLoadedAdTimer();
        destroyRequestingAd();
        destroyLoadedAd();

        if (mAdNetworkAdapterMap != null) {
            for (AdNetworkAdapter adNetworkAdapter : mAdNetworkAdapterMap.values()) {
                adNetworkAdapter.destroyAd();
            }
        }
    }

    /**
     * The debug event label is the screen name, or the filter's label when there is no name, or
     * empty when there is neither.
     */
    public void requestAd(Activity activity, String screenName, AdRanker.RankingFilter rankingFilter, boolean isPlayingAd) {
        String label;
        if (!TextUtils.isEmpty(screenName)) {
            label = screenName;
        } else if (rankingFilter != null) {
            label = rankingFilter.toLabelString();
        } else {
            label = "";
        }
        AdReporter.reportEvent(mAdParamProvider, new EventReport("debug", "adsdk_ad_request", label));
        requestAdInternal(activity, screenName, rankingFilter, isPlayingAd);
    }

    /**
     * Requests a companion outside the waterfall. With dependsOn set, it uses the ranked entry
     * whose dependsOn matches. Without it, the screen must offer 300x250, and companion type 2 or
     * 3 picks the provider while any other type fails. The chosen AdInfo is attached and sent
     * straight to requestAd(IAdInfo).
     */
    public void requestCompanionAd(CompanionAdInfo companionAdInfo, String screenName) {
        if (!mEnabled) {
            onAdFailed(companionAdInfo.getUUID(), "[tuneinadsdkv2] AdProvider is disabled.");
            return;
        }

        if (TextUtils.isEmpty(screenName)) {
            LogHelper.e(LOG_TAG, "[AdProvider] requestCompanionAd: no screenName provided.");
            return;
        }

        ScreenConfig screenConfig = mAdConfig.getScreenConfig(screenName);
        if (screenConfig == null) {
            LogHelper.e(LOG_TAG, "[AdProvider] requestCompanionAd: " + screenName + " is not a supported screen!");
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] requestCompanionAd()");

        // Keeps alive a loaded ad that onPause scheduled for delayed destruction.
        cancelDestroyLoadedAdTimer();

        mCurrentScreenName = screenName;
        mCurrentScreenConfig = screenConfig;

        if (mAdInfoRequesting != null) {
            destroyRequestingAd();
        }
        cancelRefreshAdTimer();

        AdInfo adInfo = null;

        // Ranked with a null filter, so the disabled formats and slot rules of the current request
        // do not narrow this search.
        AdInfo[] ranking = mCurrentScreenConfig.getRanking(mAdConfig, null);

        String dependsOn = companionAdInfo.getDependsOn();
        if (!TextUtils.isEmpty(dependsOn)) {
            for (int i = 0; i < ranking.length; i++) {
                if (dependsOn.equalsIgnoreCase(ranking[i].getDependsOn())) {
                    adInfo = ranking[i];
                    break;
                }
            }

            if (adInfo == null) {
                onAdFailed(companionAdInfo.getUUID(), "[tuneinadsdkv2] Cannot find companion ad network that depends on " + dependsOn);
                return;
            }
        } else {
            if (!AdRanker.containsFormat(ranking, "300x250")) {
                onAdFailed(companionAdInfo.getUUID(), "[tuneinadsdkv2] Screen \"" + screenName + "\" does not support 300x250 format.");
                return;
            }

            String adProvider;
            if (companionAdInfo.getCompanionType() == 2) {
                adProvider = "obleno_instream";
            } else if (companionAdInfo.getCompanionType() == 3) {
                adProvider = "abacast";
            } else {
                onAdFailed(companionAdInfo.getUUID(), "[tuneinadsdkv2] Unsupported ad provider: " + companionAdInfo.getCompanionType());
                return;
            }

            adInfo = new AdInfo(adProvider, "300x250");
            adInfo.setIsCompanion(true);
        }

        companionAdInfo.setAdInfo(adInfo);

        requestAd(companionAdInfo);
    }

    public void enableDebugReporting(boolean enabled) {
        AdReporter.DEBUG_REPORTING = enabled;
    }

    @Override
    public void onAdLoaded(String uuid, Object adObject) {
        if (!mEnabled) {
            onAdFailed(uuid, "[tuneinadsdkv2] AdProvider is disabled.");
            return;
        }

        // Cancelled first so the timeout cannot fail a request that has just succeeded.
        cancelNetworkTimeoutTimer();

        LogHelper.d(LOG_TAG, "[AdProvider] onAdLoaded(): uuid=" + uuid + ", adObject=" + adObject);

        // False impression rule: with nothing in flight, a callback whose uuid matches the shown
        // context is treated as a reload of the shown entry, but only if that entry allows it.
        if (mAdInfoRequesting == null) {
            if (mAdInfoLoaded != null && mAdInfoLoaded.shouldApplyFalseImpressionFix()
                        && mAdContextLoaded != null && uuid.equals(mAdContextLoaded.getUUID())) {
                LogHelper.e(LOG_TAG, "[AdProvider] Getting onAdLoaded() while mAdInfoRequesting is null! Applying false impression fix...");
                mAdInfoRequesting = mAdInfoLoaded;
            } else {
                LogHelper.e(LOG_TAG, "[AdProvider] Getting onAdLoaded() while mAdInfoRequesting is null! No duplicate uuid or applyFalseImpressionFix is off. Ignoring the callback!");
                return;
            }
        }

        AdReporter.reportEvent(mAdParamProvider, new EventReport("debug", "adsdk_network_result", mAdInfoRequesting.toLabelString() + ",success"));

        // A View that arrives while paused is dropped and its request destroyed. Audio and
        // interstitial objects still go on.
        if (mPaused && (adObject instanceof View)) {
            destroyRequestingAd();
            return;
        }

        if (adObject instanceof View) {
            // The close button is wired before the listener sees the ad, so a tap is routed
            // through onAdDismissed.
            mAdContextLoaded = new AdContext(uuid, mAdInfoRequesting, mAdParamProvider);
            mAdContextLoaded.setAdView((View) adObject);
            setupCloseButton(mAdContextLoaded);

            onDisplayAdLoaded(mAdContextLoaded);
        } else if (adObject instanceof OblenoAudioInfo) {
            OblenoAudioInfo audioInfo = (OblenoAudioInfo) adObject;
            audioInfo.setAdInfo(mAdInfoRequesting);
            mAdContextLoaded = new AdContext(uuid, audioInfo, mAdParamProvider);
            onAudioAdLoaded(mAdContextLoaded, audioInfo);
        } else if (adObject instanceof MoPubInterstitial) {
            mAdContextLoaded = new AdContext(uuid, mAdInfoRequesting, mAdParamProvider);
            mAdContextLoaded.setInterstitialAd(adObject);

            onInterstitialAdLoaded(mAdContextLoaded);
        }
    }

    @Override
    public void onAdFailed(String uuid, String error) {
        LogHelper.e(LOG_TAG, "[AdProvider] onAdFailed(): " + mAdInfoRequesting + " failed (" + error + ") uuid=" + uuid);

        // While disabled, every failure tears the provider down fully, loaded ad included.
        if (!mEnabled) {
            if (mListener != null) {
                mListener.onAdFailed(null);
            }

            onDestroy();
            return;
        }

        cancelNetworkTimeoutTimer();

        // Same false impression rule as onAdLoaded, with a null uuid excluded first so equals is
        // never called on null.
        if (mAdInfoRequesting == null) {
            if (uuid != null && mAdInfoLoaded != null && mAdInfoLoaded.shouldApplyFalseImpressionFix()
                        && mAdContextLoaded != null && uuid.equals(mAdContextLoaded.getUUID())) {
                LogHelper.e(LOG_TAG, "[AdProvider] Getting onAdFailed() while mAdInfoRequesting is null! Applying false impression fix...");
                mAdInfoRequesting = mAdInfoLoaded;
            } else {
                LogHelper.e(LOG_TAG, "[AdProvider] Getting onAdFailed() while mAdInfoRequesting is null! No duplicate uuid or applyFalseImpressionFix is off. Ignoring the callback!");
                // A null uuid with nothing in flight is a provider-level failure, such as an empty
                // ranking, and the client still has to hear about it.
                if (uuid == null && mListener != null) {
                    mListener.onAdFailed(null);
                }
                return;
            }
        }

        // Lets the adapter reset its own state before the waterfall moves on.
        if (mCurrentAdNetworkAdapter != null) {
            mCurrentAdNetworkAdapter.onAdFailed();
        }

        AdReporter.reportEvent(mAdParamProvider, new EventReport("debug", "adsdk_network_result", mAdInfoRequesting.toLabelString() + ",fail:" + error));

        reportErrorIfNecessary(uuid, error);

        boolean isAudioAdListenerNotified = false;

        // Audio failures reach the listener at once whatever happens next, and the flag keeps it
        // from being told a second time below. A non-audio failure while paused ends the request
        // without telling anyone.
        AdContext adContext = new AdContext(uuid, mAdInfoRequesting, mAdParamProvider);
        if ("audio".equals(mAdInfoRequesting.getFormat())) {
            if (mListener != null) {
                isAudioAdListenerNotified = true;
                mListener.onAdFailed(adContext);
            }
        } else if (mPaused) {
            destroyRequestingAd();
            return;
        }

        if (mOneTimeMode) {
            if (mListener != null && !isAudioAdListenerNotified) {
                mListener.onAdFailed(adContext);
            }
            destroyRequestingAd();
            return;
        }

        // Only the position of the failed entry decides exhaustion. With ranking [A, B, C], a
        // failure of B calls requestNextAd, which finds B at index 1 and tries C, while a failure
        // of C arms the refresh. An empty ranking also counts as exhausted.
        AdInfo[] ranking = getCurrentAdRanking();

        boolean exhaustedAllNetworks = true;
        int length = ranking.length;
        if (length != 0) {
            if (!ranking[length - 1].isSameAs(mAdInfoRequesting)) {
                exhaustedAllNetworks = false;
            }
        }

        if (exhaustedAllNetworks) {
            LogHelper.e(LOG_TAG, "[AdProvider] onAdFailed(): Exhausted all networks, notifying client of failure");

            String message = "null,refresh," + mAdConfig.mRefreshRate;
            // mRefreshRate is in seconds, so 60 gives a delay of 60000 ms. The message is used
            // only in the log line when the timer fires.
            startRefreshAdTimer(mAdConfig.mRefreshRate * 1000, message);
            destroyRequestingAd();

            if (mListener != null && !isAudioAdListenerNotified) {
                mListener.onAdFailed(adContext);
            }
        } else {
            requestNextAd();
        }
    }

    @Override
    public void onAdCanceled(String uuid) {
        if (mAdInfoRequesting == null) {
            LogHelper.e(LOG_TAG, "[AdProvider] getting onAdCanceled() callback while mAdInfoRequesting is null! Ignoring.");
            return;
        }
        reportErrorIfNecessary(uuid, "[tuneinadsdkv2] Request Canceled.");
    }

    @Override
    public void onAdClicked(String uuid, Object adObject) {
        if (mAdContextLoaded == null) {
            LogHelper.e(LOG_TAG, "[AdProvider] getting onAdClicked() callback while mAdContextLoaded is null! Ignoring.");
            return;
        }

        if (!mAdContextLoaded.matches(adObject)) {
            LogHelper.e(LOG_TAG, "[AdProvider] onAdClicked(): adObject mismatch - Ignoring.");
            return;
        }

        if (mListener != null) {
            mListener.onAdClicked(mAdContextLoaded);
        }
    }

    @Override
    public void onAdDismissed(String uuid, Object adObject) {
        if (mAdContextLoaded == null) {
            LogHelper.e(LOG_TAG, "[AdProvider] getting onAdDismissed() callback while mAdContextLoaded is null! Ignoring.");
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] onAdDismissed()");

        if (!mAdContextLoaded.matches(adObject)) {
            LogHelper.e(LOG_TAG, "[AdProvider] onAdDismissed(): adObject mismatch - Ignoring.");
            return;
        }

        IAdInfo adInfo = mAdContextLoaded.getAdInfo();
        Format.Options formatOptions = adInfo.getFormatOptions();
        if (formatOptions != null && formatOptions.mDisableOnClose) {
            addDisabledFormat(adInfo.getFormat());
            if (adInfo.getFormat().equals("300x250") && adInfo.getAdProvider().equals("mopub")) {
                mAdRotationsCount = adInfo.getFormatOptions().getReEnableAfterNumberOfRotations();
            }
        }

        if (mListener != null) {
            mListener.onAdDismissed(mAdContextLoaded);
        }
    }

    /**
     * Takes effect at the next requestAdInternal, which copies the set into the ranking filter.
     */
    public void addDisabledFormat(String format) {
        if (mDisabledFormats == null) {
            mDisabledFormats = new HashSet<>();
        }
        mDisabledFormats.add(format);
    }

    public void clearDisabledFormats() {
        if (mDisabledFormats != null) {
            mDisabledFormats.clear();
            mDisabledFormats = null;
        }
    }

    /**
     * Accepts the configs either at the top level or nested in a response object and uses the
     * first one. On a parse failure it reports and keeps the current config. The adapter map
     * already exists, so initAdNetworkAdapters keeps the adapters. The text is stored only after
     * success, so text that failed is parsed again next time.
     */
    public void initRemote(String adConfigJson) {
        if (adConfigJson.equals(mAdConfigJsonRemote)) {
            LogHelper.d(LOG_TAG, "[AdProvider] initRemote(): JSON is the same - skipping.");
            return;
        }

        AdConfigResponseRemote adConfigResponseRemote = null;

        Gson gson = new Gson();

        try {
            adConfigResponseRemote = gson.fromJson(adConfigJson, AdConfigResponseRemote.class);
        } catch (JsonSyntaxException ex) {
            // a parse failure leaves the response null and is reported below
        }

        if (adConfigResponseRemote == null) {
            AdReporter.reportEvent(mAdParamProvider, new EventReport("debug", "adsdk_config_parse", "fail"));
            return;
        }

        if (adConfigResponseRemote.mAdConfigs != null) {
            mAdConfig = adConfigResponseRemote.mAdConfigs[0];
        } else if (adConfigResponseRemote.mAdConfigResponse != null && adConfigResponseRemote.mAdConfigResponse.mAdConfigs != null) {
            mAdConfig = adConfigResponseRemote.mAdConfigResponse.mAdConfigs[0];
        }
        mAdConfig.process(mApplicationContext);

        initAdNetworkAdapters();

        mAdConfigJsonRemote = adConfigJson;
        AdReporter.reportEvent(mAdParamProvider, new EventReport("debug", "adsdk_config_parse", "success"));
    }

    /**
     * Cancels any pending refresh so that only one restart runs, then rebuilds the waterfall from
     * the top with the stored screen and filter.
     */
    public void forceRefresh() {
        LogHelper.d(LOG_TAG, "[AdProvider] Force refresh!");
        cancelRefreshAdTimer();
        restartWaterfall();
    }

    /**
     * The adId extra is the advertising id, or the serial when that is empty. The result comes
     * back to the given activity's onActivityResult under request code 829.
     */
    public void startUnlockActivity(Activity activity, Class<? extends BaseUnlockActivity> clazz, int campaignId, String partnerConfigHash, Bundle passThroughParams) {
        Intent intent = new Intent(mApplicationContext, clazz);
        String adId = mAdParamProvider.getAdId();
        if (TextUtils.isEmpty(adId)) {
            adId = mAdParamProvider.getSerial();
        }
        intent.putExtra("adId", adId);
        intent.putExtra("campaignId", campaignId);
        intent.putExtra("partnerConfigHash", partnerConfigHash);
        intent.putExtra("passThroughParams", passThroughParams);
        activity.startActivityForResult(intent, 829);
    }

    /**
     * Unlike display ads, interstitials skip the enabled and rotation checks and arm no refresh.
     * The entry only moves from requesting to loaded before the listener is told.
     */
    private void onInterstitialAdLoaded(AdContext adContext) {
        LogHelper.d(LOG_TAG, "[AdProvider] onDisplayAdLoaded(): Showing " + mAdInfoRequesting);

        mAdInfoLoaded = mAdInfoRequesting;
        mAdInfoRequesting = null;

        if (mListener == null) {
            return;
        }
        mListener.onAdLoaded(adContext);

        LogHelper.d(LOG_TAG, "[AdProvider] ==============");
    }

    /**
     * Also used to show a reused ad again. The entry moves from requesting to loaded and rotations
     * are counted. Then the listener shows it and a refresh is armed for the ad's remaining time.
     * Without a listener the ad stays loaded, but it is not shown and nothing refreshes it.
     */
    private void onDisplayAdLoaded(AdContext adContext) {
        if (!mEnabled) {
            onAdFailed(adContext.getUUID(), "[tuneinadsdkv2] AdProvider is disabled.");
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] onDisplayAdLoaded(): Showing " + mAdInfoRequesting);

        mAdInfoLoaded = mAdInfoRequesting;
        mAdInfoRequesting = null;

        checkBannerRotations();

        if (mListener != null) {
            mListener.onAdLoaded(adContext);
            mAdContextLoaded.onDisplay();

            if (!mOneTimeMode) {
                // The message is only logged. With 45000 ms left it reads as the provider name,
                // then refresh, then 45.
                String message = mAdContextLoaded.getAdInfo().getAdProvider() + "," +
                        "refresh" + "," +
                        mAdContextLoaded.getRemainingTimeMillis() / 1000L;
                startRefreshAdTimer(mAdContextLoaded.getRemainingTimeMillis(), message);
            }
        } else {
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] ==============");
    }

    /**
     * mAdInfoRequesting is not cleared here, and the companion branch relies on that when it
     * checks hasCompanion().
     */
    private void onAudioAdLoaded(AdContext adContext, OblenoAudioInfo audioInfo) {
        LogHelper.d(LOG_TAG, "[AdProvider] onAudioAdLoaded(): " + audioInfo);

        if (mListener != null) {
            mListener.onAdLoaded(adContext);
        }

        // In companion mode the preroll slot is rejected and the ranking is searched for an entry
        // whose dependsOn names this audio ad. A match is requested as a companion that carries
        // the audio ad's uuid, context, tags, player id and duration. No match goes down the
        // failure path.
        if (mRequestCompanionAfterAudioAd) {
            if (mAdInfoRequesting != null && mAdInfoRequesting.hasCompanion() && !TextUtils.isEmpty(mCurrentScreenName)) {
                mCurrentRankingFilter.addRejectSlots(new String[]{"preroll"});

                AdInfo[] adInfoList = getCurrentAdRanking();
                String adName = audioInfo.getName();
                AdInfo adInfo = null;
                for (int i = 0; i < adInfoList.length; i++) {
                    if (adName.equalsIgnoreCase(adInfoList[i].getDependsOn())) {
                        adInfo = adInfoList[i];
                        break;
                    }
                }

                if (adInfo != null) {
                    CompanionAdInfo companionAdInfo = new CompanionAdInfo(1);
                    companionAdInfo.setUUID(audioInfo.getUUID());
                    companionAdInfo.setOblenoContext(audioInfo.getOblenoContext());
                    companionAdInfo.setOblenoTagsArray(audioInfo.getTagsArray());
                    companionAdInfo.setOblenoPlayerId(audioInfo.getPlayerId());
                    companionAdInfo.setDurationSec(audioInfo.getRefreshRate());
                    companionAdInfo.setDependsOn(audioInfo.getName());
                    companionAdInfo.setAdInfo(adInfo);

                    requestAd(companionAdInfo);
                    return;
                } else {
                    onAdFailed(audioInfo.getUUID(), "[tuneinadsdkv2] Cannot find companion ad network that depends on " + adName);
                    return;
                }
            } else {
                return;
            }
        } else {
            if (!mOneTimeMode) {
                String message = adContext.getAdInfo().getAdProvider() + "," +
                        "refresh" + "," +
                        adContext.getRemainingTimeMillis() / 1000L;
                startRefreshAdTimer(adContext.getRemainingTimeMillis(), message);
            }
        }

        LogHelper.d(LOG_TAG, "[AdProvider] ==============");
    }

    /**
     * Core waterfall step. It detects a change of screen, resolves the screen config and builds
     * the filter, where the preroll slot is allowed only while an ad plays and orientation and
     * disabled formats are added. It then ranks and does one of two things: it reuses the loaded
     * ad if that is still ranked, or it picks the entry after the one in flight, falling back to
     * the first.
     */
    private void requestAdInternal(Activity activity, String screenName, AdRanker.RankingFilter rankingFilter, boolean isPlayingAd) {
        LogHelper.d(LOG_TAG, "[AdProvider] requestAdInternal()");

        cancelDestroyLoadedAdTimer();

        if (activity != null) {
            mActivityRef = new WeakReference<>(activity);
        }

        boolean screenChanged = false;
        // A null name counts as a change only if a screen was set before. Null after "home" is a
        // change, and null after null is not.
        if (screenName == null) {
            screenChanged = mCurrentScreenName != null;
        } else {
            screenChanged = !TextUtils.equals(screenName, mCurrentScreenName);
        }
        mCurrentScreenName = screenName;
        mCurrentScreenConfig = mAdConfig.getScreenConfig(screenName);
        // A null or empty name without a config is allowed and ranks from the global formats. Only
        // a named screen the config does not know aborts.
        if (mCurrentScreenConfig == null && !TextUtils.isEmpty(mCurrentScreenName)) {
            LogHelper.e(LOG_TAG, "[AdProvider] requestAd: " + mCurrentScreenName + " is not a supported screen!");
            return;
        }

        // The caller's filter is changed in place and kept as the current filter for later
        // waterfall steps.
        mCurrentRankingFilter = rankingFilter != null ? rankingFilter : new AdRanker.RankingFilter();

        if (isPlayingAd) {
            mCurrentRankingFilter.removeRejectSlots(new String[]{"preroll"});
        } else {
            mCurrentRankingFilter.addRejectSlots(new String[]{"preroll"});
        }

        mCurrentRankingFilter.setOrientation(mApplicationContext.getResources().getConfiguration().orientation);

        if (mDisabledFormats != null && mDisabledFormats.size() > 0) {
            mCurrentRankingFilter.addRejectFormats(mDisabledFormats.toArray(new String[mDisabledFormats.size()]));
        }

        AdInfo[] ranking = getCurrentAdRanking();
        if (ranking == null || ranking.length == 0) {
            onAdFailed(null, "[tuneinadsdkv2] No ads available in the ranking list.");
            return;
        }

        boolean screenHasPreroll = AdRanker.containsFormat(ranking, "audio");

        boolean reuseLoadedAd = false;

        // Reuse needs a config that does not refresh on new screens. It is also blocked when a new
        // screen with audio is entered while an ad plays, and the loaded entry must still be
        // present in the new ranking.
        if (!(screenChanged && isPlayingAd && screenHasPreroll)
                && !mAdConfig.mRefreshOnNewScreen) {
            if (mAdContextLoaded != null && mAdInfoLoaded != null) {
                for (int i = 0; i < ranking.length; i++) {
                    if (ranking[i].isSameAs(mAdInfoLoaded)) {
                        reuseLoadedAd = true;
                        mAdInfoRequesting = ranking[i];
                        break;
                    }
                }
            }
        }

        if (!reuseLoadedAd) {
            destroyLoadedAd();

            // Picks the entry after the one in flight: with [A, B, C] and B in flight this gives
            // C. When the in-flight entry is last or absent, the waterfall starts again at A.
            boolean foundCurrentAdInfo = false;
            if (mAdInfoRequesting != null) {
                for (int i = 0; i < ranking.length; i++) {
                    if (ranking[i].isSameAs(mAdInfoRequesting) && i + 1 < ranking.length) {
                        foundCurrentAdInfo = true;
                        mAdInfoRequesting = ranking[i + 1];
                        LogHelper.d(LOG_TAG, "[AdProvider] Trying " + mAdInfoRequesting + ", #" + (i + 2) + " out of " + ranking.length + " networks");
                        break;
                    }
                }

                if (!foundCurrentAdInfo) {
                    mAdInfoRequesting = ranking[0];
                    LogHelper.d(LOG_TAG, "[AdProvider] Trying " + mAdInfoRequesting + ", #1 out of " + ranking.length + " networks");
                }
            } else {
                mAdInfoRequesting = ranking[0];
                LogHelper.d(LOG_TAG, "[AdProvider] Trying " + mAdInfoRequesting + ", #1 out of " + ranking.length + " networks");
            }
        }

        // Looks up the adapter by provider key. An unknown key fails with a null uuid.
        mCurrentAdNetworkAdapter = mAdNetworkAdapterMap.get(mAdInfoRequesting.getAdProvider());
        if (mCurrentAdNetworkAdapter == null) {
            onAdFailed(null, "[tuneinadsdkv2] Cannot find ad network adapter.");
            return;
        }

        if (reuseLoadedAd) {
            LogHelper.d(LOG_TAG, "[AdProvider] Re-using " + mAdInfoRequesting);
            // Reconnects the adapter that onPause disconnected, then shows the same context again.
            mCurrentAdNetworkAdapter.connectAd(this);
            onDisplayAdLoaded(mAdContextLoaded);
        } else {
            // An entry the adapter cannot serve is skipped by posting the next step instead of
            // calling it directly. That step finds this entry, which is still in flight, and moves
            // past it.
            if (!mCurrentAdNetworkAdapter.isCompatibleWith(mAdInfoRequesting)) {
                postRequestNextAd();
                return;
            }
            requestAd(mAdInfoRequesting);
        }
    }

    /**
     * mAdInfoRequesting still names the failed entry, so requestAdInternal continues after it.
     * Passing false for isPlayingAd rejects the preroll slot.
     */
    private void requestNextAd() {
        LogHelper.d(LOG_TAG, "[AdProvider] requestNextAd()");

        destroyLoadedAd();

        if (mOneTimeMode) {
            return;
        }

        requestAdInternal(getActivity(), mCurrentScreenName, mCurrentRankingFilter, false);
    }

    private void postRequestNextAd() {
        mHandler.post(new RequestNextAdAdRunnable(this));
    }

    /**
     * Unlike requestNextAd, this clears the in-flight entry first, so the waterfall starts at the
     * top of the ranking.
     */
    private void restartWaterfall() {
        LogHelper.d(LOG_TAG, "[AdProvider] restartWaterfall()");

        destroyRequestingAd();
        destroyLoadedAd();

        if (mOneTimeMode) {
            return;
        }

        requestAdInternal(getActivity(), mCurrentScreenName, mCurrentRankingFilter, false);
    }

    private Activity getActivity() {
        return mActivityRef != null ? mActivityRef.get() : null;
    }

    /**
     * Picks the ranking source. A set screen uses its own ranking. Without one, the global slots
     * are used when the filter has keep slots, and only the formats otherwise.
     */
    private AdInfo[] getCurrentAdRanking() {
        if (mCurrentScreenConfig != null) {
            return mCurrentScreenConfig.getRanking(mAdConfig, mCurrentRankingFilter);
        } else if (mCurrentRankingFilter != null && mCurrentRankingFilter.hasKeepSlots()) {
            return AdRanker.rankAds(mAdConfig.mSlots, mAdConfig.getFormats(), mCurrentRankingFilter);
        }
        return AdRanker.rankAds(null, mAdConfig.getFormats(), mCurrentRankingFilter);
    }

    /**
     * A per-entry timeout in seconds, when present, overrides the config default.
     */
    private int getNetworkTimeout(IAdInfo adInfo) {
        return adInfo.getTimeout() != null ? adInfo.getTimeout() : mAdConfig.mNetworkTimeout;
    }

    /**
     * Last gate before a network call: the provider must be enabled, banners cover the banner slot
     * and the 320x50 and 300x250 formats, and audio covers the audio format. Each refusal goes
     * through onAdFailed like a network failure, so the waterfall can move on.
     */
    private void requestAd(IAdInfo adInfo) {
        if (!mEnabled) {
            onAdFailed(adInfo.getUUID(), "[tuneinadsdkv2] AdProvider is disabled.");
            return;
        }

        if (!mBannerAdsEnabled && ("banner".equalsIgnoreCase(adInfo.getSlot()) ||
                                   "320x50".equalsIgnoreCase(adInfo.getFormat()) ||
                                   "300x250".equalsIgnoreCase(adInfo.getFormat()))) {
            onAdFailed(adInfo.getUUID(), "[tuneinadsdkv2] Banner ads are disabled.");
            return;
        }

        if (!mAudioAdsEnabled && "audio".equalsIgnoreCase(adInfo.getFormat())) {
            onAdFailed(adInfo.getUUID(), "[tuneinadsdkv2] Audio ads are disabled.");
            return;
        }

        mAdInfoRequesting = adInfo;
        // The request time is stamped on the entry itself.
        mAdInfoRequesting.setRequestTimestamp(System.currentTimeMillis());

        if (adInfo instanceof OblenoAudioInfo) {
            LogHelper.d(LOG_TAG, "[AdProvider] Trying " + mAdInfoRequesting);
        }

        mCurrentAdNetworkAdapter = mAdNetworkAdapterMap.get(mAdInfoRequesting.getAdProvider());
        if (mCurrentAdNetworkAdapter == null) {
            onAdFailed(adInfo.getUUID(), "[tuneinadsdkv2] Cannot find ad network adapter.");
            return;
        }

        // Entries without a uuid get a fresh one. That uuid ties the adapter's callbacks, the
        // timeout and the reports to this one request.
        String uuid = !TextUtils.isEmpty(adInfo.getUUID()) ? adInfo.getUUID() : AdReporter.generateUUID();

        AdReporter.reportEvent(mAdParamProvider, new EventReport("debug", "adsdk_network_request", mAdInfoRequesting.toLabelString()));
        if (adInfo.shouldReportRequest()) {
            AdReporter.report(adInfo, mAdParamProvider, uuid, "r", mCurrentScreenName, 0L, null);
        }
        mCurrentAdNetworkAdapter.requestAd(getActivity(), mAdInfoRequesting, this, uuid);

        // The timeout is in seconds, so 10 becomes 10000 ms. When it fires, the request with this
        // uuid fails.
        startNetworkTimeoutTimer(uuid, getNetworkTimeout(adInfo) * 1000);
    }

    private void removeDisabledFormat(String format) {
        if (mDisabledFormats != null) {
            mDisabledFormats.remove(format);
        }
    }

    /**
     * Only 320x50 loads count. When the count reaches zero, 300x250 leaves both the disabled set
     * and the current filter, so it can rank again without a new request.
     */
    private void checkBannerRotations() {
        if (mAdRotationsCount > 0 && mAdInfoLoaded.getFormat().equals("320x50")) {
            --mAdRotationsCount;

            if (mAdRotationsCount == 0) {
                removeDisabledFormat("300x250");
                mCurrentRankingFilter.removeRejectFormats(new String[]{"300x250"});
            }
        }
    }

    /**
     * cancel() stops a run that is already dequeued, and removeCallbacks drops one still in the
     * queue.
     */
    private void cancelDestroyLoadedAdTimer() {
        if (mDestroyLoadedAdRunnable == null) {
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] cancelDestroyLoadedAdTimer()");

        mDestroyLoadedAdRunnable.cancel();
        mHandler.removeCallbacks(mDestroyLoadedAdRunnable);
        mDestroyLoadedAdRunnable = null;
    }

    /**
     * Replaces any pending destroy instead of adding a second one, so at most one is queued.
     */
    private void startDestroyLoadedAdTimer(long timeoutMs) {
        cancelDestroyLoadedAdTimer();

        mDestroyLoadedAdRunnable = new DestroyLoadedAdRunnable(this);

        LogHelper.d(LOG_TAG, "[AdProvider] startDestroyLoadedAdTimer(): interval=" + timeoutMs / 1000L);

        mHandler.postDelayed(mDestroyLoadedAdRunnable, timeoutMs);
    }

    /**
     * The listener hears onAdDestroyed while the context is still set. The adapter is destroyed
     * and both loaded fields are cleared only after that.
     */
    private void destroyLoadedAd() {
        LogHelper.d(LOG_TAG, "[AdProvider] destroyLoadedAd()");

        cancelDestroyLoadedAdTimer();

        if (mAdContextLoaded != null && mListener != null) {
            mListener.onAdDestroyed(mAdContextLoaded);
        }

        if (mCurrentAdNetworkAdapter != null) {
            mCurrentAdNetworkAdapter.destroyAd();
            mCurrentAdNetworkAdapter = null;
        }

        mAdInfoLoaded = null;
        mAdContextLoaded = null;
    }

    /**
     * Leaves the loaded fields alone, but mCurrentAdNetworkAdapter is shared, so whichever adapter
     * is current gets destroyed.
     */
    private void destroyRequestingAd() {
        LogHelper.d(LOG_TAG, "[AdProvider] destroyRequestingAd()");

        cancelNetworkTimeoutTimer();
        if (mCurrentAdNetworkAdapter != null) {
            mCurrentAdNetworkAdapter.destroyAd();
            mCurrentAdNetworkAdapter = null;
        }
        mAdInfoRequesting = null;
    }

    /**
     * Only entries that opt in are reported, and a uuid is not reported twice in a row. A
     * different uuid in between allows it again.
     */
    private void reportErrorIfNecessary(String uuid, String error) {
        if (!mAdInfoRequesting.shouldReportError()) {
            return;
        }

        if (isLastReportedError(uuid)) {
            LogHelper.w(LOG_TAG, "Error has been previously reported for UUID=" + uuid + ", message=" + error);
            return;
        }

        AdContext adContext = new AdContext(uuid, mAdInfoRequesting, mAdParamProvider);
        AdReporter.report(adContext, "f", mCurrentScreenName, error);

        mLastReportedErrorUUID = uuid;
    }

    /**
     * An empty stored uuid never matches, so the first failure is always reported.
     */
    private boolean isLastReportedError(String uuid) {
        return !TextUtils.isEmpty(mLastReportedErrorUUID) && mLastReportedErrorUUID.equals(uuid);
    }

    /**
     * Builds the map only once, and later calls keep the existing adapters. One companion adapter
     * instance serves three provider keys.
     */
    private void initAdNetworkAdapters() {
        if (mAdNetworkAdapterMap != null) {
            return;
        }

        mAdNetworkAdapterMap = new HashMap<>();
        mAdNetworkAdapterMap.put("mopub", new MoPubAdNetworkAdapter(mApplicationContext, mAdParamProvider));
        mAdNetworkAdapterMap.put("mopub_interstitial", new MoPubInterstitialAdNetworkAdapter(mApplicationContext, mAdParamProvider));
        mAdNetworkAdapterMap.put("obleno_audio", new OblenoAudioAdNetworkAdapter(mApplicationContext, mAdParamProvider));
        mAdNetworkAdapterMap.put("tunein_fallback", new TuneInFallbackBannerAdapter(mApplicationContext, mAdParamProvider));

        CompanionAdNetworkAdapter companionAdNetworkAdapter = new CompanionAdNetworkAdapter(mApplicationContext, mAdParamProvider);
        mAdNetworkAdapterMap.put("obleno_display", companionAdNetworkAdapter);
        mAdNetworkAdapterMap.put("obleno_instream", companionAdNetworkAdapter);
        mAdNetworkAdapterMap.put("abacast", companionAdNetworkAdapter);
    }

    /**
     * Replaces any pending refresh, so at most one is queued. The message is only logged when it
     * fires.
     */
    private void startRefreshAdTimer(long timeoutMs, String message) {
        cancelRefreshAdTimer();

        mRefreshAdRunnable = new RefreshAdRunnable(this, message);

        LogHelper.d(LOG_TAG, "[AdProvider] startRefreshAdTimer(): interval=" + timeoutMs / 1000L);

        mHandler.postDelayed(mRefreshAdRunnable, timeoutMs);
    }

    private void cancelRefreshAdTimer() {
        if (mRefreshAdRunnable == null) {
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] cancelRefreshAdTimer()");

        mRefreshAdRunnable.cancel();
        mHandler.removeCallbacks(mRefreshAdRunnable);
        mRefreshAdRunnable = null;
    }

    /**
     * The first argument is the request uuid, and it becomes the uuid passed to onAdFailed on
     * timeout.
     */
    private void startNetworkTimeoutTimer(String message, long timeoutMs) {
        cancelNetworkTimeoutTimer();

        mNetworkTimeoutRunnable = new NetworkTimeoutRunnable(message, this);

        LogHelper.d(LOG_TAG, "[AdProvider] startNetworkTimeoutTimer(): interval=" + timeoutMs / 1000L);

        mHandler.postDelayed(mNetworkTimeoutRunnable, timeoutMs);
    }

    private void cancelNetworkTimeoutTimer() {
        if (mNetworkTimeoutRunnable == null) {
            return;
        }

        LogHelper.d(LOG_TAG, "[AdProvider] cancelNetworkTimeoutTimer()");

        mNetworkTimeoutRunnable.cancel();
        mHandler.removeCallbacks(mNetworkTimeoutRunnable);
        mNetworkTimeoutRunnable = null;
    }

    /**
     * A tap on the close button is treated like an adapter dismissing this ad's view, so matches()
     * in onAdDismissed sees the shown view.
     */
    private void setupCloseButton(final AdContext adContext) {
        View closeButton = adContext.getAdCloseButton();

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdDismissed(adContext.getUUID(), adContext.getAdView());
                }
            });
        }
    }

    /**
     * Runs for every broadcast the receiver gets. The formats added here are rejected from the
     * next requestAdInternal on.
     */
    private void onOblenoAudioPlayed() {
        // Disable every format configured to be turned off after a preroll.
        for (Format format : mAdConfig.getFormats().values()) {
            if (format.mOptions != null
                    && format.mOptions.mDisableAfterPreroll) {
                LogHelper.e(LOG_TAG, "adding disabled format: " + format.mName);
                addDisabledFormat(format.mName);
            }
        }
    }

    /**
     * Same parse and process steps as initRemote, applied to the bundled JSON, with the first
     * config taken.
     */
    private void initDefault(String json) {
        mAdConfig = new Gson().fromJson(json, AdConfigResponse.class).mAdConfigs[0];
        mAdConfig.process(mApplicationContext);
        initAdNetworkAdapters();
    }

    /**
     * Reads the whole raw resource into a String using the platform's default charset. On any read
     * error it logs and returns null.
     */
    private String readDefaultAdConfigJson() {
        Resources resources = mApplicationContext.getResources();

        InputStream inputStream = null;

        String json = null;

        int configId = DEBUG ? R.raw.default_config_android_debug : R.raw.default_config_android_release;

        try {
            inputStream = resources.openRawResource(configId);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            json = new String(buffer);
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "Error reading ad config json file: " + ex.getMessage(), ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogHelper.e(LOG_TAG, "Error closing input stream for ad config json file: " + ex.getMessage(), ex);
                }
            }
        }

        return json;
    }

    /**
     * Registered on the application context, so broadcasts arrive whatever activity is showing.
     */
    private void registerOblenoAudioStatusReceiver() {
        // Filter for intents
        IntentFilter filter = new IntentFilter();
        filter.addAction("oblenoAudioStopped");

        // Register receiver
        mApplicationContext.registerReceiver(mOblenoAudioStatusReceiver, filter);
    }

    /**
     * Ignores the intent's contents, so every matching broadcast disables the formats marked
     * disable-after-preroll.
     */
    private BroadcastReceiver mOblenoAudioStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onOblenoAudioPlayed();
        }
    };

    /**
     * Base of the provider's timer runnables: once cancelled, a runnable that still runs does
     * nothing.
     */
    private abstract static class CancelableRunnable implements Runnable {
        protected final AdProvider mAdProvider;
        private boolean mCanceled;

        CancelableRunnable(AdProvider adProvider) {
            mAdProvider = adProvider;
        }

        /**
         * The cancel helpers set this flag and also call removeCallbacks, which covers a runnable
         * that is already out of the queue.
         */
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {
            if (!mCanceled) {
                execute();
            }
        }

        protected abstract void execute();
    }

    /**
     * Destroys the loaded ad a while after the screen was left.
     */
    private static class DestroyLoadedAdRunnable extends CancelableRunnable {
        DestroyLoadedAdRunnable(AdProvider adProvider) {
            super(adProvider);
        }

        @Override
        protected void execute() {
            // The field is cleared first so that cancelDestroyLoadedAdTimer inside destroyLoadedAd
            // finds nothing to cancel.
            mAdProvider.mDestroyLoadedAdRunnable = null;
            mAdProvider.destroyLoadedAd();
        }
    }

    /**
     * Starts the waterfall again when the shown ad's time is up or all networks failed.
     */
    private static class RefreshAdRunnable extends CancelableRunnable {
        private final String mMessage;

        RefreshAdRunnable(AdProvider adProvider, String message) {
            super(adProvider);
            mMessage = message;
        }

        @Override
        protected void execute() {
            LogHelper.d(LOG_TAG, "[AdProvider] refresh: " + mMessage);
            // forceRefresh runs cancelRefreshAdTimer, which marks this runnable, already running,
            // and clears the field before the waterfall restarts.
            mAdProvider.forceRefresh();
        }
    }

    /**
     * Fails the request with the given uuid when its network has not answered in time.
     */
    private static class NetworkTimeoutRunnable extends CancelableRunnable {
        private final String mUUID;

        NetworkTimeoutRunnable(String uuid, AdProvider adProvider) {
            super(adProvider);
            mUUID = uuid;
        }

        @Override
        protected void execute() {
            // The field is cleared first so that cancelNetworkTimeoutTimer in onAdFailed finds
            // nothing. The stored uuid lets the false impression rule and the report match this
            // request.
            mAdProvider.mNetworkTimeoutRunnable = null;
            mAdProvider.onAdFailed(mUUID, "[tuneinadsdkv2] Network timeout.");
        }
    }

    /**
     * Moves the waterfall on to the next network.
     */
    private static class RequestNextAdAdRunnable extends CancelableRunnable {
        RequestNextAdAdRunnable(AdProvider adProvider) {
            super(adProvider);
        }

        @Override
        protected void execute() {
            // Runs on a later Handler turn, after requestAdInternal has returned.
            mAdProvider.requestNextAd();
        }
    }
}
