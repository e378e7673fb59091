/*
 * Wraps the shared AdProvider for one screen, which builds it through Builder and forwards its
 * lifecycle calls. Requests go through a handler after a configurable delay, and at most one
 * request is pending at a time. While the controller is paused, requests stop, and they also stop
 * while ads are disabled. Banner and medium ads go into one of the screen's two containers, and
 * both are emptied first. Audio, fullscreen, failure, click and dismiss results are passed to the
 * optional IListener, and impressions, clicks and closes are reported with the current screen
 * name.
 */
package com.beltadex.tuneinadsdkv2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.tuneinadsdkv2.model.AdRanker;
import com.beltadex.tuneinadsdkv2.model.CompanionAdInfo;
import com.beltadex.tuneinadsdkv2.util.LogHelper;

/**
 * Drives the app-wide AdProvider for one screen: asks it for ads while the screen is resumed,
 * puts the loaded banner or medium rectangle into the screen's containers, and passes the results
 * on to the screen.
 */
public class AdViewController implements AdProvider.IListener {

    private static final String LOG_TAG = "tuneinadsdkv2";

    /**
     * The screen's side of the ad results.
     */
    public interface IListener {
        void onAdDismissed(AdContext adContext);

        void onAdFailedAdProviderDisabled();

        void onAudioAdFailed(AdContext adContext);

        void onAudioAdLoaded(AdContext adContext);

        void onDisplayAdFailed(AdContext adContext);

        void onDisplayAdLoaded(AdContext adContext);

        void onFallbackBannerClicked(View view);

        void onInterstitialAdClicked(AdContext adContext);

        void onInterstitialAdFailed(AdContext adContext);

        void onInterstitialAdLoaded(AdContext adContext);

        void onInterstitialDismissed(boolean userDismissable);

        void onInterstitialShown();
    }

    /**
     * Every setting is optional. A missing container stays null, a delay never set is 0 so the
     * request is posted without waiting, and a missing listener means results are handled here but
     * not passed on.
     */
    public static class Builder {
        private final AdProvider mAdProvider;
        private ViewGroup mAdContainerBanner;
        private ViewGroup mAdContainerMedium;
        private AdRanker.RankingFilter mRankingFilter;
        private long mAdRequestDelayMillis;
        private IListener mListener;

        public Builder(AdProvider adProvider) {
            mAdProvider = adProvider;
        }

        public Builder withAdContainerBanner(ViewGroup adContainerBanner) {
            mAdContainerBanner = adContainerBanner;
            return this;
        }

        public Builder withAdContainerMedium(ViewGroup adContainerMedium) {
            mAdContainerMedium = adContainerMedium;
            return this;
        }

        public Builder withRankingFilter(AdRanker.RankingFilter rankingFilter) {
            mRankingFilter = rankingFilter;
            return this;
        }

        public Builder withAdRequestDelayMillis(long adRequestDelayMillis) {
            mAdRequestDelayMillis = adRequestDelayMillis;
            return this;
        }

        public Builder withListener(IListener listener) {
            mListener = listener;
            return this;
        }

        public AdViewController build() {
            return new AdViewController(this);
        }
    }

    private final AdProvider mAdProvider;
    private final ViewGroup mAdContainerBanner;
    private final ViewGroup mAdContainerMedium;
    private final AdRanker.RankingFilter mRankingFilter;
    private final long mAdRequestDelayMillis;
    private final IListener mListener;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the controller, so
     * the delayed request runs on that thread.
     */
    private final Handler mHandler = new Handler();

    private String mScreenName;
    /**
     * Ads start enabled, so the first onResume asks for an ad without a call to setAdsEnabled.
     */
    private boolean mAdsEnabled = true;
    private boolean mResumed;

