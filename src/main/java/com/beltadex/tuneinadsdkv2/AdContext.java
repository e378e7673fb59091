/*
 * Holds one ad's info together with values derived from it: its format and size, the view that
 * shows it, a refresh countdown and event reporting. The constructor reads the format string and
 * sets format, width and height. setAdView then attaches the rendered view, and a medium ad is
 * wrapped in an inflated layout that carries a close button. onDisplay and onPause bracket each
 * showing, and each pause takes the time shown off the remaining refresh time. The report methods
 * pass events to AdReporter unless the ad is instream.
 */
package com.beltadex.tuneinadsdkv2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.tuneinadsdkv2.model.OblenoAudioInfo;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;
import com.beltadex.tuneinadsdkv2.util.AdReporter;

import java.lang.ref.WeakReference;

public class AdContext {

    private View mAdCloseButton;
    private AdFormat mAdFormat;
    private int mAdHeight;
    private IAdInfo mAdInfo;
    private AdParamProvider mAdParamProvider;
    private View mAdView;
    private View mAdViewWrapper;
    private int mAdWidth;
    private long mElapsedTimeMillis;
    private WeakReference<Object> mInterstitialAdRef;
    private long mRemainingTimeMillis;
    private long mStartTimeMillis;
    private String mUUID;

    /**
     * Constructs a new instance of an AdContext object.
     *
     * @param adUUID           The UUID to use when the ad info carries none.
     * @param adInfo           The IAdInfo for the ad whose context you're constructing
     * @param adParamProvider  The AdParamProvider for the ad
     */
    public AdContext(String adUUID, IAdInfo adInfo, AdParamProvider adParamProvider) {
        if (adInfo == null) {
            throw new IllegalArgumentException("Cannot create AdContext: adInfo is null");
        }

        // Measures from the ad info's request timestamp to construction, so the timestamp must be
        // wall-clock milliseconds like System.currentTimeMillis().
        mElapsedTimeMillis = System.currentTimeMillis() - adInfo.getRequestTimestamp();
        mAdInfo = adInfo;
        mAdParamProvider = adParamProvider;
        // The ad info's own UUID wins, and the constructor argument is used only when that UUID is
        // null or empty.
        mUUID = TextUtils.isEmpty(adInfo.getUUID()) ? adUUID : adInfo.getUUID();

        // Determine the ad format.
        switch (adInfo.getFormat()) {
            // Only the banner and medium cases set a size; every other format leaves width and
            // height at 0.
            case "320x50":
                mAdFormat = AdFormat.BANNER;
                mAdWidth = 320;
                mAdHeight = 50;
                break;
            case "300x250":
                mAdFormat = AdFormat.MEDIUM;
                mAdWidth = 300;
                mAdHeight = 250;
                break;
            case "audio":
                mAdFormat = AdFormat.AUDIO;
                break;
            case "interstitial": // fall through
            case "unlock":
                // One case body serves both labels: "interstitial" maps to FULLSCREEN and "unlock"
                // maps to UNLOCK.
                mAdFormat = "interstitial".equals(adInfo.getFormat())
                        ? AdFormat.FULLSCREEN
                        : AdFormat.UNLOCK;
                break;
            default:
                mAdFormat = AdFormat.NONE;
                break;
        }

        // Treats the refresh rate as seconds, so a rate of 30 gives 30000 ms, which onPause later
        // counts down.
        mRemainingTimeMillis = adInfo.getRefreshRate() * 1000;
    }

    /**
     * Instream ads are never reported; a null ad info would count as reportable.
     */
    private boolean shouldReport() {
        return mAdInfo == null || !mAdInfo.isInstream();
    }

    public View getAdCloseButton() {
        return mAdCloseButton;
    }

    public AdFormat getAdFormat() {
        return mAdFormat;
    }

    public int getAdHeight() {
        return mAdHeight;
    }

    public IAdInfo getAdInfo() {
        return mAdInfo;
    }

    public AdParamProvider getAdParamProvider() {
        return mAdParamProvider;
    }

