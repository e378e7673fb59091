/*
 * Loads MoPub banners for AdProvider, using one MoPubView per request. Each requestAd destroys the
 * previous view and listener, then builds a new view with autorefresh off, so every new ad comes
 * from a new request. The view's load, fail and click callbacks go to the current listener, tagged
 * with the request's uuid. Expand and collapse are ignored. destroyAd drops the listener and
 * destroys the view.
 */
package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Ad network adapter for MoPub banners and medium rectangles.
 */
public class MoPubAdNetworkAdapter extends AdNetworkAdapter {

    private MoPubView mMoPubView;

    public MoPubAdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, final String uuid) {
        // This runs before the new listener is set, because super.destroyAd clears mListener.
        destroyAd();
        mListener = listener;

        // Falls back to the adapter's own context when no activity is given.
        mMoPubView = new MoPubView(activity != null ? activity : mContext);
        mMoPubView.setAdUnitId(adInfo.getAdUnitId());
        mMoPubView.setAutorefreshEnabled(false);
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // mListener is read when the callback fires, so results that arrive after
                // disconnectAd or destroyAd are dropped.
                if (mListener != null) {
                    mListener.onAdLoaded(uuid, banner);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if (mListener != null) {
                    mListener.onAdFailed(uuid, "[mopub] " + errorCode);
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                if (mListener != null) {
                    mListener.onAdClicked(uuid, banner);
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
        mMoPubView.loadAd();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (mMoPubView != null) {
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }
}
