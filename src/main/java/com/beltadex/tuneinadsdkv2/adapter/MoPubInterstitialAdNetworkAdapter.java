/*
 * Loads one MoPub interstitial per request for AdProvider. Each requestAd destroys the previous
 * interstitial and clears its listener, then creates and loads a new one for the ad unit. Load,
 * fail, click and dismiss callbacks go to whichever listener is current when they fire, tagged
 * with the request's uuid. The MoPubInterstitial object itself is passed as the loaded ad. The
 * shown callback is ignored. destroyAd clears the listener and destroys the interstitial.
 */
package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Ad network adapter for MoPub interstitials. The loaded interstitial goes to the listener; the
 * screen shows it.
 */
public class MoPubInterstitialAdNetworkAdapter extends AdNetworkAdapter {

    private MoPubInterstitial mInterstitial;

    public MoPubInterstitialAdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, final String uuid) {
        destroyAd();
        mListener = listener;

        // Unlike the banner adapter, this passes the activity as given and does not fall back to
        // mContext.
        mInterstitial = new MoPubInterstitial(activity, adInfo.getAdUnitId());
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                if (mListener != null) {
                    mListener.onAdLoaded(uuid, interstitial);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                if (mListener != null) {
                    mListener.onAdFailed(uuid, "[mopub_interstitial] " + errorCode);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if (mListener != null) {
                    mListener.onAdClicked(uuid, interstitial);
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // A null check, so a dismissal that comes after disconnectAd or destroyAd is not
                // forwarded.
                if (mListener != null) {
                    mListener.onAdDismissed(uuid, interstitial);
                }
            }
        });
        mInterstitial.load();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