    public View getAdView() {
        // The wrapper exists only after setAdView ran for a MEDIUM ad, so callers get the
        // outermost view to add to their layout.
        return mAdViewWrapper != null
                ? mAdViewWrapper
                : mAdView;
    }

    public int getAdWidth() {
        return mAdWidth;
    }

    public String getAudioUrl() {
        // Only OblenoAudioInfo carries an audio URL; every other ad info yields null.
        return mAdInfo instanceof OblenoAudioInfo
                ? ((OblenoAudioInfo) mAdInfo).getAudioUrl()
                : null;
    }

    public long getElapsedTimeMillis() {
        return mElapsedTimeMillis;
    }

    public Object getInterstitialAd() {
        // The ad is held weakly, so this returns null once it has been garbage collected.
        return mInterstitialAdRef != null
                ? mInterstitialAdRef.get()
                : null;
    }

    public long getRemainingTimeMillis() {
        return mRemainingTimeMillis;
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean isFallbackBanner() {
        return mAdInfo == null
                ? false
                : "tunein_fallback".equals(mAdInfo.getAdProvider());
    }

    public boolean matches(Object adObject) {
        if (adObject == this) {
            return true;
        }

        // Both the wrapper and the raw view are checked, so a caller holding either one finds this
        // context.
        if (adObject instanceof View) {
            View view = (View) adObject;
            return mAdViewWrapper == view || mAdView == view;
        }

        return mInterstitialAdRef != null
                ? mInterstitialAdRef.get() == adObject
                : false;
    }

    public void onDisplay() {
        // Must run before each onPause; otherwise onPause subtracts from a start time of 0 or from
        // an older showing.
        mStartTimeMillis = System.currentTimeMillis();
    }

    public void onPause() {
        long nowMillis = System.currentTimeMillis();
        // For example, with 30000 ms remaining, shown at t=1000 and paused at t=11000, 20000 ms
        // remain; later showings keep subtracting from that.
        mRemainingTimeMillis -= nowMillis - mStartTimeMillis;

        View adView = getAdView();

        // Clears every child of the container that holds the ad view, which detaches the view so
        // it can be attached again later.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
    }

    public void reportAutoDismissInterstitialAd(String locationId) {
        if (shouldReport()) {
            AdReporter.report(this, "end", locationId, null);
        }
    }

    public void reportClick(String locationId) {
        if (shouldReport()) {
            AdReporter.report(this, "c", locationId, null);
        }
    }

    public void reportCloseAd(String locationId) {
        if (shouldReport()) {
            AdReporter.report(this, "xbutton", locationId, null);
        }
    }

    public void reportImpression(String locationId) {
        // Impressions also depend on the ad info's own flag, on top of the instream check.
        if (shouldReport() && mAdInfo.shouldReportImpression()) {
            AdReporter.report(this, "i", locationId, null);
        }
    }

    public void reportSkip(String locationId) {
        if (shouldReport()) {
            AdReporter.report(this, "skip", locationId, null);
        }
    }

    public void reportWelcomeStart(String locationId) {
        // The location only decides between a skip and a click, and both are reported under
        // "welcomestitial"; a null locationId throws here.
        if (locationId.contains("skiptohome")) {
            reportSkip("welcomestitial");
        } else {
            reportClick("welcomestitial");
        }
    }

    public void setAdView(View adView) {
        mAdView = adView;

        // Non-medium ads are used as they are, with no wrapper or close button created.
        if (mAdFormat != AdFormat.MEDIUM) {
            return;
        }

        // A view can have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        if (mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        FrameLayout adViewWrapper = (FrameLayout)
                LayoutInflater
                        .from(mAdView.getContext())
                        .inflate(R.layout.ad_wrapper_medium, null);
        // Index 0 puts the ad beneath the layout's later children, so the close button draws on
        // top of it in the FrameLayout.
        adViewWrapper.addView(mAdView, 0);

        mAdViewWrapper = adViewWrapper;
        mAdCloseButton = adViewWrapper.findViewById(R.id.ad_wrapper_close_button);
    }

    public void setInterstitialAd(Object ad) {
        mInterstitialAdRef = new WeakReference<>(ad);
    }
}
