package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.R;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

/**
 * Ad network adapter for the app's own banner, shown when no network fills. A tap on it is
 * reported as a click.
 */
public class TuneInFallbackBannerAdapter extends AdNetworkAdapter {

    private final Handler mHandler = new Handler();
    private View mBannerView;

    public TuneInFallbackBannerAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, final String uuid) {
        destroyAd();
        mListener = listener;

        final View bannerView = LayoutInflater.from(activity != null ? activity : mContext).inflate(R.layout.ad_fallback_wrapper, null);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(uuid, bannerView);
                }
            }
        });
        mBannerView = bannerView;

        // Loaded on the next turn, as a network answer would be.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && mBannerView == bannerView) {
                    mListener.onAdLoaded(uuid, bannerView);
                }
            }
        });
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        mBannerView = null;
    }
}