    /**
     * The screen name is read when the runnable runs, not when it is posted, so a name set during
     * the delay is the one requested.
     */
    private final Runnable mRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            mAdProvider.requestAd(getActivity(), mScreenName, mRankingFilter, false);
        }
    };

    private AdViewController(Builder builder) {
        mAdProvider = builder.mAdProvider;
        mAdContainerBanner = builder.mAdContainerBanner;
        mAdContainerMedium = builder.mAdContainerMedium;
        mRankingFilter = builder.mRankingFilter;
        mAdRequestDelayMillis = builder.mAdRequestDelayMillis;
        mListener = builder.mListener;
    }

    public void onCreate(boolean triggeredByOrientationChange) {
        mAdProvider.onCreate(triggeredByOrientationChange);
    }

    /**
     * The listener is set again on every resume, so the shared provider reports to whichever
     * screen resumed last.
     */
    public void onResume() {
        mResumed = true;
        mAdProvider.setListener(this);
        mAdProvider.onResume();
        requestAd();
    }

    public void onPause() {
        // Cleared first so that setScreenName and onAdProviderEnabled stop scheduling requests;
        // the provider's listener is left pointing here.
        mResumed = false;
        mHandler.removeCallbacks(mRequestAdRunnable);
        mAdProvider.onPause();
    }

    /**
     * The provider is shared by the whole app, so only this screen's pending request goes.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mRequestAdRunnable);
    }

    /**
     * A new name while the screen is shown asks for an ad for that screen.
     */
    public void setScreenName(String screenName) {
        // TextUtils.equals treats two nulls as equal, so setting the same name again, or null over
        // null, asks for nothing.
        boolean changed = !TextUtils.equals(screenName, mScreenName);
        mScreenName = screenName;
        if (changed && mResumed) {
            requestAd();
        }
    }

    public void setAdsEnabled(boolean adsEnabled) {
        // Repeating the current value does nothing, so a repeated disable does not clear the
        // containers again.
        if (mAdsEnabled == adsEnabled) {
            return;
        }

        mAdsEnabled = adsEnabled;
        if (!adsEnabled) {
            mHandler.removeCallbacks(mRequestAdRunnable);
            clearContainer(mAdContainerBanner);
            clearContainer(mAdContainerMedium);
        } else if (mResumed) {
            requestAd();
        }
    }

    public void requestCompanionAd(CompanionAdInfo companionAdInfo) {
        mAdProvider.requestCompanionAd(companionAdInfo, mScreenName);
    }

    public void forceRefresh() {
        mAdProvider.forceRefresh();
    }

    @Override
    public void onAdLoaded(AdContext adContext) {
        // UNLOCK and NONE fall to the default branch and are only logged.
        switch (adContext.getAdFormat()) {
            case BANNER:
            case MEDIUM:
                showAdView(adContext);
                // The impression is reported even when showAdView returned early because the ad or
                // the container had no view.
                adContext.reportImpression(mScreenName);
                if (mListener != null) {
                    mListener.onDisplayAdLoaded(adContext);
                }
                break;
            case AUDIO:
                if (mListener != null) {
                    mListener.onAudioAdLoaded(adContext);
                }
                break;
            case FULLSCREEN:
                if (mListener != null) {
                    mListener.onInterstitialAdLoaded(adContext);
                }
                break;
            default:
                LogHelper.w(LOG_TAG, "[AdViewController] loaded ad of unknown format: " + adContext.getAdInfo());
                break;
        }
    }

    /**
     * A null context means the provider is disabled.
     */
    @Override
    public void onAdFailed(AdContext adContext) {
        // Without a listener there is nothing to do, because failures change no views here.
        if (mListener == null) {
            return;
        }

        if (adContext == null) {
            mListener.onAdFailedAdProviderDisabled();
            return;
        }

        switch (adContext.getAdFormat()) {
            case AUDIO:
                mListener.onAudioAdFailed(adContext);
                break;
            case FULLSCREEN:
                mListener.onInterstitialAdFailed(adContext);
                break;
            // Banner, medium, unlock and none failures all count as display failures.
            default:
                mListener.onDisplayAdFailed(adContext);
                break;
        }
    }

    @Override
    public void onAdClicked(AdContext adContext) {
        // The click is reported before the listener check, so it counts even for a screen with no
        // listener.
        adContext.reportClick(mScreenName);
        if (mListener == null) {
            return;
        }

        // The fallback check comes first, so a fallback banner always reaches
        // onFallbackBannerClicked, whatever its format. Clicks on other banner or medium ads are
        // not passed on.
        if (adContext.isFallbackBanner()) {
            mListener.onFallbackBannerClicked(adContext.getAdView());
        } else if (adContext.getAdFormat() == AdFormat.FULLSCREEN) {
            mListener.onInterstitialAdClicked(adContext);
        }
    }

    @Override
    public void onAdDismissed(AdContext adContext) {
        adContext.reportCloseAd(mScreenName);
        // The view is detached from whatever parent it has, which need not be one of this screen's
        // containers.
        removeAdView(adContext);
        if (mListener != null) {
            mListener.onAdDismissed(adContext);
        }
    }

    @Override
    public void onAdDestroyed(AdContext adContext) {
        // Unlike a dismissal, nothing is reported and the listener is not told.
        removeAdView(adContext);
    }

    @Override
    public void onAdProviderEnabled() {
        if (mResumed) {
            requestAd();
        }
    }

    /**
     * Each call restarts the delay. For example, with a 500 ms delay, a resume at 0 ms and a new
     * screen name at 300 ms give a single request at 800 ms, for the new name.
     */
    private void requestAd() {
        if (!mAdsEnabled) {
            return;
        }

        mHandler.removeCallbacks(mRequestAdRunnable);
        mHandler.postDelayed(mRequestAdRunnable, mAdRequestDelayMillis);
    }

    private Activity getActivity() {
        // The banner container's context is tried first. A null result comes when neither
        // container was given, or when the context is not itself an Activity.
        ViewGroup container = mAdContainerBanner != null ? mAdContainerBanner : mAdContainerMedium;
        if (container == null) {
            return null;
        }

        Context context = container.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * A medium rectangle goes into the medium container when the screen has one.
     */
    private ViewGroup getContainer(AdContext adContext) {
        // A medium ad falls back to the banner container when the screen has no medium one. Every
        // other format uses the banner container, which may be null.
        if (adContext.getAdFormat() == AdFormat.MEDIUM && mAdContainerMedium != null) {
            return mAdContainerMedium;
        }
        return mAdContainerBanner;
    }

    private void showAdView(AdContext adContext) {
        View adView = adContext.getAdView();
        ViewGroup container = getContainer(adContext);
        if (adView == null || container == null) {
            return;
        }

        // The view is detached from any earlier parent first, because Android's addView throws for
        // a view that already has a parent. Both containers are then emptied, so at most one ad
        // shows at a time.
        removeAdView(adContext);
        clearContainer(mAdContainerBanner);
        clearContainer(mAdContainerMedium);
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    private void removeAdView(AdContext adContext) {
        View adView = adContext.getAdView();
        // The instanceof test also covers a view with no parent.
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    private void clearContainer(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
